// Stand-in for the doubango NGN SIP stack's session media types.
package org.doubango.ngn.media;

public enum NgnMediaType {
	None, Audio, Video, AudioVideo, SMS, Chat;

	public static boolean isAudioVideoType(NgnMediaType type) {
		return type == Audio || type == Video || type == AudioVideo;
	}
}
