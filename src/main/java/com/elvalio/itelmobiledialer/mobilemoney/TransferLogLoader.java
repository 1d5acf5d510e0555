/*
 * CursorLoader that queries ContactStore.getTransferLog on the loader's background thread instead
 * of a content provider. It watches the returned cursor so that a change triggers a reload.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.ContactStore;

/**
 * Loads the transfer log, and loads it again when the log changes.
 */
final class TransferLogLoader extends CursorLoader {

    TransferLogLoader(MoneyTransferReportFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public final Cursor loadInBackground() {
        Cursor cursor = ContactStore.getInstance(getContext()).getTransferLog();
        // A change notification on this cursor makes the observer force a new load.
        cursor.registerContentObserver(observer);
        // getCount runs the query now, off the main thread, so the cursor arrives filled.
        cursor.getCount();
        return cursor;
    }

    final MoneyTransferReportFragment fragment;
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
}
