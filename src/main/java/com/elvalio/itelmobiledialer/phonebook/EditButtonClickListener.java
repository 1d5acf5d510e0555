/*
 * Click listener that opens the system contact editor. The contact id is read from the fragment at
 * click time, so it follows whichever contact is shown then.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.view.View;

/**
 * Opens the system's editor on the shown contact.
 */
final class EditButtonClickListener implements View.OnClickListener {

    EditButtonClickListener(ShowDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Appending the id to Contacts.CONTENT_URI gives the single-contact URI that ACTION_EDIT
        // works on.
        fragment.startActivity(new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(Contacts.CONTENT_URI,
                fragment.contactId)));
    }

    final ShowDetailsFragment fragment;
}
