package com.elvalio.itelmobiledialer.afilechooser;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns the uris that pickers return into file paths.
 */
public final class FilePathResolver {

    private FilePathResolver() {
    }

    /** A file: uri's path, or a content: uri's MediaStore DATA column; null when the provider has none. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** A path on this device, not a web address. */
    public static boolean isLocal(String path) {
        return !path.startsWith("http://") && !path.startsWith("https://");
    }
}
