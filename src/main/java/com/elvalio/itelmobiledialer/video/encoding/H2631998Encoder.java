package com.elvalio.itelmobiledialer.video.encoding;

import android.content.Context;

import java.io.IOException;

/**
 * H.263 from the device's encoder, sent as RFC 4629 (H263-1998) RTP with payload type 97.
 */
public final class H2631998Encoder extends Encoder {

    private final byte[] payload = new byte[MAX_PAYLOAD];

    public H2631998Encoder(int width, int height, Context context) throws IOException {
        super(width, height, 97);
        openCodec("video/3gpp", context);
    }

    /**
     * A picture starts with its start code (00 00 1000 00..): its first packet has the P bit set
     * in the 2-byte payload header in place of the two zero bytes. The others follow with a zero
     * header; the last has the marker.
     */
    @Override
    void sendFrame(byte[] data, int length, long timeUs) throws IOException {
        boolean start = length > 2 && data[0] == 0 && data[1] == 0;
        int offset = start ? 2 : 0;
        while (offset < length) {
            int size = Math.min(MAX_PAYLOAD - 2, length - offset);
            payload[0] = (byte) (start ? 0x04 : 0);
            payload[1] = 0;
            System.arraycopy(data, offset, payload, 2, size);
            offset += size;
            send(payload, 0, size + 2, timeUs, offset == length);
            start = false;
        }
    }
}
