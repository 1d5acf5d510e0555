package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.util.ContactLookup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Shows images off the main thread, scaled down to about size pixels: a key that is a file's path
 * shows that picture, any other key is a number and shows its contact's photo. With addImageCache,
 * loaded images stay in memory, and flushCache writes them to the cache folder for later runs.
 */
public final class ImageLoader {

    private final Context context;
    private final int size;
    private Bitmap loadingImage;
    private LruCache memoryCache;
    private File diskCacheDir;
    private final Set notOnDisk = new HashSet();
    private final Object pauseLock = new Object();
    private boolean paused;
    private boolean exitTasksEarly;

    public ImageLoader(Context context, int size) {
        this.context = context.getApplicationContext();
        this.size = size;
    }

    /** Shown until the image is loaded, and kept when there is none. */
    public void setLoadingImage(Bitmap bitmap) {
        loadingImage = bitmap;
    }

    /** The memory cache holds as many images of size x size pixels as fit in config's kilobytes. */
    public void addImageCache(FragmentManager fragmentManager, ImageCacheConfig config) {
        RetainedCacheFragment holder = (RetainedCacheFragment) fragmentManager.findFragmentByTag("imagecache");
        if (holder == null) {
            holder = new RetainedCacheFragment();
            fragmentManager.beginTransaction().add(holder, "imagecache").commitAllowingStateLoss();
        }
        if (holder.memoryCache == null) {
            holder.memoryCache = new LruCache(Math.max(1, config.memoryCacheSize / Math.max(1, size * size * 4 / 1024)));
        }
        memoryCache = holder.memoryCache;
        diskCacheDir = config.diskCacheDir;
    }

    public void initialize() {
        if (diskCacheDir != null) {
            diskCacheDir.mkdirs();
        }
    }

    /** refresh: the image changed, so the caches are passed over. */
    public void loadImage(String key, ImageView view, boolean refresh) {
        Bitmap cached = refresh || memoryCache == null ? null : (Bitmap) memoryCache.get(key);
        view.setTag(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageBitmap(loadingImage);
        new ImageLoadTask(this, view, key, refresh).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Runs in the background; null when the key has no image or the work should stop. */
    final Bitmap load(String key, boolean refresh) {
        synchronized (pauseLock) {
            while (paused && !exitTasksEarly) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
        if (exitTasksEarly) {
            return null;
        }
        File cached = cacheFile(key);
        Bitmap bitmap = null;
        if (!refresh && cached != null && cached.exists()) {
            bitmap = BitmapFactory.decodeFile(cached.getPath());
        } else if (key.startsWith("/")) {
            bitmap = decodeFile(key);
        } else {
            bitmap = decodePhoto(ContactLookup.getContactPhotoUri(context, key));
        }
        if (bitmap != null && memoryCache != null) {
            memoryCache.put(key, bitmap);
            synchronized (notOnDisk) {
                notOnDisk.add(key);
            }
        }
        return bitmap;
    }

    private File cacheFile(String key) {
        return diskCacheDir == null ? null : new File(diskCacheDir, Integer.toHexString(key.hashCode()));
    }

    private Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / size);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private Bitmap decodePhoto(Uri photo) {
        if (photo == null) {
            return null;
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(photo);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** While paused (a fling), loads wait. */
    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            paused = pause;
            pauseLock.notifyAll();
        }
    }

    /** While set (the screen is away), loads end without an image. */
    public void setExitTasksEarly(boolean exit) {
        synchronized (pauseLock) {
            exitTasksEarly = exit;
            pauseLock.notifyAll();
        }
    }

    /** Writes the images loaded since the last flush to the cache folder. */
    public void flushCache() {
        synchronized (notOnDisk) {
            for (Object key : notOnDisk) {
                Bitmap bitmap = (Bitmap) memoryCache.get(key);
                File file = cacheFile((String) key);
                if (bitmap == null || file == null) {
                    continue;
                }
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    file.delete();
                }
            }
            notOnDisk.clear();
        }
    }

    /** Flushes, and keeps no more images on disk. */
    public void closeCache() {
        flushCache();
        diskCacheDir = null;
    }
}
