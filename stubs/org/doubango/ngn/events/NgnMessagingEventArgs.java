// Stand-in for the doubango NGN SIP stack's instant-message event arguments.
package org.doubango.ngn.events;

import android.os.Parcel;
import android.os.Parcelable;

public class NgnMessagingEventArgs extends NgnEventArgs {
	public static final String ACTION_MESSAGING_EVENT = "org.doubango.ngn.events.ACTION_MESSAGING_EVENT";
	private final NgnMessagingEventTypes mType;
	private final byte[] mPayload;

	public NgnMessagingEventArgs(NgnMessagingEventTypes type, byte[] payload) {
		mType = type;
		mPayload = payload;
	}

	public NgnMessagingEventTypes getEventType() {
		return mType;
	}

	public byte[] getPayload() {
		return mPayload;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name(mType));
		dest.writeByteArray(mPayload);
	}

	public static final Parcelable.Creator<NgnMessagingEventArgs> CREATOR = new Parcelable.Creator<>() {
		public NgnMessagingEventArgs createFromParcel(Parcel in) {
			String t = in.readString();
			return new NgnMessagingEventArgs(t == null ? null : NgnMessagingEventTypes.valueOf(t), in.createByteArray());
		}

		public NgnMessagingEventArgs[] newArray(int size) {
			return new NgnMessagingEventArgs[size];
		}
	};
}
