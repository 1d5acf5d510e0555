package com.elvalio.itelmobiledialer.asyncloading;

import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;

/**
 * Keeps a screen's image memory cache while the screen is made anew (a rotation).
 */
public final class RetainedCacheFragment extends Fragment {

    LruCache memoryCache;

    public RetainedCacheFragment() {
        setRetainInstance(true);
    }
}
