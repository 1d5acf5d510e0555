package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.ContactStore;

/**
 * Loads the newest loadedCount pages (of messageLimit messages) of this peer's or this group's
 * messages, marks them seen, and loads again when the messages change.
 */
final class MessageCursorLoader extends CursorLoader {

    MessageCursorLoader(SendMessageActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final Cursor loadInBackground() {
        ContactStore store = ContactStore.getInstance(getContext());
        store.markMessagesSeen(SendMessageActivity.peerNumber, SendMessageActivity.groupId);
        Cursor cursor = store.getMessages(SendMessageActivity.peerNumber, SendMessageActivity.groupId,
                activity.loadedCount * activity.messageLimit);
        cursor.registerContentObserver(observer);
        cursor.getCount();
        return cursor;
    }

    final SendMessageActivity activity;
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
}
