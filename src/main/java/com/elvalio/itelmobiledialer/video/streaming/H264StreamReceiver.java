package com.elvalio.itelmobiledialer.video.streaming;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

import java.net.SocketException;

/**
 * H.264 over RTP (RFC 6184, non-interleaved mode): single NAL unit packets, STAP-A aggregates and
 * FU-A fragments. The frame is given as NAL units each after a start code 00 00 00 01.
 */
public final class H264StreamReceiver extends StreamReceiver {

    private static final byte[] START_CODE = { 0, 0, 0, 1 };

    /** A FU-A NAL unit has been started and not ended: a fragment without its start is unreadable. */
    private boolean inFragment;

    public H264StreamReceiver(VideoPlayer player) throws SocketException {
        super(player);
    }

    @Override
    boolean depacketize(byte[] packet, int offset, int length) {
        if (length < 1)
            return false;
        int type = packet[offset] & 0x1F;
        if (type >= 1 && type <= 23) {
            append(START_CODE, 0, 4);
            append(packet, offset, length);
        } else if (type == 24) {
            int end = offset + length;
            for (int i = offset + 1; i + 2 <= end; ) {
                int size = (packet[i] & 0xFF) << 8 | packet[i + 1] & 0xFF;
                if (size == 0 || i + 2 + size > end)
                    return false;
                append(START_CODE, 0, 4);
                append(packet, i + 2, size);
                i += 2 + size;
            }
        } else if (type == 28 && length >= 2) {
            boolean start = (packet[offset + 1] & 0x80) != 0;
            if (!start && !inFragment)
                return false;
            if (start) {
                append(START_CODE, 0, 4);
                append(new byte[] { (byte) (packet[offset] & 0xE0 | packet[offset + 1] & 0x1F) }, 0, 1);
            }
            append(packet, offset + 2, length - 2);
            inFragment = (packet[offset + 1] & 0x40) == 0;
        } else {
            return false;
        }
        return true;
    }
}
