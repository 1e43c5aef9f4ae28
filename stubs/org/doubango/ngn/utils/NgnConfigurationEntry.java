// Stand-in for the doubango NGN SIP stack's configuration keys and defaults.
package org.doubango.ngn.utils;

import org.doubango.tinyWRAP.tdav_codec_id_t;

public class NgnConfigurationEntry {
	public static final String IDENTITY_IMPI = "identity.impi";
	public static final String IDENTITY_IMPU = "identity.impu";
	public static final String IDENTITY_PASSWORD = "identity.password";
	public static final String NETWORK_PCSCF_HOST = "network.pcscf.host";
	public static final String NETWORK_PCSCF_PORT = "network.pcscf.port";
	public static final String NETWORK_REALM = "network.realm";
	public static final String MEDIA_CODECS = "media.codecs";
	public static final int DEFAULT_MEDIA_CODECS = tdav_codec_id_t.tdav_codec_id_pcma.swigValue()
			| tdav_codec_id_t.tdav_codec_id_pcmu.swigValue();
}
