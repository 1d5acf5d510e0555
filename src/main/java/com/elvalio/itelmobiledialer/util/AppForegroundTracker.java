package com.elvalio.itelmobiledialer.util;

/**
 * Tells the dialer engine whether one of the app's screens is in front.
 */
public final class AppForegroundTracker {

    public static boolean inForeground;

    private AppForegroundTracker() {
    }

    public static void activityResumed() {
        inForeground = true;
    }

    public static void activityLeft() {
        inForeground = false;
    }
}
