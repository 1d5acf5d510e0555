/*
 * Cursor adapter for the contact list. newView builds a row once and caches its views in a holder,
 * and bindView fills them for each position. bindView looks at the previous row to decide whether
 * to show the section header. It reads the registration state and the app-user store to pick the
 * icon, and it skips photo loads while the fragment's scroll listener reports a fling. Each bound
 * row gets a fresh click listener that carries its name, id and position.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract.Contacts;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;
import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

/**
 * Binds the contacts to rows: the section title over the first contact of each section, the free-call
 * icon for app users while registered, and the photo (the placeholder while the list flings).
 */
final class ContactsAdapter extends CursorAdapter {

    ContactsAdapter(ContactsFragment fragment) {
        // The adapter starts with a null cursor and no flags, so it shows no rows until the owning
        // code hands it a cursor.
        super(fragment.getActivity(), null, 0);
        this.fragment = fragment;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(R.layout.phonebook_contact_row, parent, false);
        row.setBackgroundResource(R.drawable.phonebook_list_background_activated);
        ContactViewHolder holder = new ContactViewHolder();
        holder.header = (TextView) row.findViewById(R.id.header);
        holder.nameView = (TextView) row.findViewById(R.id.tvName);
        holder.callFreeIcon = (ImageView) row.findViewById(R.id.callfree);
        holder.contactImage = (ImageView) row.findViewById(R.id.contact_image);
        // The holder lives in the row's tag, so bindView on a recycled row skips the findViewById
        // lookups.
        row.setTag(holder);
        return row;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        ContactViewHolder holder = (ContactViewHolder) view.getTag();
        int nameColumn = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
        String name = cursor.getString(nameColumn);
        String lookup = cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
        String title = CustomLinearLayout.sectionTitle(name);
        // Because of the short-circuit, the first row, where moveToPrevious fails, always shows
        // its header without reading a previous name. Otherwise the header is hidden when the
        // previous and current names give the same section title, for example two names that share
        // a first letter.
        boolean firstOfSection = !cursor.moveToPrevious()
                || !title.equals(CustomLinearLayout.sectionTitle(cursor.getString(nameColumn)));
        // This returns the cursor to the row being bound, whether the cursor stepped back or moved
        // before the first row. The id and getPosition below depend on it.
        cursor.moveToNext();
        holder.header.setText(title);
        holder.header.setVisibility(firstOfSection ? View.VISIBLE : View.GONE);
        holder.nameView.setText(name);
        holder.callFreeIcon.setImageResource(SIPProvider.registered && ContactStore.getInstance(context).isAppUser(lookup)
                ? R.drawable.ic_phonebook_inaani : R.drawable.ic_phonebook_transparent);
        // Reset to the placeholder first, because a recycled row would otherwise keep an earlier
        // contact's photo when this one is skipped or has no photo.
        holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        // The photo is loaded right here in bindView, so during a fling the placeholder stays. A
        // row whose PHOTO_ID is null never tries a lookup.
        if (fragment.scrollListener.getScrollState() != AbsListView.OnScrollListener.SCROLL_STATE_FLING
                && !cursor.isNull(cursor.getColumnIndex(Contacts.PHOTO_ID))) {
            Bitmap photo = ContactLookup.loadPhotoByLookupKey(context, lookup);
            if (photo != null)
                holder.contactImage.setImageBitmap(photo);
        }
        long id = cursor.getLong(cursor.getColumnIndex(Contacts._ID));
        // A new listener is made on each bind because recycled rows change contact and position.
        view.setOnClickListener(new RowClickListener(this, name, id, cursor.getPosition()));
    }

    /**
     * The owning fragment supplies the scroll state for photo loading, plus the selection listener
     * and list view used by row clicks.
     */
    final ContactsFragment fragment;
}
