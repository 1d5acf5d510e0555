package com.elvalio.itelmobiledialer.ims;

import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

import java.io.IOException;

/**
 * Uploads the owner's new picture off the main thread, then shows it, or says that the upload failed.
 */
final class ProfilePictureUploadTask extends AsyncTask<Void, Void, Boolean> {

    ProfilePictureUploadTask(ProfilePictureHelper helper, ImageView view, String url, String credentials, String path) {
        this.helper = helper;
        this.view = view;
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
            view.setImageBitmap(ProfilePictureHelper.decodeBitmap(
                    ProfilePictureHelper.getProfilePictureFile(helper.context, null).getPath(), view.getHeight(), view.getWidth()));
        }
        Toast.makeText(helper.context, uploaded ? R.string.profile_picture_uploaded : R.string.profile_picture_failed,
                Toast.LENGTH_SHORT).show();
    }

    final ProfilePictureHelper helper;
    final ImageView view;
    final String url;
    final String credentials;
    final String path;
}
