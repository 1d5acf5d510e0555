package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The contact's numbers. Selecting one keeps it for the options, shows the call/SMS/IM options and
 * makes the list unclickable until they are closed.
 */
final class PhoneNumberAdapter extends ArrayAdapter implements View.OnClickListener {

    @SuppressWarnings("unchecked")
    PhoneNumberAdapter(ShowDetailsActivity activity, Context context, ArrayList numbers) {
        super(context, android.R.layout.simple_list_item_1, numbers);
        this.activity = activity;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setOnClickListener(this);
        return row;
    }

    @Override
    public final void onClick(View row) {
        activity.phoneNumber = ((TextView) row).getText().toString();
        activity.optionsLayout.setVisibility(View.VISIBLE);
        activity.phoneNumberList.setClickable(false);
    }

    final ShowDetailsActivity activity;
}
