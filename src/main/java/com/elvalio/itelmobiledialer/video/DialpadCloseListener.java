package com.elvalio.itelmobiledialer.video;

import com.elvalio.itelmobiledialer.customview.OnDrawerCloseListener;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

/**
 * Shows the closed state whenever the drawer closes: the handle's open image and a transparent
 * keypad button, as onClick sets when it closes the drawer.
 */
final class DialpadCloseListener implements OnDrawerCloseListener {

    DialpadCloseListener(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDrawerClosed() {
        activity.drawerHandle.setImageResource(R.drawable.ic_callframe_dtmfpad_open);
        activity.keypadButton.setBackgroundColor(
                activity.getResources().getColor(android.R.color.transparent));
    }

    final VideoCallFrameActivity activity;
}
