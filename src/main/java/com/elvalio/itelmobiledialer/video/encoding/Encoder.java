package com.elvalio.itelmobiledialer.video.encoding;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.VideoBitrates;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.nio.ByteBuffer;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Takes the camera's preview frames (NV21), encodes them on its own thread and sends the result as
 * RTP (90 kHz clock) through SIPProvider.videoSocket, which the dialer has connected to the peer.
 * A frame that comes while two wait is dropped. The encoding is the device's MediaCodec encoder
 * (fed NV12) unless a subclass does it itself.
 */
public abstract class Encoder implements Camera.PreviewCallback, Runnable {

    static final int MAX_PAYLOAD = 1400;

    final int width;
    final int height;
    private final int payloadType;
    private final BlockingQueue<byte[]> frames = new ArrayBlockingQueue<byte[]>(2);
    private final byte[] packet = new byte[12 + MAX_PAYLOAD];
    private final int ssrc = new Random().nextInt();
    private int sequence = new Random().nextInt(0x10000);
    private long startTimeUs;
    private volatile boolean encoding;
    private Thread thread;

    Encoder(int width, int height, int payloadType) {
        this.width = width;
        this.height = height;
        this.payloadType = payloadType;
        input = new byte[width * height * 3 / 2];
    }

    /** The time, on System.nanoTime()'s clock in microseconds, that RTP time 0 stands for. */
    public void setStartTimeUs(long startTimeUs) {
        this.startTimeUs = startTimeUs;
    }

    public void startEncoding() {
        encoding = true;
        thread = new Thread(this, "Encoder");
        thread.start();
    }

    /** Returns when the encoding thread has ended, so the encoder can be released. */
    public void stopEncoding() {
        encoding = false;
        if (thread == null)
            return;
        thread.interrupt();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void release() {
        if (codec != null)
            codec.release();
    }

    MediaCodec codec;
    final byte[] input;

    /** Starts the device's encoder for this type at the bit rate chosen in the settings. */
    final void openCodec(String mime, Context context) throws IOException {
        int index = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getInt("video_bitrate", 2);
        MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, Integer.parseInt(VideoBitrates.bitrateNames[index].split(" ")[0]) * 1000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        codec = MediaCodec.createEncoderByType(mime);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
    }

    /** Encodes one NV21 frame and sends what the encoder gives. */
    void encode(byte[] frame, long timeUs) throws IOException {
        int index = codec.dequeueInputBuffer(10000);
        if (index >= 0) {
            ColorFormatAndRotationHandler.convert(frame, input, false);
            ByteBuffer buffer = codec.getInputBuffers()[index];
            buffer.clear();
            buffer.put(input);
            codec.queueInputBuffer(index, 0, input.length, timeUs, 0);
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int out;
        while ((out = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (out < 0)
                continue;
            ByteBuffer buffer = codec.getOutputBuffers()[out];
            byte[] data = new byte[info.size];
            buffer.position(info.offset);
            buffer.get(data);
            codec.releaseOutputBuffer(out, false);
            sendFrame(data, data.length, info.presentationTimeUs);
        }
    }

    /** Sends one encoded frame as RTP. */
    abstract void sendFrame(byte[] data, int length, long timeUs) throws IOException;

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        frames.offer(data);
    }

    @Override
    public final void run() {
        try {
            while (encoding) {
                byte[] frame = frames.poll(100, TimeUnit.MILLISECONDS);
                if (frame != null)
                    encode(frame, System.nanoTime() / 1000 - startTimeUs);
            }
        } catch (InterruptedException e) {
            // stopped
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sends one RTP packet; the marker ends a frame. */
    final void send(byte[] payload, int offset, int length, long timeUs, boolean marker) throws IOException {
        long timestamp = timeUs * 9 / 100;
        packet[0] = (byte) 0x80;
        packet[1] = (byte) ((marker ? 0x80 : 0) | payloadType);
        packet[2] = (byte) (sequence >> 8);
        packet[3] = (byte) sequence;
        sequence = (sequence + 1) & 0xFFFF;
        for (int i = 0; i < 4; i++) {
            packet[4 + i] = (byte) (timestamp >> (24 - 8 * i));
            packet[8 + i] = (byte) (ssrc >> (24 - 8 * i));
        }
        System.arraycopy(payload, offset, packet, 12, length);
        SIPProvider.videoSocket.send(new DatagramPacket(packet, 12 + length));
    }

    private final H264ParameterSets parameterSets = new H264ParameterSets();
    private final byte[] fragment = new byte[MAX_PAYLOAD];

    /**
     * Sends an H.264 access unit in Annex B form (RFC 6184): each NAL unit alone in a packet, or in
     * FU-A fragments when it is larger; the last packet has the marker. The SPS and PPS are kept and
     * sent again before a key frame that comes without them.
     */
    final void sendH264(byte[] stream, int length, long timeUs) throws IOException {
        boolean parametersSent = false;
        int start = nextNal(stream, 0, length);
        while (start < length) {
            int end = nextNal(stream, start, length);
            int nalEnd = end == length ? length : end - 3;
            while (end != length && nalEnd > start && stream[nalEnd - 1] == 0)
                nalEnd--;
            int type = stream[start] & 0x1F;
            if (type == 7 || type == 8) {
                byte[] nal = new byte[nalEnd - start];
                System.arraycopy(stream, start, nal, 0, nal.length);
                if (type == 7)
                    parameterSets.sps = nal;
                else
                    parameterSets.pps = nal;
                parametersSent = true;
            } else if (type == 5 && !parametersSent && parameterSets.sps != null && parameterSets.pps != null) {
                send(parameterSets.sps, 0, parameterSets.sps.length, timeUs, false);
                send(parameterSets.pps, 0, parameterSets.pps.length, timeUs, false);
                parametersSent = true;
            }
            sendNal(stream, start, nalEnd - start, timeUs, end == length);
            start = end;
        }
    }

    private void sendNal(byte[] nal, int offset, int length, long timeUs, boolean last) throws IOException {
        if (length <= MAX_PAYLOAD) {
            send(nal, offset, length, timeUs, last);
            return;
        }
        fragment[0] = (byte) ((nal[offset] & 0xE0) | 28);
        int header = nal[offset] & 0x1F | 0x80;
        for (int i = offset + 1, end = offset + length; i < end; i += MAX_PAYLOAD - 2) {
            int size = Math.min(MAX_PAYLOAD - 2, end - i);
            if (i + size == end)
                header |= 0x40;
            fragment[1] = (byte) header;
            System.arraycopy(nal, i, fragment, 2, size);
            send(fragment, 0, size + 2, timeUs, last && i + size == end);
            header &= 0x1F;
        }
    }

    /** Where the NAL unit after the next start code (00 00 01) from offset begins, or length. */
    private static int nextNal(byte[] stream, int offset, int length) {
        for (int i = offset; i + 2 < length; i++)
            if (stream[i] == 0 && stream[i + 1] == 0 && stream[i + 2] == 1)
                return i + 3;
        return length;
    }
}
