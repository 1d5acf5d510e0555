package com.elvalio.itelmobiledialer.media;

/**
 * The call's RTP packet counters. The engine counts the packets received and those found missing;
 * the call screen reads both for the link quality and clears them after each reading.
 */
public final class MediaStatistics {

    public static volatile int receivedPackets;
    public static volatile int missingPackets;

    private MediaStatistics() {
    }

    public static int getReceivedPackets() {
        return receivedPackets;
    }

    public static int getMissingPackets() {
        return missingPackets;
    }

    public static void resetReceivedPackets() {
        receivedPackets = 0;
    }

    public static void resetMissingPackets() {
        missingPackets = 0;
    }
}
