package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import com.elvalio.itelmobiledialer.util.ContactLookup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Profile pictures: the owner's kept picture, contacts' pictures for the chat history, and the
 * upload of the owner's new picture to the picture server (PUT to base url/user name, with the
 * user's credentials), which then serves it back.
 */
final class ProfilePictureHelper {

    ProfilePictureHelper(Context context) {
        this.context = context;
    }

    /** Where the picture of the number (null: of the phone's owner) is kept. */
    static File getProfilePictureFile(Context context, String number) {
        return new File(context.getFilesDir(), "profile_" + (number == null ? "owner" : number) + ".jpg");
    }

    /** The picture in the file, sampled down to no less than height x width (0: not measured yet, full size). */
    static Bitmap decodeBitmap(String path, int height, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = height <= 0 || width <= 0 ? 1
                : Math.max(1, Math.min(options.outHeight / height, options.outWidth / width));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The phone book photo of the number, scaled to width x height; null when it has none. */
    static Bitmap getContactBitmap(Context context, String number, int width, int height) {
        Bitmap photo = ContactLookup.getContactPhoto(context, number);
        return photo == null ? null : Bitmap.createScaledBitmap(photo, width, height, true);
    }

    /** Uploads the picture file off the main thread; "uploadComplete" is sent once the server has it. */
    void uploadProfilePicture(String baseUrl, String username, String password, String path) {
        new ProfilePictureUploadTask(this, baseUrl + "/" + Uri.encode(username), username + ":" + password, path)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Puts the file to url as the user, then fetches it back into the owner's picture file; false when refused. */
    final boolean upload(String url, String credentials, String path) throws IOException {
        HttpURLConnection put = open(url, credentials);
        put.setDoOutput(true);
        put.setRequestMethod("PUT");
        copy(new FileInputStream(path), put.getOutputStream());
        if (put.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return false;
        }
        copy(open(url, credentials).getInputStream(), new FileOutputStream(getProfilePictureFile(context, null)));
        return true;
    }

    private static HttpURLConnection open(String url, String credentials) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Authorization",
                "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
        return connection;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    final Context context;
}
