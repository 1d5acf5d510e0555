/*
 * CursorLoader that swaps the default content query for the contact store's presence cursor.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.ContactStore;

/**
 * Loads the presence rows (_id, number, presencestate, presencenote), and loads them again when they change.
 */
final class ContactsLoader extends CursorLoader {

    ContactsLoader(ContactsFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
        // One force-load observer is made per loader and reused for every cursor that
        // loadInBackground returns.
        observer = new ForceLoadContentObserver();
    }

    @Override
    public final Cursor loadInBackground() {
        Cursor cursor = ContactStore.getInstance(getContext()).getPresence();
        // Registering the observer on each new cursor is what turns a change in the presence data
        // into another background load.
        cursor.registerContentObserver(observer);
        return cursor;
    }

    final ContactsFragment fragment;
    private final ForceLoadContentObserver observer;
}
