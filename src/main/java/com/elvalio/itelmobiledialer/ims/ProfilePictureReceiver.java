package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * "uploadComplete": the picture server has the owner's new picture, kept in the owner's picture file,
 * so the status page shows it.
 */
final class ProfilePictureReceiver extends BroadcastReceiver {

    ProfilePictureReceiver(ImsStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        fragment.ownerImage.setImageBitmap(ProfilePictureHelper.decodeBitmap(
                ProfilePictureHelper.getProfilePictureFile(context, null).getPath(),
                fragment.ownerImage.getHeight(), fragment.ownerImage.getWidth()));
    }

    final ImsStatusFragment fragment;
}
