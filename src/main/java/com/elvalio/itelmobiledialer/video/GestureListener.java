package com.elvalio.itelmobiledialer.video;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A single tap shows the controls (or keeps them shown); a double tap switches the camera preview
 * between its medium and small sizes.
 */
final class GestureListener extends GestureDetector.SimpleOnGestureListener {

    GestureListener(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        activity.onSingleTap();
        return true;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        if (activity.sizeMode.equals("MEDIUM"))
            activity.setSmallPreview();
        else
            activity.setLargePreview();
        return true;
    }

    final VideoCallFrameActivity activity;
}
