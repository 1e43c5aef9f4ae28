// Stand-in for the doubango NGN SIP stack's registration event arguments.
package org.doubango.ngn.events;

import android.os.Parcel;
import android.os.Parcelable;

public class NgnRegistrationEventArgs extends NgnEventArgs {
	public static final String ACTION_REGISTRATION_EVENT = "org.doubango.ngn.events.ACTION_REGISTRATION_EVENT";
	private final NgnRegistrationEventTypes mType;

	/**
	 * Carries only the event type, whereas the real class also holds the session id, SIP status
	 * code and phrase.
	 */
	public NgnRegistrationEventArgs(NgnRegistrationEventTypes type) {
		mType = type;
	}

	public NgnRegistrationEventTypes getEventType() {
		return mType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name(mType));
	}

	public static final Parcelable.Creator<NgnRegistrationEventArgs> CREATOR = new Parcelable.Creator<>() {
		public NgnRegistrationEventArgs createFromParcel(Parcel in) {
			String t = in.readString();
			return new NgnRegistrationEventArgs(t == null ? null : NgnRegistrationEventTypes.valueOf(t));
		}

		public NgnRegistrationEventArgs[] newArray(int size) {
			return new NgnRegistrationEventArgs[size];
		}
	};
}
