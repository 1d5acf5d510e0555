package com.elvalio.itelmobiledialer.video;

import android.view.SurfaceHolder;

import com.elvalio.itelmobiledialer.video.player.RenderingSurface;

/**
 * Ties the remote video to the video surface: creation starts playing on it, destruction stops
 * receiving and releases the player.
 */
final class VideoSurfaceCallback implements SurfaceHolder.Callback {

    VideoSurfaceCallback(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        VideoCallFrameActivity.startPlaying(activity, new RenderingSurface(holder));
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        activity.streamer.stopReceiving();
        activity.videoPlayer.release();
    }

    final VideoCallFrameActivity activity;
}
