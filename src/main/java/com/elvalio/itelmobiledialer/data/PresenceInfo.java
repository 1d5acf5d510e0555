package com.elvalio.itelmobiledialer.data;

/**
 * A presence row: one of the app's subscribed numbers, its presence state and note.
 */
public final class PresenceInfo {

    public int id;
    public String number;
    public int presenceState;
    public String presenceNote;
}
