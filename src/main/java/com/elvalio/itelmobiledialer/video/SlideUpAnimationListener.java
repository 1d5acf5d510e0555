/*
 * Restarts the activity's hide timer when the buttons' slide-in animation ends, so the shown
 * controls hide again after the delay.
 */
package com.elvalio.itelmobiledialer.video;

import android.view.animation.Animation;

/**
 * When the buttons have slid in, the controls are hidden again 5 s later.
 */
final class SlideUpAnimationListener implements Animation.AnimationListener {

    SlideUpAnimationListener(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Any other animation ending here is ignored, so the timer restarts once per slide-in, not
        // once per animation.
        if (animation == activity.slideUpButtons)
            activity.restartHideTimer(activity.hideTimer, activity.hideTask);
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    final VideoCallFrameActivity activity;
}
