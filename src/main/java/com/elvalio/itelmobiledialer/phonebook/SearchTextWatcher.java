/*
 * TextWatcher on the search field in which only afterTextChanged acts. It restarts loader 0 with
 * the fragment as the callbacks, so the fragment builds the filtered query.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Loads the contacts again, filtered by the search text, whenever the text changes.
 */
final class SearchTextWatcher implements TextWatcher {

    SearchTextWatcher(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Each edit drops any load in progress and starts a new one. Since the args are null, the
        // filter must come from the fragment's own state.
        fragment.getLoaderManager().restartLoader(0, null, fragment);
    }

    final ContactsFragment fragment;
}
