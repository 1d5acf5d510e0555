/*
 * Feeds received frames to a MediaCodec decoder that is created on the first frame and renders to
 * the player's surface. playFrame and release are synchronized, so release cannot run in the
 * middle of a frame.
 */
package com.elvalio.itelmobiledialer.video.player;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

import java.nio.ByteBuffer;

/**
 * Decodes H.264 (codec 264) or H.263 (263) frames with the device's decoder, which draws them on
 * the rendering surface. The decoder starts with the first frame and ends with release; if it fails, the video call
 * screen is closed with the error.
 */
public final class CodecVideoPlayer extends VideoPlayer {

    private final String mime;
    private final Context context;
    private MediaCodec decoder;
    private boolean released;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    public CodecVideoPlayer(int codec, Context context) {
        // Any codec number other than 264 selects H.263.
        mime = codec == 264 ? "video/avc" : "video/3gpp";
        this.context = context;
    }

    @Override
    public synchronized void playFrame(byte[] frame, int length, long timestamp) {
        if (released)
            return;
        try {
            if (decoder == null) {
                decoder = MediaCodec.createDecoderByType(mime);
                // width, height and surface are the base class's fields, read when the first frame
                // arrives.
                decoder.configure(MediaFormat.createVideoFormat(mime, width, height), surface.getSurface(), null, 0);
                decoder.start();
            }
            int index = decoder.dequeueInputBuffer(10000);
            if (index >= 0) {
                ByteBuffer buffer = decoder.getInputBuffers()[index];
                buffer.clear();
                buffer.put(frame, 0, length);
                // RTP time at 90 kHz becomes microseconds: 90000 ticks * 100 / 9 = 1000000 us, one
                // second.
                decoder.queueInputBuffer(index, 0, length, timestamp * 100 / 9, 0);
            }
            int out;
            // Drains all ready output without waiting and skips negative status codes; true
            // renders each buffer to the surface.
            while ((out = decoder.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER)
                if (out >= 0)
                    decoder.releaseOutputBuffer(out, true);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure closes the call screen by broadcast, but the decoder is kept, so later
            // frames still reach it.
            VideoCallFrameActivity.sendKillVideoIntent(context, "Video decoding failed: " + e.getMessage());
        }
    }

    @Override
    public synchronized void release() {
        if (decoder != null)
            decoder.release();
        // Later playFrame calls return early rather than touching or recreating the released
        // decoder.
        released = true;
    }
}
