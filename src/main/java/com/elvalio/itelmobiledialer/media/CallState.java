package com.elvalio.itelmobiledialer.media;

/**
 * The mode of the call in progress, set by the engine; a new call screen starts it at 0.
 */
public final class CallState {

    public static volatile int mode;

    private CallState() {
    }
}
