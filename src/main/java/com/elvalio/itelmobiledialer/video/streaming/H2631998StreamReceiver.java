package com.elvalio.itelmobiledialer.video.streaming;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

import java.net.SocketException;

/**
 * H.263 over RTP as RFC 4629 (H263-1998) gives it: a 2-byte payload header (RR, P, V, PLEN, PEBIT).
 * P stands for the two zero bytes of a start code, which are put back; the VRC byte (V) and the
 * extra picture header (PLEN bytes) are skipped. A packet without P continues the frame.
 */
public final class H2631998StreamReceiver extends StreamReceiver {

    private static final byte[] ZEROS = { 0, 0 };

    public H2631998StreamReceiver(VideoPlayer player) throws SocketException {
        super(player);
    }

    @Override
    boolean depacketize(byte[] packet, int offset, int length) {
        if (length < 2)
            return false;
        boolean start = (packet[offset] & 0x04) != 0;
        int skip = 2 + (packet[offset] >> 1 & 1) + ((packet[offset] & 1) << 5 | (packet[offset + 1] & 0xFF) >> 3);
        if (skip > length || !start && frameLength == 0)
            return false;
        if (start)
            append(ZEROS, 0, 2);
        append(packet, offset + skip, length - skip);
        return true;
    }
}
