/*
 * Binds conversation history rows from a cursor and works directly on state held by its
 * ImsChatFragment. Each bind records the list's scroll position in the fragment, asks the
 * fragment's loader for more rows when the last loaded row appears, and adds a date header
 * wherever the day changes from the row before. Names and bitmaps are looked up once per number
 * through the fragment's two caches, group rows take their label from ContactStore, and
 * file-transfer rows show a transfer state instead of text. The selection sets and selectionMode
 * flag decide whether checkboxes show and which are ticked.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.itelmobiledialer.util.EmoticonRegistry;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class ImsHistoryAdapter extends android.support.v4.widget.CursorAdapter {

	final ImsChatFragment fragment;

	public ImsHistoryAdapter(ImsChatFragment chatFragment) {
		super(chatFragment.getActivity(), null, false);
		this.fragment = chatFragment;
		// Creating an adapter replaces the fragment's caches, which discards any names and
		// pictures looked up earlier.
		chatFragment.contactNameCache = new HashMap();
		chatFragment.contactImageCache = new HashMap();
		
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = this.fragment.getLayoutInflater(this.fragment.savedState).inflate(R.layout.ims_history_items, null);
		HistoryItemHolder holder = new HistoryItemHolder();
		holder.header = ((TextView) view.findViewById(R.id.pcl_header));
		holder.checkBox = ((CheckBox) view.findViewById(R.id.item_select));
		holder.name = ((TextView) view.findViewById(R.id.pcl_name));
		holder.type = ((ImageView) view.findViewById(R.id.pcl_type));
		holder.number = ((TextView) view.findViewById(R.id.pcl_number));
		holder.time = ((TextView) view.findViewById(R.id.pcl_time));
		holder.contactImage = ((ImageView) view.findViewById(R.id.contact_image));
		holder.lastMessage = ((TextView) view.findViewById(R.id.pcl_duration));
		holder.notification = ((TextView) view.findViewById(R.id.notification));
		holder.content = ((LinearLayout) view.findViewById(R.id.pcl_content));
		holder.headerLayout = ((LinearLayout) view.findViewById(R.id.header));
		view.setTag(holder);
		return view;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {		
		HistoryItemHolder holder = ((HistoryItemHolder) view.getTag());
		// Saved on every bind; when the list has no children yet, the offset is 0.
		this.fragment.listScrollPosition = this.fragment.listView.getFirstVisiblePosition();
		View firstChild = this.fragment.listView.getChildAt(0);
		this.fragment.listScrollOffset = firstChild == null ? 0 : firstChild.getTop();
		// Outside selection mode the box is also unticked, so a recycled row cannot carry an old
		// tick.
		if (!this.fragment.selectionMode) {
			holder.checkBox.setVisibility(View.GONE);
			holder.checkBox.setChecked(false);
		} else {
			holder.checkBox.setVisibility(View.VISIBLE);
		}
		
		// Reaching the last loaded row triggers loading of the next page
		if(cursor.getPosition() == (fragment.itemCount-1) && ! fragment.loadingComplete) {
			// For example, with itemCount 20 this fires when position 19 binds, and it stops once
			// the fragment sets loadingComplete.
			this.fragment.getLoaderManager().restartLoader(0, null, this.fragment);
		}
		
		
		String number = cursor.getString(cursor.getColumnIndex("number"));
		String content = cursor.getString(cursor.getColumnIndex("messagecontent"));
		int messageType = cursor.getInt(cursor.getColumnIndex("messagetype"));
		final long date = cursor.getLong(cursor.getColumnIndex("date"));
		final long messageId = cursor.getLong(cursor.getColumnIndex("_id"));
		String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
		int deliveryStatus = cursor.getInt(cursor.getColumnIndex("deliverystatus"));
		
		// Kept so the cursor can be moved back after peeking at the previous row, which leaves it
		// on the row being bound.
		int position=cursor.getPosition();
		
		SimpleDateFormat df = new SimpleDateFormat("dd, MMM yyyy");
        String formattedDate = df.format(cursor.getLong(cursor.getColumnIndex("date")));	              
        String prevDate="";
        
        // On the first row moveToPosition(-1) fails, prevDate stays "" and the row always gets a
        // header.
        if (cursor.moveToPosition(position-1))
        {
        	prevDate= df.format(cursor.getLong(cursor.getColumnIndex("date")));	              
        }
        
        cursor.moveToPosition(position);	
        
        // Rows whose dates format to the same "dd, MMM yyyy" string share one header, which
        // appears only on the first row of each day.
        boolean isDiffDate=true;
        
        if (!prevDate.equalsIgnoreCase(""))
        {
        	if (formattedDate.equalsIgnoreCase(prevDate) )
        		isDiffDate=false;
        }
        
        
        
        if(isDiffDate)
        {	        	
        	 holder.headerLayout.setVisibility(View.VISIBLE);
             SimpleDateFormat sdf = new SimpleDateFormat("dd, MMM yyyy");
             String headerText = sdf.format(date);
             String comparedDay = sdf.format(new Date());
             
             if (headerText.equals(comparedDay))
             	headerText=fragment.getString(R.string.today);
             else
             {
             	// Yesterday is now minus 86,400,000 ms; a date matching neither today nor
             	// yesterday keeps its formatted text as the header.
             	long yesterdayDate = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
             	SimpleDateFormat sdfYesterday = new SimpleDateFormat("dd, MMM yyyy");
             	comparedDay=sdfYesterday.format(new Date(yesterdayDate));
             	if (headerText.equals(comparedDay))
                 	headerText=fragment.getString(R.string.yesterday);
             }
             
             holder.header.setText(headerText);
        }
        else
        {
        	holder.headerLayout.setVisibility(View.GONE);
        }
        
        

		holder.contactNumber = number;
		holder.groupId = groupId;
		// A row is ticked if its number is in selectedIds or its group id is in selectedGroupIds.
		if (this.fragment.selectedIds.contains(number) || this.fragment.selectedGroupIds.contains(groupId)) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		
		// For example "3:30 PM" in a US locale.
		holder.time.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));
		// Types 1 and 2 both show the incoming icon and 0 the outgoing one; any other type leaves
		// whatever icon the recycled view last had.
		if (messageType == 1) {
			holder.type.setBackgroundResource(R.drawable.ims_incoming);
		} else if (messageType == 0) {
			holder.type.setBackgroundResource(R.drawable.ims_outgoing);
		} else if (messageType == 2) {
			holder.type.setBackgroundResource(R.drawable.ims_incoming);
		}
		
		Bitmap bitmap;
		String name;
		// containsKey is checked rather than the value, so a null result is cached too and a
		// failed lookup is not repeated for that number.
		if (!this.fragment.contactNameCache.containsKey(number)) {
			name=ContactLookup.getContactName(this.fragment.getActivity(), number);
			this.fragment.contactNameCache.put(number, name);
		} else {
			name = (String) this.fragment.contactNameCache.get(number);
		}
		// Group rows ignore the looked-up name; for a group with 3 members the second line reads
		// "3 Participants".
		if (groupId != null) {
			holder.name.setText(ContactStore.getInstance(this.fragment.getActivity()).getGroupName(groupId));
			holder.number.setText(ContactStore.getInstance(this.fragment.getActivity()).getGroupMembers(groupId).length + " Participants");
		} else if ((name == null) || (name.equals(""))) {
			holder.name.setText(number);
			holder.number.setText(this.fragment.getString(R.string.unknown));	
		} else {
			holder.name.setText(name); 
			holder.number.setText(number);
		}
		
		
		if (! this.fragment.contactImageCache.containsKey(number)) {
            // Null bitmaps are cached as well, and a null later shows the placeholder picture.
            bitmap = ProfilePictureHelper.getContactBitmap(context, number, 96, 96);
            this.fragment.contactImageCache.put(number, bitmap);
        } else {
            bitmap = (Bitmap) this.fragment.contactImageCache.get(number);
        }
		
		if (groupId != null) {
			holder.contactImage.setImageResource(R.drawable.ic_action_group);
		} else{
			if(bitmap==null)
			{
				holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
			}
			else
			{
				holder.contactImage.setImageBitmap(bitmap);
			}
		}
				
		TextView statusView=holder.lastMessage;
		// Content starting with "[file]:" is a file transfer, so the status line shows the
		// transfer state instead of the text. For outgoing files, 200 means success, 404 means
		// failure and any other code means ongoing. Any other file row shows no status.
		if (content.startsWith("[file]:")) {
			// Cleared first because the view is recycled; without this an incoming file with an
			// unmatched code would keep the previous row's status.
			statusView.setText("");
			if (messageType == 0){
				if (deliveryStatus == 200) {
					statusView.setText(R.string.ft_sending_successful);
				}
				else if (deliveryStatus == 404) {
					statusView.setText(R.string.ft_sending_failed);
				}
				else{
					statusView.setText(R.string.ft_sending_ongoing);
				}
			}
			else if (messageType == 1) {
				if (deliveryStatus == 200) {
					statusView.setText(R.string.ft_receiving_sucessful);
				}
				else if (deliveryStatus == 1000) {
					statusView.setText(R.string.ft_receiving_ongoing);
				}
				else if (deliveryStatus == 404) {
					statusView.setText(R.string.ft_receiving_failed);
				}								
			}			
		} else {
			statusView.setText(EmoticonRegistry.addEmoticons(this.fragment.getActivity(), content));			
		}
		int unseenCount=0;
		// Contact rows count unseen messages by number and group rows by group id.
		if (groupId == null) {
			unseenCount = ContactStore.getInstance(this.fragment.getActivity()).getUnseenMessageCount(number);
		} else {
			unseenCount = ContactStore.getInstance(this.fragment.getActivity()).getUnseenGroupMessageCount(groupId);
		}		
		if (unseenCount > 0) {
			holder.notification.setVisibility(View.VISIBLE);
			holder.notification.setText(String.valueOf(unseenCount));
		} else {
			holder.notification.setVisibility(View.GONE);
		}
		// Both listeners are rebuilt on each bind so they carry this row's message id, group id
		// and number rather than those of the row the view showed before.
		holder.content.setOnClickListener(new HistoryItemClickListener(this, messageId, groupId, number));
		holder.checkBox.setOnCheckedChangeListener(new HistoryCheckListener(this, groupId));
	}

	@Override
	public final boolean areAllItemsEnabled() {
		return false;
	}
}
