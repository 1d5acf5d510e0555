/*
 * Binds a cursor of contact rows (display name, lookup key and id columns) to list rows for
 * FavoriteFragment. newView inflates a row once and stores its child views in a ContactViewHolder
 * tag; bindView reuses that holder to set the name, the call-free icon and the photo, and attaches
 * a RowClickListener. Photos are cached per adapter instance by lookup key.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

import java.util.HashMap;

final class FavoriteAdapter extends android.support.v4.widget.CursorAdapter{
	final FavoriteFragment owner;
    /**
     * Maps lookup key to Bitmap; a null result is stored as well, so a contact without a photo is
     * queried only once.
     */
    private HashMap bitmapCache = null;
	 
	public FavoriteAdapter(FavoriteFragment fragment) {
		// Starts with no cursor; FavoriteFragment supplies one later through swapCursor in
		// onLoadFinished.
		super(fragment.getActivity(), null, true);
		this.owner = fragment;
        bitmapCache = new HashMap();
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		LayoutInflater inflater = owner.getLayoutInflater(owner.savedState);
        View v = inflater.inflate(R.layout.phonebook_contact_row, null);
        int sdk = Build.VERSION.SDK_INT;
        if(sdk >= Build.VERSION_CODES.HONEYCOMB) {
            v.setBackgroundResource(R.drawable.phonebook_list_background_activated);
        }else{
            v.setBackgroundResource(R.drawable.phonebook_list_background);
        }
        
        ContactViewHolder holder = new ContactViewHolder();
        holder.nameView = (TextView) v.findViewById(R.id.tvName);
        holder.callFreeIcon = (ImageView)v.findViewById(R.id.callfree);
        holder.contactImage = (ImageView) v.findViewById(R.id.contact_image);
        // The shared row layout has a header view that favourite rows never show.
        v.findViewById(R.id.header).setVisibility(View.GONE);
        v.setTag(holder);
        
		return v;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		
        ContactViewHolder holder = (ContactViewHolder) view.getTag();
        final String name =  cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
        String lookup = cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
        long id = cursor.getLong(cursor.getColumnIndex(Contacts._ID));
        holder.nameView.setText(name);
        
        //Set the callfreeIcon
        if(SIPProvider.registered && ContactStore.getInstance(owner.appContext).isAppUser(lookup)){
        	holder.callFreeIcon.setImageResource(R.drawable.ic_phonebook_inaani);
        }
        else{
        	holder.callFreeIcon.setImageResource(R.drawable.ic_phonebook_transparent);
        }
        
        //Gets the bitmap by looking up the hash map and stores the bitmap to the hash map.
        Bitmap bitmap = null;
        // containsKey, not a null check, decides the lookup, so cached null entries still count as
        // hits.
        if(!bitmapCache.containsKey(lookup)){
            bitmap = ContactLookup.loadPhotoByLookupKey(owner.getActivity(), lookup);
            bitmapCache.put(lookup, bitmap);
        }
        else{
        	bitmap = (Bitmap)bitmapCache.get(lookup);
        }
       
        //Only sets the bitmaps if the state of listScroller is not fling.
        if(owner.scrollListener.getScrollState()!=AbsListView.OnScrollListener.SCROLL_STATE_FLING){
            if(bitmap!=null) holder.contactImage.setImageBitmap(bitmap);
            else holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        }else{
        	holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        }
        
        // A new listener is set on each bind because rows are recycled, so name, id and position
        // must match the row currently bound.
        view.setOnClickListener(new RowClickListener(this, name, id, cursor.getPosition()));
		
	}
}
