/*
 * Click listener for the phone book fragment's add button that launches the system contacts app to
 * create a new contact.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.view.View;

/**
 * Opens the system's screen for a new contact.
 */
final class AddContactClickListener implements View.OnClickListener {

    AddContactClickListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // ACTION_INSERT on the contacts URI opens an empty new-contact editor, and no result comes
        // back here.
        fragment.startActivity(new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI));
    }

    final ContactsFragment fragment;
}
