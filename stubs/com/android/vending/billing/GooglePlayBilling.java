// Stand-in for Google Play in-app billing: no store; a purchase is paid only when a test marked its sku.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class GooglePlayBilling {
	public static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1, RESULT_BILLING_UNAVAILABLE = 3;

	public interface OnPurchaseFinishedListener {
		void onPurchaseFinished(int result, Purchase purchase);
	}

	public static class Purchase {
		private final String mOrderId, mSku, mPackageName;
		private final long mPurchaseTime;

		Purchase(String orderId, String sku, String packageName, long purchaseTime) {
			mOrderId = orderId;
			mSku = sku;
			mPackageName = packageName;
			mPurchaseTime = purchaseTime;
		}

		public String getOrderId() {
			return mOrderId;
		}

		public String getSku() {
			return mSku;
		}

		public String getPackageName() {
			return mPackageName;
		}

		public long getPurchaseTime() {
			return mPurchaseTime;
		}

		/** 0 = purchased. */
		public int getPurchaseState() {
			return 0;
		}

		public String getSignature() {
			return "standin-signature";
		}
	}

	private static final Set<String> sPaid = new HashSet<>();
	private static volatile boolean sAvailable = true;

	public GooglePlayBilling(Context context) {
	}

	/** Test hook: the next purchase of this sku is paid (the mark is used up by it). */
	public static void setPaid(String sku) {
		synchronized (sPaid) {
			sPaid.add(sku);
		}
	}

	/** Test hook: whether billing is available (true until set otherwise). */
	public static void setAvailable(boolean available) {
		sAvailable = available;
	}

	public boolean isBillingAvailable() {
		return sAvailable;
	}

	/** Posts the result to the main looper: RESULT_OK with a Purchase when the sku was marked paid, else RESULT_USER_CANCELED. */
	public void launchPurchaseFlow(Activity activity, String sku, final OnPurchaseFinishedListener listener) {
		final int result;
		final Purchase purchase;
		boolean paid;
		synchronized (sPaid) {
			paid = sAvailable && sPaid.remove(sku);
		}
		if (!sAvailable) {
			result = RESULT_BILLING_UNAVAILABLE;
			purchase = null;
		} else if (paid) {
			result = RESULT_OK;
			purchase = new Purchase("GPA.standin-" + UUID.randomUUID(), sku, activity.getPackageName(),
					System.currentTimeMillis());
		} else {
			result = RESULT_USER_CANCELED;
			purchase = null;
		}
		new Handler(Looper.getMainLooper()).post(() -> listener.onPurchaseFinished(result, purchase));
	}
}
