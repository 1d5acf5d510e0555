package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;

/**
 * Cancel in the presence note dialog closes it and leaves the note as it was.
 */
final class StatusCancelListener implements DialogInterface.OnClickListener {

    StatusCancelListener(ImsStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    final ImsStatusFragment fragment;
}
