/*
 * List fragment that binds the store's presence cursor to two-line rows, with the number above and
 * the presence note below. The cursor is queried once, with no loader and no observer flag, so the
 * list does not refresh on its own. It is closed when the view is destroyed.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SimpleCursorAdapter;

import com.elvalio.itelmobiledialer.database.ContactStore;

/**
 * The app's subscribed numbers (the presence rows), each with its presence note.
 */
public final class SubscribedNumbersFragment extends ListFragment {

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2,
                ContactStore.getInstance(getActivity()).getPresence(), new String[] { "number", "presencenote" },
                new int[] { android.R.id.text1, android.R.id.text2 }, 0));
    }

    /**
     * Closing here pairs with the query in onActivityCreated. A view created later gets a fresh
     * cursor there.
     */
    @Override
    public final void onDestroyView() {
        ((SimpleCursorAdapter) getListAdapter()).getCursor().close();
        super.onDestroyView();
    }
}
