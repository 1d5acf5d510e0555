package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

/**
 * Shows the details of a row's contact, and checks the row (seen where the list is single choice,
 * next to a details pane).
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
        this.name = name;
        this.id = id;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        list.setItemChecked(position, true);
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putLong("_id", id);
        listener.showDetails(bundle);
    }

    final ContactSelectionListener listener;
    final ListView list;
    final String name;
    final long id;
    final int position;
}
