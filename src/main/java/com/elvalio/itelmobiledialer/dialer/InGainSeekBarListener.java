package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

/**
 * The in (listening) gain bar: its levels run from 1 at the bar's start; the chosen level's label is
 * highlighted and the level is sent to the dialer as in_gain.
 */
final class InGainSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    InGainSeekBarListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.resetGainLabel(seekBar);
        activity.highlightGainLabel(seekBar, progress + 1);
        activity.broadcastToDialer("in_gain", String.valueOf(progress + 1));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    final CallFrameGUIActivity activity;
}
