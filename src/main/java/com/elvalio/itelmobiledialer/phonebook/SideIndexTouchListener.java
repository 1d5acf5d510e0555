package com.elvalio.itelmobiledialer.phonebook;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the side index's touches to its gesture detector; lifting the finger hides the section title.
 */
final class SideIndexTouchListener implements View.OnTouchListener {

    SideIndexTouchListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP)
            fragment.scrollText.setVisibility(View.INVISIBLE);
        return fragment.gestureDetector.onTouchEvent(event);
    }

    final ContactsFragment fragment;
}
