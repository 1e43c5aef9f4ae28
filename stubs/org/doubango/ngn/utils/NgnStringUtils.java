// Stand-in for the doubango NGN SIP stack's string helpers.
package org.doubango.ngn.utils;

public class NgnStringUtils {
	public static int parseInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}
}
