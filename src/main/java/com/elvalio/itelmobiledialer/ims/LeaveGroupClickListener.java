package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Asks the dialer to take the user out of this group, and closes the chat.
 */
final class LeaveGroupClickListener implements View.OnClickListener {

    LeaveGroupClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SendMessageActivity.sendDialerCommand(activity, "leavegroup", SendMessageActivity.groupId);
        activity.finish();
    }

    final SendMessageActivity activity;
}
