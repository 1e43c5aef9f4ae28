// Stand-in for the doubango NGN SIP stack's configuration service: an in-memory key/value store.
package org.doubango.ngn.services;

import java.util.HashMap;
import java.util.Map;

public class NgnConfigurationService {
	private final Map<String, Object> mValues = new HashMap<>();

	public synchronized int getInt(String key, int defaultValue) {
		Object v = mValues.get(key);
		return v instanceof Integer ? (Integer) v : defaultValue;
	}

	public synchronized boolean putInt(String key, int value) {
		mValues.put(key, value);
		return true;
	}

	public synchronized String getString(String key, String defaultValue) {
		Object v = mValues.get(key);
		return v instanceof String ? (String) v : defaultValue;
	}

	public synchronized boolean putString(String key, String value) {
		mValues.put(key, value);
		return true;
	}

	/**
	 * This stub stores nothing and always returns true, whereas doubango's service commits its
	 * shared-preferences editor.
	 */
	public boolean commit() {
		return true;
	}
}
