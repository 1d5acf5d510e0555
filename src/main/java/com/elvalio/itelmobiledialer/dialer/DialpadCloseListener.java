package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.OnDrawerCloseListener;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

/**
 * Shows the open image on the dial pad's handle once the pad is closed.
 */
final class DialpadCloseListener implements OnDrawerCloseListener {

    DialpadCloseListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDrawerClosed() {
        activity.dialpadHandle.setImageResource(R.drawable.ic_callframe_dtmfpad_open);
    }

    final CallFrameGUIActivity activity;
}
