/*
 * Hides the controls once the hiding slide ends. The buttons and the duration bar are both made
 * invisible whenever any animation this listener is attached to ends.
 */
package com.elvalio.itelmobiledialer.video;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the hiding slides end, the buttons and the duration bar are left invisible.
 */
final class SlideDownAnimationListener implements Animation.AnimationListener {

    SlideDownAnimationListener(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // INVISIBLE keeps both views' space in the layout, so the screen does not reflow while
        // they are hidden.
        activity.buttonsLayout.setVisibility(View.INVISIBLE);
        activity.durationLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    final VideoCallFrameActivity activity;
}
