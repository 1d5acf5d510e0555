package com.elvalio.itelmobiledialer.util;

/**
 * The video bit rates a user can choose; the setting "video_bitrate" holds the index. The first two
 * are sent at 640x480, the others at 320x240.
 */
public final class VideoBitrates {

    public static final String[] bitrateNames = { "1024 kbps", "768 kbps", "384 kbps", "256 kbps" };

    private VideoBitrates() {
    }
}
