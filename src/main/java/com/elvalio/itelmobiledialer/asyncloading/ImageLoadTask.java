package com.elvalio.itelmobiledialer.asyncloading;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Loads one image off the main thread and shows it, unless the view shows another key by then (a
 * recycled row).
 */
final class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

    ImageLoadTask(ImageLoader loader, ImageView view, String key, boolean refresh) {
        this.loader = loader;
        this.view = view;
        this.key = key;
        this.refresh = refresh;
    }

    @Override
    protected final Bitmap doInBackground(Void... params) {
        return loader.load(key, refresh);
    }

    @Override
    protected final void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && key.equals(view.getTag())) {
            view.setImageBitmap(bitmap);
        }
    }

    final ImageLoader loader;
    final ImageView view;
    final String key;
    final boolean refresh;
}
