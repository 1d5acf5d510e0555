/*
 * Restyles the call screen when the dial-pad drawer opens. It swaps the handle to its close icon
 * and shows the keypad button as pressed, matching what onClick does when it opens the drawer.
 */
package com.elvalio.itelmobiledialer.video;

import com.elvalio.itelmobiledialer.customview.OnDrawerOpenListener;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

final class DialpadListener implements OnDrawerOpenListener {
    final VideoCallFrameActivity activity;

    DialpadListener(VideoCallFrameActivity videoCallFrameActivity) {
        activity = videoCallFrameActivity;
    }

    @Override
    public final void onDrawerOpened() {
        activity.drawerHandle
                .setImageResource(R.drawable.ic_callframe_dtmfpad_close);
        activity.keypadButton
                .setBackgroundResource(R.drawable.btn_rec_pressed);
    }
}
