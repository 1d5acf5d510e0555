package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

/**
 * The out (microphone) gain bar: its levels run from 1 at the bar's start; the chosen level's label
 * is highlighted and the level is sent to the dialer as out_gain.
 */
final class OutGainSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    OutGainSeekBarListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.resetGainLabel(seekBar);
        activity.highlightGainLabel(seekBar, progress + 1);
        activity.broadcastToDialer("out_gain", String.valueOf(progress + 1));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    final CallFrameGUIActivity activity;
}
