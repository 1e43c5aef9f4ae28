// Stand-in for Google Analytics' hit builder: collects the transaction values in a map.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> mMap = new HashMap<>();

	public static MapBuilder createTransaction(String transactionId, String affiliation, Double revenue, Double tax,
			Double shipping, String currencyCode) {
		MapBuilder b = new MapBuilder();
		// The keys are plain names, while the Analytics library's own field keys carry a "&"
		// prefix, as in "&t" for the hit type.
		b.mMap.put("hitType", "transaction");
		b.mMap.put("transactionId", transactionId);
		b.mMap.put("affiliation", affiliation);
		b.mMap.put("revenue", String.valueOf(revenue));
		b.mMap.put("tax", String.valueOf(tax));
		b.mMap.put("shipping", String.valueOf(shipping));
		b.mMap.put("currencyCode", currencyCode);
		return b;
	}

	public Map<String, String> build() {
		return new HashMap<>(mMap);
	}
}
