package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * A tap on the row ticks or unticks its box.
 */
final class ContactRowClickListener implements View.OnClickListener {

    ContactRowClickListener(ImsContactSelectionAdapter adapter, ContactRowHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        holder.checkBox.toggle();
    }

    final ImsContactSelectionAdapter adapter;
    final ContactRowHolder holder;
}
