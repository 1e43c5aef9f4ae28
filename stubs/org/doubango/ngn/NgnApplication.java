// Stand-in for the doubango NGN SIP stack's application base class: keeps the application context.
package org.doubango.ngn;

import android.app.Application;
import android.content.Context;

public class NgnApplication extends Application {
	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
	}

	public static Context getContext() {
		return sContext;
	}
}
