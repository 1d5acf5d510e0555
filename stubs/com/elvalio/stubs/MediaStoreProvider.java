package com.elvalio.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the phone's media provider (MediaStore.AUTHORITY) under Robolectric. It keeps the
 * files it is told of: those that a camera app saves (addFile) and those that Android scans when a
 * file: uri leaves the app (the "scan_file" call); each gets a content uri, and a query of that
 * uri answers the file's path in the _data column.
 */
public final class MediaStoreProvider extends ContentProvider {

    public synchronized Uri addFile(String path) {
        files.add(path);
        return ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), files.size());
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!method.equals("scan_file"))
            throw new UnsupportedOperationException(method);
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, addFile(arg));
        return out;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
        long id = ContentUris.parseId(uri);
        if (id >= 1 && id <= files.size())
            cursor.addRow(new Object[] { files.get((int) id - 1) });
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    private final List<String> files = new ArrayList<String>();
}
