/*
 * Feeds FFmpegEncoder two encoded frames and reads the RTP packets it sends over loopback to a
 * peer socket. The test checks one running sequence, the 90 kHz timestamp, the marker on each
 * frame's last packet, and that SPS and PPS are sent again before a key frame that lacks them.
 */
package com.elvalio.itelmobiledialer.video.encoding;

import static org.junit.Assert.*;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.net.*;

import org.junit.Test;

/** RTP out (RFC 6184): 90 kHz time, one sequence, the marker last, SPS and PPS again before a bare key frame. */
public class PacketizerTest {

    @Test
    public void keyFrameWithoutParameterSetsGetsTheStoredOnes() throws Exception {
        DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        SIPProvider.videoSocket = new DatagramSocket();
        SIPProvider.videoSocket.connect(peer.getLocalSocketAddress());
        Encoder encoder = new FFmpegEncoder(320, 240, null);
        // The second frame, at time 1000000, holds only a key frame.
        encoder.sendFrame(new byte[] { 0, 0, 0, 1, 0x67, 7, 0, 0, 1, 0x68, 8, 0, 0, 1, 0x65, 5 }, 16, 0);
        encoder.sendFrame(new byte[] { 0, 0, 1, 0x65, 6 }, 5, 1000000);
        String sent = "";
        for (int i = 0, first = 0; i < 6; i++) {
            DatagramPacket p = new DatagramPacket(new byte[100], 100);
            peer.receive(p);
            byte[] b = p.getData();
            // The first packet's sequence number is the base; each later one must be one higher.
            first = i == 0 ? b[3] : first;
            assertEquals((byte) (first + i), b[3]);
            // Time 1000000 becomes 90000 ticks, whose low 16 bits are 24464; 224 is payload type
            // 96 plus the marker bit.
            sent += (b[1] & 0xFF) + "/" + ((b[6] & 0xFF) << 8 | b[7] & 0xFF) + "/" + b[12] + " ";
        }
        assertEquals("96/0/103 96/0/104 224/0/101 96/24464/103 96/24464/104 224/24464/101 ", sent);
        peer.close();
    }
}
