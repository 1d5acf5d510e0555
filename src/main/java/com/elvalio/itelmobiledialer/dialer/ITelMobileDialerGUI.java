package com.elvalio.itelmobiledialer.dialer;

/**
 * The dialer's main window state that the other screens read.
 */
public final class ITelMobileDialerGUI {

    /** The title the dialer shows (the engine sets it, for example to the account in use). */
    public static String titleText = "";

    private ITelMobileDialerGUI() {
    }
}
