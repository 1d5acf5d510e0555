package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Asks the dialer to stop the call's sound when the sound button is checked, and to start it again when not.
 */
final class SoundCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    SoundCheckedChangeListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.setSoundStopped(isChecked);
    }

    final CallFrameGUIActivity activity;
}
