package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;

import java.io.File;

/**
 * Where and how much an ImageLoader caches: a folder of the app's cache, named by the screen, and a
 * memory cache of memoryCacheSize kilobytes.
 */
public final class ImageCacheConfig {

    final File diskCacheDir;
    public int memoryCacheSize = 4096;

    public ImageCacheConfig(Context context, String name) {
        diskCacheDir = new File(context.getCacheDir(), name);
    }
}
