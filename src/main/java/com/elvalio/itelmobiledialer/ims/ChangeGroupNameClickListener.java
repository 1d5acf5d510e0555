/*
 * Serves as both the button's and the dialog's listener: the button tap closes the options and
 * shows a dialog around a new text field with the current name, and OK reads that field back.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

/**
 * Asks for the group's new name, then renames the group.
 */
final class ChangeGroupNameClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

    ChangeGroupNameClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.toggleOptions();
        // A new field for each tap; the OK handler reads this field, so it is set before the
        // dialog shows.
        nameInput = new EditText(activity);
        nameInput.setText(activity.groupName);
        new AlertDialog.Builder(activity).setTitle(R.string.change_group_name).setView(nameInput)
                .setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, null).show();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String name = nameInput.getText().toString().trim();
        // Blank input changes nothing: "  " trims to "" and no rename is sent.
        if (name.length() > 0) {
            SendMessageActivity.renameGroup(activity, name);
        }
    }

    private EditText nameInput;
    final SendMessageActivity activity;
}
