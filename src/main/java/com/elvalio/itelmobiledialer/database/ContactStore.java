package com.elvalio.itelmobiledialer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * The app's own store: what the dialer engine and the screens keep between runs.
 */
public final class ContactStore extends SQLiteOpenHelper {

    /** Cursors over the transfer log are told of its changes through this uri. */
    public static final Uri TRANSFER_LOG_URI = Uri.parse("content://com.elvalio.itelmobiledialer.database/transferlog");

    /** A transfer's status: 1 success, 0 failure, 2 pending. */
    public static final int TRANSFER_PENDING = 2;

    /** Cursors over the presence rows are told of their changes through this uri. */
    public static final Uri PRESENCE_URI = Uri.parse("content://com.elvalio.itelmobiledialer.database/presence");

    private static ContactStore instance;

    public static synchronized ContactStore getInstance(Context context) {
        if (instance == null)
            instance = new ContactStore(context.getApplicationContext());
        return instance;
    }

    private ContactStore(Context context) {
        super(context, "mobiledialer.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE transferlog (_id INTEGER PRIMARY KEY, transactionid INTEGER UNIQUE, number TEXT,"
                + " amount TEXT, status INTEGER, date INTEGER)");
        db.execSQL("CREATE TABLE presence (_id INTEGER PRIMARY KEY, number TEXT UNIQUE, presencestate INTEGER,"
                + " presencenote TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The transfer log, newest first; the cursor follows the log's changes. */
    public Cursor getTransferLog() {
        Cursor cursor = getReadableDatabase().query("transferlog", null, null, null, null, null, "date DESC");
        cursor.setNotificationUri(context.getContentResolver(), TRANSFER_LOG_URI);
        return cursor;
    }

    /** Adds a transfer, or changes the one with the same transaction id. */
    public void putTransfer(long transactionId, String number, String amount, int status, long date) {
        ContentValues values = new ContentValues();
        values.put("transactionid", transactionId);
        values.put("number", number);
        values.put("amount", amount);
        values.put("status", status);
        values.put("date", date);
        getWritableDatabase().insertWithOnConflict("transferlog", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        context.getContentResolver().notifyChange(TRANSFER_LOG_URI, null);
    }

    public String[] getPendingTransactionIds() {
        Cursor cursor = getReadableDatabase().query("transferlog", new String[] { "transactionid" }, "status = ?",
                new String[] { String.valueOf(TRANSFER_PENDING) }, null, null, null);
        try {
            String[] ids = new String[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++)
                ids[i] = cursor.getString(0);
            return ids;
        } finally {
            cursor.close();
        }
    }

    /** The presence rows: the app's subscribed numbers (digits only); the cursor follows their changes. */
    public Cursor getPresence() {
        Cursor cursor = getReadableDatabase().query("presence", null, null, null, null, null, "number");
        cursor.setNotificationUri(context.getContentResolver(), PRESENCE_URI);
        return cursor;
    }

    /** Whether one of the phone book contact's numbers is a subscribed number: the contact uses the app. */
    public boolean isAppUser(String lookupKey) {
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER },
                Phone.LOOKUP_KEY + " = ?", new String[] { lookupKey }, null);
        try {
            while (cursor.moveToNext())
                if (DatabaseUtils.queryNumEntries(getReadableDatabase(), "presence", "number = ?",
                        new String[] { cursor.getString(0).replaceAll("\\D", "") }) > 0)
                    return true;
            return false;
        } finally {
            cursor.close();
        }
    }

    private final Context context;
}
