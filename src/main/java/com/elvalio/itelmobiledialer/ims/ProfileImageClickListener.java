package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * The upload button offers the camera and the gallery for a new profile picture.
 */
final class ProfileImageClickListener implements View.OnClickListener {

    ProfileImageClickListener(ImsStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        ImsStatusFragment.pickProfileImage(fragment);
    }

    final ImsStatusFragment fragment;
}
