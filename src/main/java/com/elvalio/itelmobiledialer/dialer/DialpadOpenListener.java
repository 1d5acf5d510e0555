package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.OnDrawerOpenListener;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

/**
 * Shows the close image on the dial pad's handle once the pad is open.
 */
final class DialpadOpenListener implements OnDrawerOpenListener {

    DialpadOpenListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDrawerOpened() {
        activity.dialpadHandle.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
    }

    final CallFrameGUIActivity activity;
}
