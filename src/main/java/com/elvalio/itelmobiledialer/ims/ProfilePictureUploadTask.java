/*
 * The helper supplies both the network work and the context for the result. doInBackground runs
 * ProfilePictureHelper.upload off the main thread. onPostExecute then broadcasts "uploadComplete"
 * locally, which ProfilePictureReceiver answers by redrawing the owner picture, and shows a short
 * toast either way.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

import java.io.IOException;

/**
 * Uploads the owner's new picture off the main thread, then announces it on "uploadComplete", or says
 * that the upload failed.
 */
final class ProfilePictureUploadTask extends AsyncTask<Void, Void, Boolean> {

    ProfilePictureUploadTask(ProfilePictureHelper helper, String url, String credentials, String path) {
        this.helper = helper;
        this.url = url;
        this.credentials = credentials;
        this.path = path;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        try {
            return helper.upload(url, credentials, path);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected final void onPostExecute(Boolean uploaded) {
        if (uploaded) {
            // Sent only on success, so the status page redraws only when the owner's picture file
            // has been fetched back.
            LocalBroadcastManager.getInstance(helper.context).sendBroadcast(new Intent("uploadComplete"));
        }
        Toast.makeText(helper.context, uploaded ? R.string.profile_picture_uploaded : R.string.profile_picture_failed,
                Toast.LENGTH_SHORT).show();
    }

    final ProfilePictureHelper helper;
    final String url;
    final String credentials;
    final String path;
}
