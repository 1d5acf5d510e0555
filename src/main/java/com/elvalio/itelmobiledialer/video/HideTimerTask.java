package com.elvalio.itelmobiledialer.video;

import android.os.Looper;
import android.view.View;

import java.util.TimerTask;

/**
 * Hides the shown controls: the buttons slide down and the duration bar slides up. The timer runs
 * it on its own thread, so it posts itself to the main thread first.
 */
final class HideTimerTask extends TimerTask {

    HideTimerTask(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.mainHandler.post(this);
            return;
        }
        if (activity.buttonsLayout.getVisibility() == View.VISIBLE) {
            activity.buttonsLayout.startAnimation(activity.slideDownButtons);
            activity.durationLayout.startAnimation(activity.slideUpDuration);
        }
    }

    final VideoCallFrameActivity activity;
}
