// Stand-in for the Samsung in-app purchase sample's helper: a fixed local catalogue, purchases answered by IapStandInActivity.
package com.sec.android.iap.sample.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sec.android.iap.sample.vo.ItemVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SamsungIapHelper {
	public interface OnInitIapListener {
		void onSucceedInitIap();
	}

	public interface OnGetItemListListener {
		void onSucceedGetItemList(ArrayList<ItemVO> itemList);
	}

	public interface OnIapBindListener {
		void onBindIapFinished(int result);
	}

	static final List<ItemVO> CATALOGUE = Arrays.asList(
			new ItemVO("escudos_100", "100 Escudos", 0.99, "€0.99"),
			new ItemVO("escudos_200", "200 Escudos", 1.79, "€1.79"),
			new ItemVO("escudos_500", "500 Escudos", 3.99, "€3.99"),
			new ItemVO("escudos_1000", "1000 Escudos", 6.99, "€6.99"),
			new ItemVO("escudos_2000", "2000 Escudos", 12.99, "€12.99"),
			new ItemVO("escudos_5000", "5000 Escudos", 29.99, "€29.99"));
	private static final Set<String> sPaid = new HashSet<>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnInitIapListener mInitListener;
	private OnGetItemListListener mItemListListener;
	private ProgressDialog mProgressDialog;

	private SamsungIapHelper() {
	}

	/** A fresh helper each call (no state is shared between screens). */
	public static SamsungIapHelper getInstance(Context context, int mode) {
		return new SamsungIapHelper();
	}

	/** Test hook: the next purchase of this item id is paid (the mark is used up by it). */
	public static void setPaid(String itemId) {
		synchronized (sPaid) {
			sPaid.add(itemId);
		}
	}

	static boolean consumePaid(String itemId) {
		synchronized (sPaid) {
			return sPaid.remove(itemId);
		}
	}

	public void setOnInitIapListener(OnInitIapListener listener) {
		mInitListener = listener;
	}

	public void setOnGetItemListListener(OnGetItemListListener listener) {
		mItemListListener = listener;
	}

	/**
	 * Always true, while the Samsung helper checks whether the IAP package is installed on the
	 * device.
	 */
	public boolean isInstalledIapPackage(Context context) {
		return true;
	}

	public boolean isValidIapPackage(Context context) {
		return true;
	}

	/** No-op: the package always counts as installed. */
	public void installIapPackage(Activity activity) {
	}

	public void showIapDialog(final Activity activity, String title, String message, final boolean finishActivity,
			final Runnable onOk) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					if (onOk != null) {
						onOk.run();
					}
					if (finishActivity) {
						activity.finish();
					}
				}).show();
	}

	public void showProgressDialog(Context context) {
		dismissProgressDialog();
		mProgressDialog = ProgressDialog.show(context, "", "", true);
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	/**
	 * Reports result 0 at once on the calling thread, while the Samsung helper binds to the IAP
	 * service and answers only when the connection is made.
	 */
	public void bindIapService(OnIapBindListener listener) {
		listener.onBindIapFinished(0);
	}

	/** Posts the catalogue items numbered start..end (from 1) to the item list listener. */
	public void safeGetItemList(Activity activity, String itemGroupId, int start, int end, String itemType) {
		final ArrayList<ItemVO> items = new ArrayList<>();
		for (int i = Math.max(start, 1); i <= Math.min(end, CATALOGUE.size()); i++) {
			items.add(CATALOGUE.get(i - 1));
		}
		mHandler.post(() -> {
			if (mItemListListener != null) {
				mItemListListener.onSucceedGetItemList(items);
			}
		});
	}

	public void startAccountActivity(Activity activity) {
		activity.startActivityForResult(new Intent(activity, IapStandInActivity.class)
				.putExtra(IapStandInActivity.EXTRA_MODE, IapStandInActivity.MODE_ACCOUNT), 2);
	}

	/**
	 * Init always succeeds and is posted to the main looper, so the listener must be set before
	 * the posted task runs.
	 */
	public void safeInitIap(Activity activity) {
		mHandler.post(() -> {
			if (mInitListener != null) {
				mInitListener.onSucceedInitIap();
			}
		});
	}

	public void startPurchase(Activity activity, int requestCode, String itemGroupId, String itemId) {
		activity.startActivityForResult(new Intent(activity, IapStandInActivity.class)
				.putExtra(IapStandInActivity.EXTRA_MODE, IapStandInActivity.MODE_PURCHASE)
				.putExtra(IapStandInActivity.EXTRA_ITEM_ID, itemId), requestCode);
	}

	public void stopRunningTask() {
		mHandler.removeCallbacksAndMessages(null);
		dismissProgressDialog();
	}
}
