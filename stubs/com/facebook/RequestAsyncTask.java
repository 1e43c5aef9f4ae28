// Stand-in for the Facebook SDK's batch runner: executes each request like executeAsync.
package com.facebook;

public class RequestAsyncTask {
	private final Request[] mRequests;

	public RequestAsyncTask(Request... requests) {
		mRequests = requests;
	}

	public RequestAsyncTask execute() {
		for (Request request : mRequests) {
			request.executeAsync();
		}
		return this;
	}
}
