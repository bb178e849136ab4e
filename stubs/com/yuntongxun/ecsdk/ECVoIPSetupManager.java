/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): the audio and video codec switches. */
package com.yuntongxun.ecsdk;

import java.util.EnumSet;

public class ECVoIPSetupManager {

    public enum Codec { Codec_iLBC, Codec_G729, Codec_PCMU, Codec_PCMA, Codec_VP8, Codec_H264, Codec_SILK8K, Codec_AMR, Codec_SILK16K, Codec_OPUS48, Codec_OPUS16, Codec_OPUS8 }

    private final EnumSet<Codec> enabled = EnumSet.allOf(Codec.class);

    public boolean getCodecEnabled(Codec codec) {
        return enabled.contains(codec);
    }

    public void setCodecEnabled(Codec codec, boolean enable) {
        if (enable) enabled.add(codec); else enabled.remove(codec);
    }
}
