package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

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
        return loadContactPhotoLegacy(context, Long.parseLong(id));
    }

    private static String lookup(Context context, String number, String column) {
        if (number == null || number.length() == 0)
            return null;
        return first(context, Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), column);
    }

    /** The photo of the phone's owner (the profile contact), or null. */
    public static Uri getOwnerPhotoUri(Context context) {
        String photo = first(context, ContactsContract.Profile.CONTENT_URI, ContactsContract.Profile.PHOTO_URI);
        return photo == null ? null : Uri.parse(photo);
    }

    private static String first(Context context, Uri uri, String column) {
        Cursor cursor = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
        if (cursor == null)
            return null;
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The numbers of the contact with this id. */
    public static ArrayList getPhoneNumbers(Context context, String contactId) {
        ArrayList numbers = new ArrayList();
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER },
                Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
        try {
            while (cursor.moveToNext())
                numbers.add(cursor.getString(0));
            return numbers;
        } finally {
            cursor.close();
        }
    }

    /** Whether the contact with this id is starred. */
    public static boolean isFavourite(Context context, String contactId) {
        return "1".equals(contactColumn(context, contactId, Contacts.STARRED));
    }

    /** Stars the contact with this id, or takes its star away. */
    public static void toggleFavourite(Context context, long contactId) {
        ContentValues values = new ContentValues();
        values.put(Contacts.STARRED, isFavourite(context, contactId + "") ? 0 : 1);
        context.getContentResolver().update(Contacts.CONTENT_URI, values, Contacts._ID + " = ?",
                new String[] { contactId + "" });
    }

    /** The photo of the contact with this id, the large one where there is one; or null. */
    public static Bitmap loadContactPhoto(Context context, long contactId) {
        return decode(Contacts.openContactPhotoInputStream(context.getContentResolver(),
                ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId), true));
    }

    /** The thumbnail photo of the contact with this id, or null. */
    public static Bitmap loadContactPhotoLegacy(Context context, long contactId) {
        return decode(Contacts.openContactPhotoInputStream(context.getContentResolver(),
                ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId)));
    }

    /** The photo of the contact with this id, or null when it has none. */
    public static Uri getPhotoUri(Context context, long contactId) {
        String photo = contactColumn(context, contactId + "", Contacts.PHOTO_URI);
        return photo == null ? null : Uri.parse(photo);
    }

    /** The thumbnail photo of the contact with this lookup key, or null. */
    public static Bitmap loadPhotoByLookupKey(Context context, String lookupKey) {
        Uri contact = Contacts.lookupContact(context.getContentResolver(),
                Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey));
        return contact == null ? null : loadContactPhotoLegacy(context, ContentUris.parseId(contact));
    }

    private static String contactColumn(Context context, String contactId, String column) {
        Cursor cursor = context.getContentResolver().query(Contacts.CONTENT_URI, new String[] { column },
                Contacts._ID + " = ?", new String[] { contactId }, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static Bitmap decode(InputStream stream) {
        try (InputStream in = stream) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
