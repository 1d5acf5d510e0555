package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;

/**
 * Looks numbers and contacts up in the phone's contacts.
 */
public final class ContactLookup {

    private ContactLookup() {
    }

    /** The display name of the contact with this number, or null. */
    public static String getContactName(Context context, String number) {
        return lookup(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
    }

    /** The photo of the contact with this number, or null. */
    public static Uri getContactPhotoUri(Context context, String number) {
        String photo = lookup(context, number, ContactsContract.PhoneLookup.PHOTO_URI);
        return photo == null ? null : Uri.parse(photo);
    }

    /** The stored photo of the contact with this number, or null. */
    public static Bitmap getContactPhoto(Context context, String number) {
        String id = lookup(context, number, ContactsContract.PhoneLookup._ID);
        if (id == null)
            return null;
        InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id)));
        return photo == null ? null : BitmapFactory.decodeStream(photo);
    }

    private static String lookup(Context context, String number, String column) {
        if (number == null || number.length() == 0)
            return null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
        if (cursor == null)
            return null;
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
