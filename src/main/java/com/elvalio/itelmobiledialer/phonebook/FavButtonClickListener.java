package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactLookup;

/**
 * Stars the shown contact or takes its star away, and shows the new state.
 */
final class FavButtonClickListener implements View.OnClickListener {

    FavButtonClickListener(ShowDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        ContactLookup.toggleFavourite(fragment.getActivity(), fragment.contactId);
        fragment.updateFavouriteButton();
    }

    final ShowDetailsFragment fragment;
}
