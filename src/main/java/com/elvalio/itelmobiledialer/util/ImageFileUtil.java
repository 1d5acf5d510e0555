package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

import java.io.File;
import java.io.IOException;

/**
 * Helpers of the chat screens.
 */
public final class ImageFileUtil {

    private ImageFileUtil() {
    }

    /** The parts with the separator between them: join(";", {"a", "b"}) is "a;b". */
    public static String join(String separator, String[] parts) {
        return TextUtils.join(separator, parts);
    }

    /** How many messages a chat loads at a time (a page): the setting ims_message_limit. */
    public static int getMessageLimit(Context context) {
        return context.getResources().getInteger(R.integer.ims_message_limit);
    }

    /** A new empty file in the pictures folder, for the camera to write a photo to. */
    public static File createImageFile() throws IOException {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        return File.createTempFile("IMG_", ".jpg", folder);
    }
}
