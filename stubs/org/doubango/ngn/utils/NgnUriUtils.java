// Stand-in for the doubango NGN SIP stack's URI helpers.
package org.doubango.ngn.utils;

import java.util.regex.Pattern;

public class NgnUriUtils {
	private static final Pattern SIP_URI = Pattern.compile("sip:[^@\\s]+@[^@\\s]+");

	/** The uri itself when it has the form "sip:user@host" with non-empty user and host, else null. */
	public static String makeValidSipUri(String uri) {
		return uri != null && SIP_URI.matcher(uri).matches() ? uri : null;
	}
}
