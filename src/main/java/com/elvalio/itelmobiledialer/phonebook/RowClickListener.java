package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

/**
 * Shows the details (name, _id) of a row's contact, and checks the row (seen where the list is single
 * choice, next to a details pane).
 */
final class RowClickListener implements View.OnClickListener {

    RowClickListener(FavoriteAdapter adapter, String name, long id, int position) {
        this(adapter.owner.listener, adapter.owner.favoriteList, name, id, position);
    }

    RowClickListener(ContactsAdapter adapter, String name, long id, int position) {
        this(adapter.fragment.contactSelectedListener, adapter.fragment.contactList, name, id, position);
    }

    private RowClickListener(ContactSelectionListener listener, ListView list, String name, long id, int position) {
        this.listener = listener;
        this.list = list;
        this.position = position;
        contact.putString("name", name);
        contact.putLong("_id", id);
    }

    @Override
    public final void onClick(View v) {
        list.setItemChecked(position, true);
        listener.showDetails(contact);
    }

    final ContactSelectionListener listener;
    final ListView list;
    final int position;
    final Bundle contact = new Bundle();
}
