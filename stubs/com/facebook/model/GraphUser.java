// Stand-in for the Facebook SDK's Graph user: a view over the account JSON ("id", "username", "gender").
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser {
	private final JSONObject mJson;

	public GraphUser(JSONObject json) {
		mJson = json;
	}

	public String getId() {
		return mJson.optString("id", null);
	}

	public String getUsername() {
		return mJson.optString("username", null);
	}

	public JSONObject getInnerJSONObject() {
		return mJson;
	}
}
