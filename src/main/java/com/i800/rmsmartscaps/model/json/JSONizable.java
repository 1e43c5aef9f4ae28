/*
 * Contract for model objects that convert to and from JSON objects.
 */
package com.i800.rmsmartscaps.model.json;

import org.json.JSONException;
import org.json.JSONObject;

public interface JSONizable {
	JSONObject jsonize() throws JSONException;
	JSONizable dejsonize (JSONObject json);
}
