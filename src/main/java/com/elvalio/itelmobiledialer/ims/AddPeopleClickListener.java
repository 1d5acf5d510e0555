package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/**
 * Picks people to add (request 1001): to this group, or to a new group with this chat's peer.
 */
final class AddPeopleClickListener implements View.OnClickListener {

    AddPeopleClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.toggleOptions();
        activity.startActivityForResult(new Intent(activity, IMSPeopleSelectionActivity.class), 1001);
    }

    final SendMessageActivity activity;
}
