package com.elvalio.itelmobiledialer.signalling;

import java.net.DatagramSocket;

/**
 * The state of the dialer's SIP engine that the screens read. The engine itself (registration, call
 * set-up, media, message delivery) is outside this code base; it sets these fields.
 */
public final class SIPProvider {

    /** Registered with the SIP server. */
    public static boolean registered;

    /** The socket the engine connects to a video call's peer. */
    public static DatagramSocket videoSocket;

    private static final SIPProvider instance = new SIPProvider();

    public static SIPProvider getInstance() {
        return instance;
    }

    /** The server offers instant messaging and file transfer. */
    public boolean IM;
    public boolean FILE_TRANSFER;

    /** Where profile pictures are uploaded; empty when the server has none. */
    public String profilePictureBaseUrl = "";
}
