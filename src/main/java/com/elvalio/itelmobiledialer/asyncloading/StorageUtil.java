package com.elvalio.itelmobiledialer.asyncloading;

import android.os.Build;

/**
 * What the device's storage offers.
 */
public final class StorageUtil {

    private StorageUtil() {
    }

    /** Environment.getExternalStoragePublicDirectory exists (Android 2.2 on). */
    public static boolean supportsPublicDirectories() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }
}
