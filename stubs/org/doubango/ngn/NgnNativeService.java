// Stand-in for the doubango NGN SIP stack's background service base class.
package org.doubango.ngn;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NgnNativeService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
