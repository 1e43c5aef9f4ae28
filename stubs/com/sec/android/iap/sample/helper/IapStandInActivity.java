// Stand-in for the Samsung account and payment screens: answers at once (paid only when a test marked the item).
package com.sec.android.iap.sample.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sec.android.iap.sample.vo.ItemVO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IapStandInActivity extends Activity {
	static final String EXTRA_MODE = "mode", EXTRA_ITEM_ID = "itemId";
	static final String MODE_ACCOUNT = "account", MODE_PURCHASE = "purchase";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		if (MODE_ACCOUNT.equals(in.getStringExtra(EXTRA_MODE))) {
			setResult(RESULT_OK);
		} else {
			String itemId = in.getStringExtra(EXTRA_ITEM_ID);
			ItemVO item = null;
			for (ItemVO i : SamsungIapHelper.CATALOGUE) {
				if (i.getItemId().equals(itemId)) {
					item = i;
				}
			}
			if (item != null && SamsungIapHelper.consumePaid(itemId)) {
				setResult(RESULT_OK, new Intent().putExtra("STATUS_CODE", 0).putExtra("ERROR_STRING", "")
						.putExtra("RESULT_OBJECT", receipt(item)));
			} else {
				setResult(RESULT_CANCELED, new Intent().putExtra("STATUS_CODE", 1).putExtra("ERROR_STRING", "Payment cancelled"));
			}
		}
		finish();
	}

	private static String receipt(ItemVO item) {
		try {
			// The currency is fixed at EUR and the payment and purchase ids are random, while the
			// Samsung payment screen returns the store's own values.
			return new JSONObject().put("itemId", item.getItemId()).put("itemName", item.getItemName())
					.put("itemPrice", item.getItemPrice()).put("currencyUnit", "EUR")
					.put("paymentId", "PAY-" + UUID.randomUUID()).put("purchaseId", "PUR-" + UUID.randomUUID())
					.put("purchaseDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
					.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
