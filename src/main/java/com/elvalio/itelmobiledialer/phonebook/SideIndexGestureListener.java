package com.elvalio.itelmobiledialer.phonebook;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Follows a finger down and along the side index: the list scrolls to the section under it.
 */
final class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {

    SideIndexGestureListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        ContactsFragment.startY = e.getY();
        fragment.scrollToSection();
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return onDown(e2);
    }

    final ContactsFragment fragment;
}
