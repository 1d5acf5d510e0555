package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

/**
 * The dialer's reports on the call, named by the extra to_call: "ringing"; "connected", which shows
 * the end-call button and the quality bar; "timer", with the call's length in seconds in duration,
 * which also reads the link quality; and "ended", which hides the bar and closes the screen.
 */
final class CallFrameBroadcastReceiver extends BroadcastReceiver {

    CallFrameBroadcastReceiver(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String report = intent.getStringExtra("to_call");
        if ("ringing".equals(report)) {
            activity.statusText.setText(R.string.call_ringing);
        } else if ("connected".equals(report)) {
            activity.statusText.setText(R.string.call_connected);
            activity.showOutgoingCallUi();
            activity.qualityBar.setVisibility(View.VISIBLE);
        } else if ("timer".equals(report)) {
            int seconds = intent.getIntExtra("duration", 0);
            activity.timerText.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
            activity.updateLinkQuality();
        } else if ("ended".equals(report)) {
            activity.statusText.setText(R.string.call_ended);
            activity.hideQualityBar();
        }
    }

    final CallFrameGUIActivity activity;
}
