/*
 * Hands every tap to SendMessageActivity.toggleOptions, so one button both opens and closes the
 * chat's options.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Shows or hides the chat's options.
 */
final class MenuClickListener implements View.OnClickListener {

    MenuClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.toggleOptions();
    }

    final SendMessageActivity activity;
}
