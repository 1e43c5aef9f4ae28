// Stand-in for the doubango NGN SIP stack's application base class: keeps the application context.
package org.doubango.ngn;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

public class NgnApplication extends Application {
	private static Context sContext;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		sContext = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
	}

	/** The application context; falls back to the running application when this class was not the app's. */
	public static Context getContext() {
		return sContext != null ? sContext : ActivityThread.currentApplication();
	}
}
