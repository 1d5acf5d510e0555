package com.elvalio.itelmobiledialer.video.encoding;

import android.content.Context;

import java.io.IOException;

/**
 * H.264 from the device's encoder, sent as RFC 6184 RTP (payload type 96).
 */
public final class DefaultH264Encoder extends Encoder {

    public DefaultH264Encoder(int width, int height, Context context) throws IOException {
        super(width, height, 96);
        openCodec("video/avc", context);
    }

    @Override
    void sendFrame(byte[] data, int length, long timeUs) throws IOException {
        sendH264(data, length, timeUs);
    }
}
