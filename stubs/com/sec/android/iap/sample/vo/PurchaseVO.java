// Stand-in for the Samsung in-app purchase sample's purchase value object, parsed from the result JSON.
package com.sec.android.iap.sample.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVO {
	private String mItemId = "", mItemName = "", mCurrencyUnit = "", mPaymentId = "", mPurchaseId = "", mPurchaseDate = "";
	private double mItemPrice;

	/** Reads keys itemId, itemName, itemPrice, currencyUnit, paymentId, purchaseId, purchaseDate. */
	public PurchaseVO(String json) {
		try {
			JSONObject o = new JSONObject(json);
			mItemId = o.optString("itemId");
			mItemName = o.optString("itemName");
			mItemPrice = o.optDouble("itemPrice", 0);
			mCurrencyUnit = o.optString("currencyUnit");
			mPaymentId = o.optString("paymentId");
			mPurchaseId = o.optString("purchaseId");
			mPurchaseDate = o.optString("purchaseDate");
		} catch (JSONException | NullPointerException e) {
			// Unreadable result: fields stay empty.
		}
	}

	public String getItemId() {
		return mItemId;
	}

	public String getItemName() {
		return mItemName;
	}

	public double getItemPrice() {
		return mItemPrice;
	}

	public String getCurrencyUnit() {
		return mCurrencyUnit;
	}

	public String getPaymentId() {
		return mPaymentId;
	}

	public String getPurchaseId() {
		return mPurchaseId;
	}

	public String getPurchaseDate() {
		return mPurchaseDate;
	}
}
