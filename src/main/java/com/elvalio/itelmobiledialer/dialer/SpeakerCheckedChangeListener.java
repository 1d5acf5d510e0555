package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Asks the dialer to start the loudspeaker when the speaker button is checked, and to stop it when not.
 */
final class SpeakerCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    SpeakerCheckedChangeListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.setSpeaker(isChecked);
    }

    final CallFrameGUIActivity activity;
}
