package com.i800.rmsmartscaps.model.json;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class JSONEntity extends StringEntity {
	
	public JSONEntity (JSONObject json) throws UnsupportedEncodingException {
		// The request body is the JSON object's string form in UTF-8, taken once at construction.
		super(json.toString(), "UTF-8");
	}

	@Override
	public Header getContentType() {
		// Always reports application/json, whatever content type StringEntity would give.
		return new BasicHeader("Content-Type","application/json");
	}

}
