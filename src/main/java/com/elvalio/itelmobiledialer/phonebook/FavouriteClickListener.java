package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactLookup;

/**
 * Stars the shown contact or takes its star away, and shows the new state.
 */
final class FavouriteClickListener implements View.OnClickListener {

    FavouriteClickListener(ShowDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ContactLookup.toggleFavourite(activity, activity.contactId);
        activity.updateFavouriteButton();
    }

    final ShowDetailsActivity activity;
}
