// Stand-in for the doubango NGN SIP stack's instant-message session: sending succeeds while registered.
package org.doubango.ngn.sip;

public class NgnMessagingSession {
	private final NgnSipStack mStack;
	private final String mRemoteUri;
	private volatile boolean mReleased;

	private NgnMessagingSession(NgnSipStack stack, String remoteUri) {
		mStack = stack;
		mRemoteUri = remoteUri;
	}

	public static NgnMessagingSession createOutgoingSession(NgnSipStack stack, String remoteUri) {
		return new NgnMessagingSession(stack, remoteUri);
	}

	/**
	 * The text is ignored and sent nowhere, whereas doubango sends it to the remote URI in a SIP
	 * MESSAGE request.
	 */
	public boolean sendTextMessage(String text) {
		return !mReleased && mStack != null && mStack.mRegistered && mRemoteUri != null;
	}

	public static boolean releaseSession(NgnMessagingSession session) {
		if (session != null) {
			session.mReleased = true;
		}
		return true;
	}
}
