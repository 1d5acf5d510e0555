package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

/**
 * Asks the dialer to remove the member from the group, and closes the members dialog; the dialer
 * reports the changed members on the message intent.
 */
final class RemoveMemberListener implements View.OnClickListener {

    RemoveMemberListener(GroupMembersAdapter adapter, String number) {
        this.adapter = adapter;
        this.number = number;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("removegroupmember", new String[] { SendMessageActivity.groupId, number });
        LocalBroadcastManager.getInstance(adapter.owner.getActivity()).sendBroadcast(intent);
        adapter.owner.dismiss();
    }

    final GroupMembersAdapter adapter;
    final String number;
}
