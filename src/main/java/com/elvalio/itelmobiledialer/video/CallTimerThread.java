package com.elvalio.itelmobiledialer.video;

import android.os.SystemClock;
import android.widget.TextView;

import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

/**
 * The call timer: from start until cancel it shows the call's length as mm:ss in timertview,
 * once a second on the activity's main thread.
 */
final class CallTimerThread implements Runnable {

    CallTimerThread(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    final void start() {
        startTime = SystemClock.elapsedRealtime();
        activity.mainHandler.post(this);
    }

    final void cancel() {
        activity.mainHandler.removeCallbacks(this);
    }

    @Override
    public final void run() {
        long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
        ((TextView) activity.findViewById(R.id.timertview))
                .setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
        activity.mainHandler.postDelayed(this, 1000);
    }

    private long startTime;
    final VideoCallFrameActivity activity;
}
