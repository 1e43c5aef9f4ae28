package com.i800.rmsmartscaps.helpers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stream helpers
 *
 */
public class StreamsHelper {

	/**
	 * Reads the whole stream as UTF-8 text.
	 */
	public static String streamToString(InputStream is) throws IOException {
		return new String(is.readAllBytes(), StandardCharsets.UTF_8);
	}
}
