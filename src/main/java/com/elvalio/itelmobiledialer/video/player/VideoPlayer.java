package com.elvalio.itelmobiledialer.video.player;

/**
 * Plays the remote video: takes whole encoded frames and draws them on its rendering surface.
 */
public abstract class VideoPlayer {

    int width;
    int height;
    RenderingSurface surface;

    /** Height first: 320x240 is passed as 240, 320. */
    public void setVideoSize(int height, int width) {
        this.height = height;
        this.width = width;
    }

    public void setRenderingSurface(RenderingSurface surface) {
        this.surface = surface;
    }

    /** One whole frame: for H.264 its NAL units each after a start code 00 00 00 01. */
    public abstract void playFrame(byte[] frame, int length, long timestamp);

    public abstract void release();
}
