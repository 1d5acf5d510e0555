/*
 * ArrayAdapter over number strings, shown with the platform's one-line text layout. Each row gets
 * this adapter as its own click listener, so taps reach onClick rather than the list's item click.
 * The chosen number goes into the fragment's phoneNumber field.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

import java.util.ArrayList;

/**
 * The shown contact's numbers. Selecting one keeps it for the options, shows the call/SMS/IM options
 * and makes the list unclickable until they are closed.
 */
final class DetailsAdapter extends ArrayAdapter implements View.OnClickListener {

    @SuppressWarnings("unchecked")
    DetailsAdapter(ShowDetailsFragment fragment, Context context, ArrayList numbers) {
        super(context, android.R.layout.simple_list_item_1, numbers);
        this.fragment = fragment;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The superclass builds or reuses the text row. The listener is set on every call,
        // replacing whatever a recycled row already had.
        View row = super.getView(position, convertView, parent);
        row.setOnClickListener(this);
        return row;
    }

    @Override
    public final void onClick(View row) {
        View details = fragment.getView();
        // The cast holds because a simple_list_item_1 row is a single TextView.
        fragment.phoneNumber = ((TextView) row).getText().toString();
        details.findViewById(R.id.show_options_layout).setVisibility(View.VISIBLE);
        details.findViewById(R.id.phoneno).setClickable(false);
    }

    final ShowDetailsFragment fragment;
}
