package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Closes the video call screen on "kill_video_activity", showing the crash text when there is one.
 */
final class KillVideoReceiver extends BroadcastReceiver {

    KillVideoReceiver(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String crashed = intent.getStringExtra("video_crashed");
        if (crashed != null && crashed.length() > 0)
            Toast.makeText(activity, crashed, Toast.LENGTH_LONG).show();
        activity.postFinishCall();
    }

    final VideoCallFrameActivity activity;
}
