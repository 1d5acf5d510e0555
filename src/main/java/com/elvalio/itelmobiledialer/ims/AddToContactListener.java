/*
 * Holds one group member's number and, on a tap, starts the system contact editor through the
 * adapter's owner, which supplies the context to launch from.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Opens the phone's new-contact screen with the member's number filled in.
 */
final class AddToContactListener implements View.OnClickListener {

    AddToContactListener(GroupMembersAdapter adapter, String number) {
        this.adapter = adapter;
        this.number = number;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        // Only the phone field is filled in; the user types the name.
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        adapter.owner.startActivity(intent);
    }

    final GroupMembersAdapter adapter;
    final String number;
}
