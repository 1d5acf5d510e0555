package com.elvalio.itelmobiledialer.video.streaming;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Reads the peer's video RTP from SIPProvider.videoSocket on its own thread, puts each frame
 * together from its packets' payloads and hands whole frames to the player. A frame ends with the
 * marker bit or when a packet of a later frame (another timestamp) comes; a frame that lost a
 * packet is dropped.
 */
public abstract class StreamReceiver extends Thread {

    private final VideoPlayer player;
    private final DatagramSocket socket;
    private volatile boolean receiving = true;
    private int expected = -1;
    private long frameTimestamp = -1;
    private boolean damaged;
    byte[] frame = new byte[65536];
    int frameLength;

    StreamReceiver(VideoPlayer player) throws SocketException {
        super("StreamReceiver");
        this.player = player;
        socket = SIPProvider.videoSocket;
        socket.setSoTimeout(200);
    }

    public final void stopReceiving() {
        receiving = false;
    }

    @Override
    public final void run() {
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        while (receiving) {
            try {
                socket.receive(packet);
            } catch (SocketTimeoutException e) {
                continue;
            } catch (IOException e) {
                return;
            }
            takePacket(packet.getData(), packet.getLength());
        }
    }

    /** One RTP packet (RFC 3550). */
    final void takePacket(byte[] packet, int length) {
        if (length < 12 || (packet[0] & 0xC0) != 0x80)
            return;
        int offset = 12 + 4 * (packet[0] & 0x0F);
        if ((packet[0] & 0x10) != 0 && length >= offset + 4)
            offset += 4 + 4 * ((packet[offset + 2] & 0xFF) << 8 | packet[offset + 3] & 0xFF);
        if ((packet[0] & 0x20) != 0)
            length -= packet[length - 1] & 0xFF;
        if (offset > length)
            return;
        int sequence = (packet[2] & 0xFF) << 8 | packet[3] & 0xFF;
        long timestamp = (packet[4] & 0xFFL) << 24 | (packet[5] & 0xFF) << 16 | (packet[6] & 0xFF) << 8 | packet[7] & 0xFF;
        if (timestamp != frameTimestamp) {
            endFrame();
            frameTimestamp = timestamp;
        }
        if (expected >= 0 && sequence != expected)
            damaged = true;
        expected = (sequence + 1) & 0xFFFF;
        if (!damaged && !depacketize(packet, offset, length - offset))
            damaged = true;
        if ((packet[1] & 0x80) != 0)
            endFrame();
    }

    private void endFrame() {
        if (!damaged && frameLength > 0)
            player.playFrame(frame, frameLength, frameTimestamp);
        frameLength = 0;
        damaged = false;
    }

    /** Adds one packet's payload to the frame; false when it cannot be read. */
    abstract boolean depacketize(byte[] packet, int offset, int length);

    final void append(byte[] data, int offset, int length) {
        if (frameLength + length > frame.length) {
            byte[] larger = new byte[2 * (frameLength + length)];
            System.arraycopy(frame, 0, larger, 0, frameLength);
            frame = larger;
        }
        System.arraycopy(data, offset, frame, frameLength, length);
        frameLength += length;
    }
}
