/*
 * Holds contacts and their numbers in an in-memory SQLite database that onCreate builds, so
 * addContact needs onCreate to have run first. Three views supply the columns that each uri reads.
 * addContact and update notify the authority uri, which every returned cursor watches.
 */
package com.elvalio.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stands for the phone's contacts provider (ContactsContract.AUTHORITY), which Robolectric lacks; tests register it
 * with Robolectric.setupContentProvider and put contacts in with addContact. Over in-memory SQLite it answers the
 * contacts, contacts/filter/TEXT, contacts/lookup/KEY, contacts/ID/photo, data/phones and phone_lookup/NUMBER
 * queries and starred updates; photo_uri is a file holding the photo.
 */
public final class PhoneContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1, FILTER = 2, LOOKUP = 3, PHOTO = 4, PHONES = 5, PHONE_LOOKUP = 6;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String authority = ContactsContract.AUTHORITY;
        URIS.addURI(authority, "contacts", CONTACTS);
        URIS.addURI(authority, "contacts/filter/*", FILTER);
        URIS.addURI(authority, "contacts/lookup/*", LOOKUP);
        URIS.addURI(authority, "contacts/#/photo", PHOTO);
        URIS.addURI(authority, "data/phones", PHONES);
        URIS.addURI(authority, "phone_lookup/*", PHONE_LOOKUP);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, starred INTEGER, photo BLOB,"
                + " photo_uri TEXT)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, digits TEXT)");
        db.execSQL("CREATE VIEW contacts_view AS SELECT _id, display_name, starred, 'key' || _id AS lookup, photo_uri,"
                + " CASE WHEN photo IS NULL THEN NULL ELSE _id END AS photo_id,"
                + " EXISTS (SELECT 1 FROM phones WHERE contact_id = contacts._id) AS has_phone_number FROM contacts");
        db.execSQL("CREATE VIEW phones_view AS SELECT phones._id AS _id, contact_id, data1, data1 AS number, digits,"
                + " display_name, lookup, photo_uri FROM phones JOIN contacts_view c ON contact_id = c._id");
        db.execSQL("CREATE VIEW phone_lookup_view AS SELECT contact_id AS _id, number, digits, display_name, lookup,"
                + " photo_uri FROM phones_view");
        return true;
    }

    /** Puts a contact in with its numbers; photo is an image file's bytes, or null. Returns its id. */
    public long addContact(String name, boolean starred, byte[] photo, String... numbers) throws IOException {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("starred", starred ? 1 : 0);
        values.put("photo", photo);
        if (photo != null) {
            File file = File.createTempFile("contact", null, getContext().getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            out.write(photo);
            out.close();
            values.put("photo_uri", Uri.fromFile(file).toString());
        }
        long id = db.insert("contacts", null, values);
        for (String number : numbers) {
            values.clear();
            values.put("contact_id", id);
            values.put("data1", number);
            values.put("digits", number.replaceAll("\\D", ""));
            db.insert("phones", null, values);
        }
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        return id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = "contacts_view";
        String where = null;
        String[] whereArgs = {};
        String last = uri.getLastPathSegment();
        switch (URIS.match(uri)) {
        case CONTACTS:
            break;
        case FILTER:
            where = "display_name LIKE ? || '%' OR display_name LIKE '% ' || ? || '%'";
            whereArgs = new String[] { last, last };
            break;
        case LOOKUP:
            where = "lookup = ?";
            whereArgs = new String[] { last };
            break;
        case PHOTO:
            table = "contacts";
            projection = new String[] { "photo AS " + ContactsContract.Contacts.Photo.PHOTO };
            where = "photo NOT NULL AND _id = ?";
            whereArgs = new String[] { uri.getPathSegments().get(1) };
            break;
        case PHONES:
            table = "phones_view";
            break;
        case PHONE_LOOKUP:
            // Matches only a stored number whose digits all equal the looked-up digits. The real
            // phone_lookup compares numbers loosely, so it can also match a number written with or
            // without a country code.
            table = "phone_lookup_view";
            where = "digits = ?";
            whereArgs = new String[] { last.replaceAll("\\D", "") };
            break;
        default:
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        Cursor cursor = db.query(table, projection, DatabaseUtils.concatenateWhere(selection, where),
                DatabaseUtils.appendSelectionArgs(selectionArgs, whereArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (URIS.match(uri) != CONTACTS)
            throw new IllegalArgumentException("unknown uri " + uri);
        int count = db.update("contacts", values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("contacts are put in with addContact");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every uri, whereas the real contacts provider answers with MIME types for
        // its directory and item uris.
        return null;
    }
}
