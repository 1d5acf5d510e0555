package com.elvalio.itelmobiledialer.video.streaming;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

import java.net.SocketException;

/**
 * H.263 over RTP as RFC 2190 gives it: a payload header of mode A (4 bytes, F=0), B (8 bytes, F=1,
 * P=0) or C (12 bytes, F=1, P=1) before the bit stream. SBIT bits at the start of a packet belong
 * to the byte the previous packet ended with, its EBIT bits left empty.
 */
public final class H263StreamReceiver extends StreamReceiver {

    public H263StreamReceiver(VideoPlayer player) throws SocketException {
        super(player);
    }

    @Override
    boolean depacketize(byte[] packet, int offset, int length) {
        int header = (packet[offset] & 0x80) == 0 ? 4 : (packet[offset] & 0x40) == 0 ? 8 : 12;
        if (length <= header)
            return false;
        int sbit = packet[offset] >> 3 & 7;
        int ebit = packet[offset] & 7;
        int start = offset + header;
        if (sbit != 0) {
            if (frameLength == 0)
                return false;
            frame[frameLength - 1] |= (byte) (packet[start] & 0xFF >> sbit);
            start++;
        }
        append(packet, start, offset + length - start);
        frame[frameLength - 1] &= (byte) (0xFF << ebit);
        return true;
    }
}
