// Stand-in for the doubango NGN SIP stack's engine: holds the services and starts the native service.
package org.doubango.ngn;

import android.content.Context;
import android.content.Intent;

import org.doubango.ngn.services.NgnConfigurationService;
import org.doubango.ngn.sip.NgnSipService;

public abstract class NgnEngine {
	protected static NgnEngine sInstance;
	protected NgnConfigurationService mConfigurationService;
	protected NgnSipService mSipService;
	protected boolean mStarted;

	protected NgnEngine() {
		mConfigurationService = new NgnConfigurationService();
		mSipService = new NgnSipService();
	}

	public abstract Class<? extends NgnNativeService> getNativeServiceClass();

	/**
	 * Always returns true and starts no SIP stack, while the doubango engine starts its services
	 * and can report failure.
	 */
	public boolean start() {
		mStarted = true;
		Context context = NgnApplication.getContext();
		if (context != null) {
			context.startService(new Intent(context, getNativeServiceClass()));
		}
		return true;
	}

	public boolean stop() {
		if (mSipService.isRegistered()) {
			mSipService.unRegister();
		}
		mStarted = false;
		return true;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public NgnSipService getSipService() {
		return mSipService;
	}

	public NgnConfigurationService getConfigurationService() {
		return mConfigurationService;
	}
}
