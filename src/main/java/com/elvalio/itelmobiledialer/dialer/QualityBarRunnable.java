package com.elvalio.itelmobiledialer.dialer;

/**
 * Posted once the quality bar is hidden for a rejected or ended call: closes the call screen.
 */
final class QualityBarRunnable implements Runnable {

    QualityBarRunnable(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.finish();
    }

    final CallFrameGUIActivity activity;
}
