/*
 * Looks up the picked contact's phone rows by the ID in the URI's last path segment. It returns
 * the display name once, then each number in row order, through a lazily created shared instance.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.LinkedList;
import java.util.List;

/**
 * Reads the contact that the phone's contact picker returned.
 */
public final class ContactPicker {

    private static ContactPicker instance;

    public static synchronized ContactPicker getInstance() {
        if (instance == null) {
            instance = new ContactPicker();
        }
        return instance;
    }

    /** The contact's name followed by its numbers; empty when it has no number. */
    public List<String> getPhoneNumbers(Context context, Uri contactUri) {
        List<String> entries = new LinkedList<String>();
        // The contact ID is passed as a selection argument, and each returned row carries a name
        // and one number.
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME, Phone.NUMBER },
                Phone.CONTACT_ID + " = ?", new String[] { contactUri.getLastPathSegment() }, null);
        // A null cursor gives an empty list, the same as a contact without numbers.
        if (cursor == null) {
            return entries;
        }
        try {
            while (cursor.moveToNext()) {
                // Only the first row's name is kept, so two rows give [name, number1, number2].
                if (entries.isEmpty()) {
                    entries.add(cursor.getString(0));
                }
                entries.add(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return entries;
    }
}
