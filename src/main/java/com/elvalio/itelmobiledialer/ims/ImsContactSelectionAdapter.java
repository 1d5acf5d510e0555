/*
 * Binds contact cursor rows to selectable list rows showing a display name, presence icon,
 * emoticon-rendered presence note, photo, unseen-message badge and a checkbox. newView inflates a
 * row once and caches its child views in a ContactRowHolder tag, which bindView reuses each time a
 * recycled row shows another contact. The ticks live in selectedNumbers rather than in the views,
 * so bindView can restore the right state after recycling, and getSelectedNumbers hands that same
 * list to callers.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.itelmobiledialer.util.EmoticonRegistry;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

import java.util.ArrayList;

final class ImsContactSelectionAdapter extends android.support.v4.widget.CursorAdapter {
	/**
	 * Numbers whose rows are ticked; bindView rebuilds every checkbox from this list, so it must
	 * hold numbers exactly as the cursor's "number" column gives them.
	 */
	ArrayList selectedNumbers=null;
    final IMSPeopleSelectionActivity activity;
	public ImsContactSelectionAdapter(IMSPeopleSelectionActivity imsPeopleSelection) {
		// No cursor and no auto-requery, so the list stays empty until a cursor is supplied to the
		// adapter.
		super(imsPeopleSelection, null, false);
		activity=imsPeopleSelection;
		selectedNumbers=new ArrayList();
	}
@Override
public final View newView(Context context, Cursor cursor, ViewGroup parent) {
    View view = LayoutInflater.from(context).inflate(R.layout.ims_contact_selection_row, null);
    ContactRowHolder holder = new ContactRowHolder();
    holder.name = (TextView) view.findViewById(R.id.name);
    holder.state = (ImageView) view.findViewById(R.id.state);
    holder.status = (TextView) view.findViewById(R.id.status);
    holder.notification = (TextView) view.findViewById(R.id.notification);
    holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
    holder.checkBox = (CheckBox) view.findViewById(R.id.checkBoxSelection);
    // bindView reads this tag back instead of calling findViewById on every bind.
    view.setTag(holder);
    return view;
}
@Override
public final void bindView(View view, Context context, Cursor cursor) {
    ContactRowHolder tag = (ContactRowHolder)view.getTag();
    String number = cursor.getString(cursor.getColumnIndex("number"));
    int presenceState = cursor.getInt(cursor.getColumnIndex("presencestate"));
    String presenceNote = cursor.getString(cursor.getColumnIndex("presencenote"));
    String name = cursor.getString(cursor.getColumnIndex("name"));
    // A null or empty name falls back to the number, so a contact stored as "" shows its number.
    if(name != null && !name.equals("")) {
        tag.name.setText(name);
    }
    else {
        tag.name.setText(number);
    }

    tag.status.setText( EmoticonRegistry.addEmoticons(context, presenceNote));
    // Presence code 1 is online, 2 busy and 3 away; any other value, such as 0, shows offline.
    if(presenceState == 1) {
        tag.state.setBackgroundResource(android.R.drawable.presence_online);
    }
    else if(presenceState == 3) {
        tag.state.setBackgroundResource(android.R.drawable.presence_away);
    }
    else if(presenceState == 2) {
        tag.state.setBackgroundResource(android.R.drawable.presence_busy);
    }
    else {
        tag.state.setBackgroundResource(android.R.drawable.presence_offline);
    }


    // A number in numbersToRefresh is loaded once with the flag set to true and then removed, so
    // later binds of that number pass false.
    if(IMSPeopleSelectionActivity.numbersToRefresh.contains(number)) {
        activity.imageLoader.loadImage(number, tag.contactImage, true);
        IMSPeopleSelectionActivity.numbersToRefresh.remove(number);
    }
    else {
        activity.imageLoader.loadImage(number, tag.contactImage, false);
    }

    // Queried from the store on every bind; a count of 0 or less hides the badge.
    int unseenCount = ContactStore.getInstance( activity).getUnseenMessageCount(number);
    if(unseenCount > 0) {
        tag.notification.setVisibility(View.VISIBLE);
        tag.notification.setText(String.valueOf(unseenCount));
    }
    else {
        tag.notification.setVisibility(View.GONE);
    }

    view.setOnClickListener(new ContactRowClickListener(this,tag));
    // The listener is replaced first, so the tick rebuilt from selectedNumbers below reaches this
    // row's number and not the one the view showed before.
    tag.checkBox.setOnCheckedChangeListener(new ContactCheckListener(this,number));
    if(selectedNumbers.contains(number)) {
        tag.checkBox.setChecked(true);
    }
    else {
        tag.checkBox.setChecked(false);
    }
}

/**
 * Returns the adapter's own list, so a caller's changes show up in the next bindView.
 */
public final ArrayList getSelectedNumbers() {
    return selectedNumbers;
}
}
