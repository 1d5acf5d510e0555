/*
 * Toggles the activity's options, then opens IMSPeopleSelectionActivity for the group in
 * SendMessageActivity.groupId. The picked people come back to SendMessageActivity's result
 * handling under request code 1002.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/**
 * Picks members of this group to remove (request 1002).
 */
final class RemovePeopleClickListener implements View.OnClickListener {

    RemovePeopleClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.toggleOptions();
        Intent intent = new Intent(activity, IMSPeopleSelectionActivity.class);
        // The key "groupid" must match what IMSPeopleSelectionActivity reads.
        intent.putExtra("groupid", SendMessageActivity.groupId);
        activity.startActivityForResult(intent, 1002);
    }

    final SendMessageActivity activity;
}
