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
        // Instant messaging, as the dialer engine stores it. messagetype: 0 sent, 1 received, 2 a notice
        // from the server; deliverystatus: 200 done, 404 failed, 1000 receiving, else sending; a file
        // message's content is "[file]:" and its path. presencestate: 1 online, 2 busy, 3 away, 4 offline.
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY, number TEXT, groupid TEXT, messagecontent TEXT,"
                + " messagetype INTEGER, date INTEGER, deliverystatus INTEGER, seen INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE imsgroups (_id INTEGER PRIMARY KEY, groupid TEXT UNIQUE, name TEXT,"
                + " removememberpermission INTEGER, sendmessagepermission INTEGER)");
        db.execSQL("CREATE TABLE groupmembers (_id INTEGER PRIMARY KEY, groupid TEXT, number TEXT)");
        db.execSQL("CREATE TABLE presence (_id INTEGER PRIMARY KEY, number TEXT UNIQUE, name TEXT,"
                + " presencestate INTEGER, presencenote TEXT)");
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
                        new String[] { formatNumber(cursor.getString(0)) }) > 0)
                    return true;
            return false;
        } finally {
            cursor.close();
        }
    }

    private final Context context;

    /** Cursors over the messages are told of their changes through this uri. */
    public static final Uri MESSAGES_URI = Uri.parse("content://com.elvalio.itelmobiledialer.database/messages");

    /** A number as the store keeps it: its digits only ("+880 (17) 11-22" is "880171122"). */
    public String formatNumber(String number) {
        return number == null ? null : number.replaceAll("\\D", "");
    }

    /** The newest messages of a group (groupId set) or of a one-to-one chat, at most limit, oldest first. */
    public Cursor getMessages(String number, String groupId, int limit) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM (SELECT * FROM messages WHERE "
                + conversation(groupId) + " ORDER BY date DESC, _id DESC LIMIT ?) ORDER BY date, _id",
                new String[] { key(number, groupId), String.valueOf(limit) });
        cursor.setNotificationUri(context.getContentResolver(), MESSAGES_URI);
        return cursor;
    }

    /** The chat's messages count as seen from now on. */
    public void markMessagesSeen(String number, String groupId) {
        ContentValues values = new ContentValues();
        values.put("seen", 1);
        if (getWritableDatabase().update("messages", values, "seen = 0 AND " + conversation(groupId),
                new String[] { key(number, groupId) }) > 0)
            context.getContentResolver().notifyChange(MESSAGES_URI, null);
    }

    public int getUnseenMessageCount(String number) {
        return intFor("SELECT COUNT(*) FROM messages WHERE seen = 0 AND " + conversation(null), number);
    }

    public void deleteMessage(long id) {
        getWritableDatabase().delete("messages", "_id = ?", new String[] { String.valueOf(id) });
        context.getContentResolver().notifyChange(MESSAGES_URI, null);
    }

    public String getGroupName(String groupId) {
        return stringFor("SELECT name FROM imsgroups WHERE groupid = ?", groupId);
    }

    public int getRemoveMemberPermission(String groupId) {
        return intFor("SELECT removememberpermission FROM imsgroups WHERE groupid = ?", groupId);
    }

    public int getSendMessagePermission(String groupId) {
        return intFor("SELECT sendmessagepermission FROM imsgroups WHERE groupid = ?", groupId);
    }

    public String[] getGroupMembers(String groupId) {
        Cursor cursor = getGroupMemberCursor(groupId);
        try {
            String[] numbers = new String[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++)
                numbers[i] = cursor.getString(cursor.getColumnIndex("number"));
            return numbers;
        } finally {
            cursor.close();
        }
    }

    /** A group's members with their presence: _id, number, name, presencestate, presencenote. */
    public Cursor getGroupMemberCursor(String groupId) {
        return getReadableDatabase().rawQuery("SELECT m._id, m.number, p.name, p.presencestate, p.presencenote"
                + " FROM groupmembers m LEFT JOIN presence p ON p.number = m.number WHERE m.groupid = ? ORDER BY m._id",
                new String[] { groupId });
    }

    /** The app's users with their presence, by name. */
    public Cursor getAppUsers() {
        return getReadableDatabase().rawQuery("SELECT * FROM presence ORDER BY name, number", null);
    }

    /** 1 online, 2 busy, 3 away, 4 offline; 0 for a number that is no app user (or none, on a group's screen). */
    public int getPresenceStatus(String number) {
        return intFor("SELECT presencestate FROM presence WHERE number = ?", String.valueOf(number));
    }

    /** 1 when the number can be reached now (online, busy or away), else 0. */
    public int getOnlineState(String number) {
        int state = getPresenceStatus(number);
        return state >= 1 && state <= 3 ? 1 : 0;
    }

    private static String conversation(String groupId) {
        return groupId != null ? "groupid = ?" : "number = ? AND groupid IS NULL";
    }

    private static String key(String number, String groupId) {
        return groupId != null ? groupId : String.valueOf(number);
    }

    private int intFor(String sql, String arg) {
        String value = stringFor(sql, arg);
        return value == null ? 0 : Integer.parseInt(value);
    }

    private String stringFor(String sql, String arg) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[] { arg });
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The last message of each conversation (a number's or a group's), newest first, at most limit. */
    public Cursor getConversations(int limit) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT *, MAX(date) FROM messages GROUP BY groupid,"
                + " CASE WHEN groupid IS NULL THEN number END ORDER BY date DESC LIMIT ?", new String[] { String.valueOf(limit) });
        cursor.setNotificationUri(context.getContentResolver(), MESSAGES_URI);
        return cursor;
    }

    public int getUnseenGroupMessageCount(String groupId) {
        return intFor("SELECT COUNT(*) FROM messages WHERE seen = 0 AND " + conversation(groupId), groupId);
    }

    /** Deletes the messages of a one-to-one chat (groupId null) or of a group. */
    public void deleteConversation(String number, String groupId) {
        getWritableDatabase().delete("messages", conversation(groupId), new String[] { key(number, groupId) });
        context.getContentResolver().notifyChange(MESSAGES_URI, null);
    }
}
