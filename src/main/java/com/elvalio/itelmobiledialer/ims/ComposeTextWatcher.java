package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * With file transfer, the send button shows only while there is text; with an empty box the sound
 * recorder's button takes its place.
 */
final class ComposeTextWatcher implements TextWatcher {

    ComposeTextWatcher(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable text) {
        boolean empty = text.length() == 0;
        activity.sendButton.setVisibility(empty ? View.GONE : View.VISIBLE);
        activity.soundButton.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    final SendMessageActivity activity;
}
