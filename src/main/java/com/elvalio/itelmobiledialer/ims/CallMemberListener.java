/*
 * Holds one member's number and, on a tap, hands it with the startcall command to
 * SendMessageActivity's dialer command sender.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Asks the dialer to call the member.
 */
final class CallMemberListener implements View.OnClickListener {

    CallMemberListener(GroupMembersAdapter adapter, String number) {
        this.adapter = adapter;
        this.number = number;
    }

    @Override
    public final void onClick(View v) {
        // The owner's activity must be a SendMessageActivity, or the cast throws.
        SendMessageActivity.sendDialerCommand((SendMessageActivity) adapter.owner.getActivity(), "startcall", number);
    }

    final GroupMembersAdapter adapter;
    final String number;
}
