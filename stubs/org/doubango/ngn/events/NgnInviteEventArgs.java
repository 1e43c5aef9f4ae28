// Stand-in for the doubango NGN SIP stack's call (invite) event arguments.
package org.doubango.ngn.events;

import android.os.Parcel;
import android.os.Parcelable;

import org.doubango.ngn.media.NgnMediaType;

public class NgnInviteEventArgs extends NgnEventArgs {
	public static final String ACTION_INVITE_EVENT = "org.doubango.ngn.events.ACTION_INVITE_EVENT";
	private final long mSessionId;
	private final NgnInviteEventTypes mType;
	private final NgnMediaType mMediaType;

	/**
	 * Unlike the real class, this one takes no SIP reason phrase, so none is carried or parceled.
	 */
	public NgnInviteEventArgs(long sessionId, NgnInviteEventTypes type, NgnMediaType mediaType) {
		mSessionId = sessionId;
		mType = type;
		mMediaType = mediaType;
	}

	public long getSessionId() {
		return mSessionId;
	}

	public NgnInviteEventTypes getEventType() {
		return mType;
	}

	public NgnMediaType getMediaType() {
		return mMediaType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mSessionId);
		dest.writeString(name(mType));
		dest.writeString(name(mMediaType));
	}

	public static final Parcelable.Creator<NgnInviteEventArgs> CREATOR = new Parcelable.Creator<>() {
		public NgnInviteEventArgs createFromParcel(Parcel in) {
			long id = in.readLong();
			String t = in.readString(), m = in.readString();
			return new NgnInviteEventArgs(id, t == null ? null : NgnInviteEventTypes.valueOf(t),
					m == null ? null : NgnMediaType.valueOf(m));
		}

		public NgnInviteEventArgs[] newArray(int size) {
			return new NgnInviteEventArgs[size];
		}
	};
}
