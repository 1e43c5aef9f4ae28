// Stand-in for the doubango NGN SIP stack's SIP service: registration always succeeds at once (no SIP server here).
package org.doubango.ngn.sip;

import android.content.Context;
import android.content.Intent;

import org.doubango.ngn.NgnApplication;
import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventTypes;

public class NgnSipService {
	private final NgnSipStack mStack = new NgnSipStack();

	public boolean isRegistered() {
		return mStack.mRegistered;
	}

	/**
	 * The real service registers asynchronously and can report failure later, while here
	 * REGISTRATION_OK is broadcast before this returns.
	 */
	public boolean register(Context context) {
		mStack.mRegistered = true;
		broadcast(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT,
				new NgnRegistrationEventArgs(NgnRegistrationEventTypes.REGISTRATION_OK));
		return true;
	}

	public boolean unRegister() {
		mStack.mRegistered = false;
		broadcast(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT,
				new NgnRegistrationEventArgs(NgnRegistrationEventTypes.UNREGISTRATION_OK));
		return true;
	}

	public NgnSipStack getSipStack() {
		return mStack;
	}

	static void broadcast(String action, NgnEventArgs args) {
		Context context = NgnApplication.getContext();
		if (context != null) {
			context.sendBroadcast(new Intent(action).putExtra(NgnEventArgs.EXTRA_EMBEDDED, args));
		}
	}
}
