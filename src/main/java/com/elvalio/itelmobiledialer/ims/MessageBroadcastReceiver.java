package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.database.ContactStore;

/**
 * The dialer's reports on com.elvalio.itelmobiledialer.messageintent. Extras: "registered" (boolean)
 * and "title" (String) for the title bar; "groupcreated" (the new group's id) lets this screen's new
 * group type; "groupmemberschanged" (a group id) reloads the participants; "newmessage" or
 * "changestatus" (a message stored or changed) reloads the conversation.
 */
final class MessageBroadcastReceiver extends BroadcastReceiver {

    MessageBroadcastReceiver(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("registered")) {
            activity.setPresenceIcon(intent.getBooleanExtra("registered", false));
        }
        if (intent.hasExtra("title")) {
            activity.updateTitle(intent.getStringExtra("title"));
        }
        String createdId = intent.getStringExtra("groupcreated");
        if (createdId != null && SendMessageActivity.isGroup && SendMessageActivity.groupId == null) {
            SendMessageActivity.groupId = createdId;
            activity.messageInput.setEnabled(true);
            activity.messageInput.setHint(null);
            SendMessageActivity.showMessageSendingLayout(activity);
        }
        String changedId = intent.getStringExtra("groupmemberschanged");
        if (changedId != null && changedId.equals(SendMessageActivity.groupId)) {
            activity.participants = ContactStore.getInstance(context).getGroupMembers(changedId);
            activity.refreshParticipants();
        }
        if (createdId != null || intent.hasExtra("newmessage") || intent.getBooleanExtra("changestatus", false)) {
            activity.getSupportLoaderManager().restartLoader(0, null, activity);
        }
    }

    final SendMessageActivity activity;
}
