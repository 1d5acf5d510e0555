/*
 * Pushes hand-built RTP packets into the H.264, H.263 and H.263-1998 stream receivers and records
 * what they play. The tests show payload headers stripped, start codes restored and fragments
 * joined into frames.
 */
package com.elvalio.itelmobiledialer.video.streaming;

import static org.junit.Assert.*;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

import java.net.DatagramSocket;
import java.util.*;

import org.junit.Test;

/** Frames put together from RTP payloads (RFC 6184, 2190, 4629), and dropped when a packet is lost. */
public class DepacketizerTest {

    private final List<String> frames = new ArrayList<>();
    private final VideoPlayer player = new VideoPlayer() {
        @Override
        public void playFrame(byte[] frame, int length, long timestamp) {
            frames.add(timestamp + ":" + Arrays.toString(Arrays.copyOf(frame, length)));
        }

        @Override
        public void release() {
        }
    };
    /**
     * Shared sequence counter; bumping it skips a number, which the receivers see as a lost
     * packet.
     */
    private int seq;

    /**
     * Builds a 12-byte version 2 header with payload type 0 and the marker bit if asked; only the
     * low bytes of sequence and timestamp are set.
     */
    private void rtp(StreamReceiver r, int ts, boolean marker, int... payload) {
        byte[] p = new byte[12 + payload.length];
        p[0] = (byte) 0x80;
        p[1] = (byte) (marker ? 0x80 : 0);
        p[3] = (byte) seq++;
        p[7] = (byte) ts;
        for (int i = 0; i < payload.length; i++)
            p[12 + i] = (byte) payload[i];
        r.takePacket(p, p.length);
    }

    private StreamReceiver receiver(int codec) throws Exception {
        SIPProvider.videoSocket = new DatagramSocket();
        return codec == 264 ? new H264StreamReceiver(player) : codec == 263 ? new H263StreamReceiver(player) : new H2631998StreamReceiver(player);
    }

    @Test
    public void h264SingleStapAndFuAMakeOneFrameAndALossDropsIt() throws Exception {
        StreamReceiver r = receiver(264);
        rtp(r, 1, false, 0x67, 7);
        // STAP-A 0x18 carries two units with 2-byte sizes: the PPS 0x68, 8 and the one-byte 0x06.
        // The FU-A start and end packets then rebuild 0x65 from the indicator's 0x60 bits and type
        // 5.
        rtp(r, 1, false, 0x18, 0, 2, 0x68, 8, 0, 1, 0x06);
        rtp(r, 1, false, 0x7C, 0x85, 1);
        rtp(r, 1, true, 0x7C, 0x45, 2);
        // After the gap, frame 2 holds only an end fragment and frame 3 only a middle one, and
        // neither is played; frame 4's single unit 0x41 (65) is played.
        seq++;
        rtp(r, 2, true, 0x7C, 0x45, 3);
        rtp(r, 3, false, 0x7C, 0x01, 3);
        rtp(r, 3, true, 0x41, 4);
        rtp(r, 4, true, 0x41, 5);
        assertEquals(Arrays.asList("1:[0, 0, 0, 1, 103, 7, 0, 0, 0, 1, 104, 8, 0, 0, 0, 1, 6, 0, 0, 0, 1, 101, 1, 2]",
                "4:[0, 0, 0, 1, 65, 5]"), frames);
    }

    @Test
    public void h263HeadersAreSkippedAndSplitBytesJoined() throws Exception {
        StreamReceiver r = receiver(263);
        // The mode A header is 4 bytes, and its EBIT 3 drops the low 3 bits of 0x83. The next
        // packet has an 8-byte mode B header with SBIT 5, so 0x83's top five bits 10000 join
        // 0x1F's low three bits 111 into 0x87, printed as -121.
        rtp(r, 1, false, 0x03, 0, 0, 0, 0, 0, 0x83);
        rtp(r, 1, true, 0xA8, 0, 0, 0, 0, 0, 0, 0, 0x1F, 0x40);
        rtp(r, 2, true, 0x10, 0, 0, 0, 0x0F);
        assertEquals(Arrays.asList("1:[0, 0, -121, 64]"), frames);
    }

    @Test
    public void h2631998PutsBackStartCodeAndSkipsVrcAndExtraHeader() throws Exception {
        StreamReceiver r = receiver(2631998);
        // Header 0x0608 sets P, so two zero start code bytes come back; V, so VRC byte 9 is
        // skipped; and PLEN 1, so header byte 7 is skipped, leaving 0x80 (-128).
        rtp(r, 1, false, 0x06, 0x08, 9, 7, 0x80);
        rtp(r, 1, true, 0x00, 0x00, 5);
        rtp(r, 2, true, 0x00, 0x00, 6);
        assertEquals(Arrays.asList("1:[0, 0, -128, 5]"), frames);
    }
}
