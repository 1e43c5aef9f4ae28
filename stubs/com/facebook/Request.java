// Stand-in for the Facebook SDK's Graph request: answered locally from the session's account, callbacks on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

public class Request {
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface Callback {
		void onCompleted(Response response);
	}

	private final Session mSession;
	private final String mGraphPath;
	private final Callback mCallback;
	private GraphUserCallback mUserCallback;

	/**
	 * The parameters and httpMethod arguments are dropped here, while the Facebook SDK sends them
	 * with the Graph call.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		mSession = session;
		mGraphPath = graphPath;
		mCallback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		Request request = new Request(session, "me", null, HttpMethod.GET, null);
		request.mUserCallback = callback;
		return request;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(this::complete);
	}

	private void complete() {
		JSONObject account = mSession != null && mSession.isOpened() ? mSession.account() : null;
		boolean me = "me".equals(mGraphPath) || "/me".equals(mGraphPath);
		Response response = new Response(account == null ? "Session is not open" : null);
		if (mUserCallback != null) {
			mUserCallback.onCompleted(me && account != null ? new GraphUser(account) : null, response);
		}
		if (mCallback != null) {
			mCallback.onCompleted(response);
		}
	}
}
