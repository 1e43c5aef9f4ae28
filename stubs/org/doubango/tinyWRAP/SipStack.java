// Stand-in for the doubango native SIP stack wrapper: only keeps the enabled codec mask.
package org.doubango.tinyWRAP;

public class SipStack {
	private static int sCodecs;

	public static boolean setCodecs_2(int codecs) {
		sCodecs = codecs;
		return true;
	}
}
