/*
 * Starts SendMessageActivity from the fragment that owns the adapter. The intent carries one
 * extra: the group id for a group row, or the peer's number for a one-to-one row.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/**
 * A tap on a chat history row opens that chat: the group's, or the number's.
 */
final class HistoryItemClickListener implements View.OnClickListener {

    HistoryItemClickListener(ImsHistoryAdapter adapter, long messageId, String groupId, String number) {
        this.adapter = adapter;
        this.messageId = messageId;
        this.groupId = groupId;
        this.number = number;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(adapter.fragment.getActivity(), SendMessageActivity.class);
        // A non-null group id takes precedence, so for groupId "g1" the intent holds only
        // "groupid" and no "number", even when a number was given.
        if (groupId != null) {
            intent.putExtra("groupid", groupId);
        } else {
            intent.putExtra("number", number);
        }
        adapter.fragment.startActivity(intent);
    }

    final ImsHistoryAdapter adapter;
    final long messageId;
    final String groupId;
    final String number;
}
