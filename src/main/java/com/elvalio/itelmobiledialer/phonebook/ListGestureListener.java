package com.elvalio.itelmobiledialer.phonebook;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A drag on the contact list itself hides the side index's section title.
 */
final class ListGestureListener extends GestureDetector.SimpleOnGestureListener {

    ListGestureListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        fragment.scrollText.setVisibility(View.INVISIBLE);
        return false;
    }

    final ContactsFragment fragment;
}
