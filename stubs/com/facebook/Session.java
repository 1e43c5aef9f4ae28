// Stand-in for the Facebook SDK's login session: logs in only to an account a test supplied, with no network.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback mCallback;
		private List<String> mPermissions = new ArrayList<>();

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			mCallback = callback;
			return this;
		}

		/**
		 * The permissions are kept but never read, so login grants nothing extra, while the
		 * Facebook SDK asks the user to grant them when the session opens.
		 */
		public OpenRequest setPermissions(List<String> permissions) {
			mPermissions = permissions;
			return this;
		}
	}

	private static Session sActiveSession;
	private static JSONObject sTestAccount;
	private volatile SessionState mState = SessionState.CREATED;
	private volatile JSONObject mAccount;

	public Session(Context context) {
	}

	/** Test hook: the account (keys "id", "username", "gender") the next login opens with; null makes logins fail. */
	public static void setTestAccount(JSONObject graphUser) {
		sTestAccount = graphUser;
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	public boolean isOpened() {
		return mState.isOpened();
	}

	public boolean isClosed() {
		return mState.isClosed();
	}

	public SessionState getState() {
		return mState;
	}

	public void closeAndClearTokenInformation() {
		mState = SessionState.CLOSED;
		mAccount = null;
	}

	public void openForRead(OpenRequest request) {
		open(request);
	}

	public void openForPublish(OpenRequest request) {
		open(request);
	}

	JSONObject account() {
		return mAccount;
	}

	private void open(OpenRequest request) {
		final JSONObject account = sTestAccount;
		final StatusCallback callback = request.mCallback;
		mState = SessionState.OPENING;
		new Handler(Looper.getMainLooper()).post(() -> {
			Exception error = null;
			if (account != null) {
				mAccount = account;
				mState = SessionState.OPENED;
			} else {
				mState = SessionState.CLOSED_LOGIN_FAILED;
				error = new Exception("Log in failed: no account available");
			}
			if (callback != null) {
				callback.call(this, mState, error);
			}
		});
	}
}
