package com.elvalio.itelmobiledialer.media;

/**
 * The state of the call's audio session, set by the engine; a new call screen starts it at 0.
 */
public final class AudioSession {

    public static volatile int state;

    private AudioSession() {
    }
}
