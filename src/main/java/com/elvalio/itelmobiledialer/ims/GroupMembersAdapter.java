/*
 * Binds each row of a group member cursor to a list row that shows a name, a presence icon, status
 * text, a photo and action buttons. newView inflates the row and stores its child views in a
 * MemberViewHolder tag. bindView reads the number, name, presencestate and presencenote columns of
 * the current row to fill those views. The static GroupDialogFragment.imagesToRefresh set is
 * shared with the owner fragment, and bindView also reads the owner's imageLoader and
 * canRemoveMembers.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.EmoticonRegistry;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

final class GroupMembersAdapter extends android.support.v4.widget.CursorAdapter {

	public GroupMembersAdapter(GroupDialogFragment owner) {
		// Starts with no cursor and with autoRequery off, so no rows appear until a cursor is
		// supplied; the owner's activity is the context, so the fragment must be attached when the
		// adapter is built.
		super (owner.getActivity(), null, false);
		this.owner = owner;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		// Inflates against parent without attaching, so the row takes its layout params from the
		// list and the list adds the row itself.
		View row = LayoutInflater.from(owner.getActivity()).inflate(R.layout.ims_group_members_options_row, parent, false);
		MemberViewHolder holder = new MemberViewHolder ();
		holder.name = (TextView) row.findViewById(R.id.textViewContactName);
		holder.presenceIcon = (ImageView) row.findViewById(R.id.state);
		holder.status = (TextView) row.findViewById(R.id.textViewContactStatus);
		holder.contactImage = (ImageView) row.findViewById(R.id.imageViewContactImage);
		holder.callButton = (ImageButton) row.findViewById(R.id.imageButtonCall);
		holder.addToContactButton = (ImageButton) row.findViewById(R.id.imageButtonAddToContact);
		holder.removeButton = (ImageButton) row.findViewById(R.id.imageButtonRemove);	
		// The tag lets bindView reuse these lookups on recycled rows instead of calling
		// findViewById on each bind.
		row.setTag(holder);
		return row;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		
		MemberViewHolder holder = (MemberViewHolder) view.getTag();
		String number = cursor.getString(cursor.getColumnIndex("number"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		int presencestate = cursor.getInt(cursor.getColumnIndex("presencestate"));
		String presencenote = cursor.getString(cursor.getColumnIndex("presencenote"));

		// A name is shown only when it is non-null, non-empty and differs from the number; if the
		// name column equals the number, the number is shown and the add-to-contact button is
		// offered.
		if (name != null && name.equals("") == false && name.equals(number) == false) {
			holder.name.setText(name);
			holder.addToContactButton.setVisibility(View.GONE);
		}
		else {
			holder.name.setText(number);
			holder.addToContactButton.setVisibility(View.VISIBLE);
		}
		holder.status.setText(EmoticonRegistry.addEmoticons(context, presencenote));
		
		// 1 = online, 3 = away, 2 = busy, anything else = offline
		if (presencestate == 1) {
			holder.presenceIcon.setImageResource(android.R.drawable.presence_online);
		}
		else if (presencestate == 3) {
			holder.presenceIcon.setImageResource(android.R.drawable.presence_away);
		}
		else if (presencestate == 2) {
			holder.presenceIcon.setImageResource(android.R.drawable.presence_busy);
		}
		else {
			holder.presenceIcon.setImageResource(android.R.drawable.presence_offline);
		}
		
		// Members flagged for refresh get their image reloaded once
		if (GroupDialogFragment.imagesToRefresh.contains(number)) {
			// Only the first bind of a flagged number passes true; removing the number right after
			// means later binds of the same member pass false.
			owner.imageLoader.loadImage(number, holder.contactImage, true);
			GroupDialogFragment.imagesToRefresh.remove(number);
		}
		else {
			owner.imageLoader.loadImage(number, holder.contactImage, false);
		}
		
		// When the cursor holds one member, the remove button is hidden, so the last member has no
		// remove action.
		if (cursor.getCount() == 1)
			holder.removeButton.setVisibility(View.GONE);
		else
			holder.removeButton.setVisibility(View.VISIBLE);

		// Listeners are rebuilt on every bind because a recycled row may now show a different
		// number.
		holder.callButton.setOnClickListener(new CallMemberListener(this, number));
		holder.addToContactButton.setOnClickListener(new AddToContactListener(this, number));
		
		// This runs after the single-member check, so a false canRemoveMembers hides the button
		// whatever the count; the listener below is still attached to the hidden button.
		if (owner.canRemoveMembers == false) {
			holder.removeButton.setVisibility(View.GONE);
		}
		
		holder.removeButton.setOnClickListener(new RemoveMemberListener(this, number));
	}

	/**
	 * Fragment that owns this adapter; its activity, imageLoader and canRemoveMembers are read
	 * while rows are created and bound.
	 */
	final GroupDialogFragment owner;
}
