package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The contact's numbers. Selecting one keeps it for the options, shows the call/SMS/IM options and
 * makes the list unclickable until they are closed.
 */
final class PhoneNumberAdapter extends ArrayAdapter implements AdapterView.OnItemClickListener {

    @SuppressWarnings("unchecked")
    PhoneNumberAdapter(ShowDetailsActivity activity, Context context, ArrayList numbers) {
        super(context, android.R.layout.simple_list_item_1, numbers);
        this.activity = activity;
        activity.phoneNumberList.setOnItemClickListener(this);
    }

    @Override
    public final void onItemClick(AdapterView<?> list, View row, int position, long id) {
        activity.phoneNumber = (String) getItem(position);
        activity.optionsLayout.setVisibility(View.VISIBLE);
        list.setClickable(false);
    }

    final ShowDetailsActivity activity;
}
