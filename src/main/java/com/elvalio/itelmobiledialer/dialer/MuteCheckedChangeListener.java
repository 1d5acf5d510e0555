package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Asks the dialer to mute the microphone when the mute button is checked, and to unmute it when not.
 */
final class MuteCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    MuteCheckedChangeListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.setMute(isChecked);
    }

    final CallFrameGUIActivity activity;
}
