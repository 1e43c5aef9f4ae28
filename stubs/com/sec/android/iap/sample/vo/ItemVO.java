// Stand-in for the Samsung in-app purchase sample's item value object.
package com.sec.android.iap.sample.vo;

public class ItemVO {
	private final String mItemId, mItemName, mItemPriceString;
	private final double mItemPrice;

	public ItemVO(String itemId, String itemName, double itemPrice, String itemPriceString) {
		mItemId = itemId;
		mItemName = itemName;
		mItemPrice = itemPrice;
		mItemPriceString = itemPriceString;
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

	public String getItemPriceString() {
		return mItemPriceString;
	}
}
