package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The dialer's reports on the call (the extra to_call): "ended" closes the video call screen.
 */
final class DialerBroadcastReceiver extends BroadcastReceiver {

    DialerBroadcastReceiver(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("ended".equals(intent.getStringExtra("to_call")))
            activity.postFinishCall();
    }

    final VideoCallFrameActivity activity;
}
