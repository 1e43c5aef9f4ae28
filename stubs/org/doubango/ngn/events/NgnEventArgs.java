// Stand-in for the doubango NGN SIP stack's base class of event arguments carried in broadcasts.
package org.doubango.ngn.events;

import android.os.Parcelable;

public abstract class NgnEventArgs implements Parcelable {
	public static final String EXTRA_EMBEDDED = "org.doubango.ngn.events.EXTRA_EMBEDDED";

	@Override
	public int describeContents() {
		return 0;
	}

	static String name(Enum<?> e) {
		return e == null ? null : e.name();
	}
}
