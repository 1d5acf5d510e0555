package com.elvalio.itelmobiledialer.ims;

import android.widget.CompoundButton;

/**
 * Keeps the row's number in the adapter's selection while its box is ticked.
 */
final class ContactCheckListener implements CompoundButton.OnCheckedChangeListener {

    ContactCheckListener(ImsContactSelectionAdapter adapter, String number) {
        this.adapter = adapter;
        this.number = number;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        adapter.selectedNumbers.remove(number);
        if (checked) {
            adapter.selectedNumbers.add(number);
        }
    }

    final ImsContactSelectionAdapter adapter;
    final String number;
}
