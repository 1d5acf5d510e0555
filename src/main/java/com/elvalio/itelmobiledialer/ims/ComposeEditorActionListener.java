/*
 * Routes the compose field's send key to SendMessageActivity's send of the typed text, and lets
 * any other action through.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's send key sends the typed text.
 */
final class ComposeEditorActionListener implements TextView.OnEditorActionListener {

    ComposeEditorActionListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false lets the field handle other actions, such as next or done, in the usual
        // way.
        if (actionId != EditorInfo.IME_ACTION_SEND) {
            return false;
        }
        SendMessageActivity.sendTypedMessage(activity);
        return true;
    }

    final SendMessageActivity activity;
}
