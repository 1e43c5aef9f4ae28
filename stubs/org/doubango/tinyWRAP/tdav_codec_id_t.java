// Stand-in for the doubango native codec identifiers; each value is a distinct bit of a codec mask.
package org.doubango.tinyWRAP;

public enum tdav_codec_id_t {
	tdav_codec_id_pcma(1 << 0),
	tdav_codec_id_pcmu(1 << 1),
	tdav_codec_id_speex_nb(1 << 2),
	tdav_codec_id_red(1 << 3),
	tdav_codec_id_t140(1 << 4);

	private final int mValue;

	tdav_codec_id_t(int value) {
		mValue = value;
	}

	public int swigValue() {
		return mValue;
	}
}
