package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Once the list is ready (loaded or resumed), the next draw shows the side index only if there are contacts.
 */
final class MainWindowPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    MainWindowPreDrawListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreDraw() {
        if (ContactsFragment.listReady) {
            ContactsFragment.listReady = false;
            fragment.sideIndex.setVisibility(fragment.contactList.getCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
        return true;
    }

    final ContactsFragment fragment;
}
