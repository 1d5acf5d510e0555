package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * The contact bar of a group opens the group members dialog. A group still being created has no id
 * and no members yet, and a one-to-one chat has no members dialog.
 */
final class ContactInfoClickListener implements View.OnClickListener {

    ContactInfoClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (SendMessageActivity.isGroup && SendMessageActivity.groupId != null) {
            SendMessageActivity.showGroupMembersDialog(activity, activity.participants);
        }
    }

    final SendMessageActivity activity;
}
