package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.ContactStore;

/**
 * Loads the last message of each conversation, at most limit of them, and loads again when the
 * messages change.
 */
final class HistoryCursorLoader extends CursorLoader {

    HistoryCursorLoader(Context context, int limit) {
        super(context);
        this.limit = limit;
    }

    @Override
    public final Cursor loadInBackground() {
        Cursor cursor = ContactStore.getInstance(getContext()).getConversations(limit);
        cursor.registerContentObserver(observer);
        cursor.getCount();
        return cursor;
    }

    final int limit;
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
}
