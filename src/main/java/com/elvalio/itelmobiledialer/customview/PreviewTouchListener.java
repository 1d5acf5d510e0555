package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/**
 * Drags the camera preview around inside the screen's layout. Each touch also goes to the
 * activity's gestures, so taps on the preview act as on the rest of the screen; a move shorter
 * than the touch slop leaves the preview where it is.
 */
public final class PreviewTouchListener implements View.OnTouchListener {

    public PreviewTouchListener(Context context, VideoCallFrameActivity activity, View preview,
            RelativeLayout layout) {
        this.activity = activity;
        this.preview = preview;
        this.layout = layout;
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        activity.onTouchEvent(event);
        float x = event.getRawX();
        float y = event.getRawY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
            startX = preview.getX();
            startY = preview.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dragging |= Math.abs(x - downX) > slop || Math.abs(y - downY) > slop;
            if (dragging) {
                preview.setX(Math.max(0, Math.min(startX + x - downX, layout.getWidth() - preview.getWidth())));
                preview.setY(Math.max(0, Math.min(startY + y - downY, layout.getHeight() - preview.getHeight())));
            }
        }
        return true;
    }

    private float downX, downY, startX, startY;
    private boolean dragging;
    private final int slop;
    final VideoCallFrameActivity activity;
    final View preview;
    final RelativeLayout layout;
}
