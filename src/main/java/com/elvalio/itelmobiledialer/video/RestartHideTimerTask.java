package com.elvalio.itelmobiledialer.video;

import java.util.TimerTask;

/**
 * Scheduled 5 s after a tap; hides the controls unless a later tap has come since, whose own task
 * hides them then.
 */
final class RestartHideTimerTask extends TimerTask {

    RestartHideTimerTask(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (System.currentTimeMillis() - activity.lastTapTime >= 5000L)
            new HideTimerTask(activity).run();
    }

    final VideoCallFrameActivity activity;
}
