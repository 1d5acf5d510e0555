package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * OK in the presence note dialog: the typed note becomes the status text, and is stored and posted.
 */
final class StatusOkListener implements DialogInterface.OnClickListener {

    StatusOkListener(ImsStatusFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.statusText.setText(editText.getText().toString());
        fragment.postStatus();
    }

    final ImsStatusFragment fragment;
    final EditText editText;
}
