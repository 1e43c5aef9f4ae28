// Stand-in for the doubango NGN SIP stack's audio/video call session: calls are answered at once (no SIP server here).
package org.doubango.ngn.sip;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.events.NgnInviteEventTypes;
import org.doubango.ngn.media.NgnMediaType;

public class NgnAVSession {
	private static final AtomicLong sNextId = new AtomicLong(1);
	private static final Map<Long, NgnAVSession> sSessions = new ConcurrentHashMap<>();
	private final long mId = sNextId.getAndIncrement();
	private final NgnMediaType mMediaType;
	private volatile boolean mActive;
	private volatile String mRemoteParty;
	private boolean mSpeakerphoneOn;

	private NgnAVSession(NgnMediaType mediaType) {
		mMediaType = mediaType;
		sSessions.put(mId, this);
	}

	public static NgnAVSession createOutgoingSession(NgnSipStack stack, NgnMediaType mediaType) {
		return new NgnAVSession(mediaType);
	}

	public static NgnAVSession getSession(long id) {
		return sSessions.get(id);
	}

	/** Test hook: a call arrives from remoteParty ("sip:user@host" or a plain name); broadcasts INCOMING. */
	public static NgnAVSession takeIncomingCall(String remoteParty) {
		NgnAVSession session = new NgnAVSession(NgnMediaType.Audio);
		session.mRemoteParty = remoteParty;
		session.mActive = true;
		session.fire(NgnInviteEventTypes.INCOMING);
		return session;
	}

	public void setSpeakerphoneOn(boolean on) {
		mSpeakerphoneOn = on;
	}

	public boolean makeCall(String uri) {
		mRemoteParty = uri;
		mActive = true;
		fire(NgnInviteEventTypes.INPROGRESS);
		fire(NgnInviteEventTypes.CONNECTED);
		return true;
	}

	public boolean acceptCall() {
		if (!mActive) {
			return false;
		}
		fire(NgnInviteEventTypes.CONNECTED);
		return true;
	}

	public boolean hangUpCall() {
		if (!mActive) {
			return false;
		}
		fire(NgnInviteEventTypes.TERMINATED);
		mActive = false;
		return true;
	}

	public boolean isActive() {
		return mActive;
	}

	/** The user part of a "sip:user@host" remote party, else the remote party as given. */
	public String getRemotePartyDisplayName() {
		String p = mRemoteParty;
		if (p != null && p.startsWith("sip:") && p.indexOf('@') > 4) {
			return p.substring(4, p.indexOf('@'));
		}
		return p;
	}

	private void fire(NgnInviteEventTypes type) {
		NgnSipService.broadcast(NgnInviteEventArgs.ACTION_INVITE_EVENT, new NgnInviteEventArgs(mId, type, mMediaType));
	}
}
