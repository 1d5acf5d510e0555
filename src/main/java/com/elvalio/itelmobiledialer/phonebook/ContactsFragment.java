package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;
import com.elvalio.itelmobiledialer.data.PresenceInfo;
import com.elvalio.itelmobiledialer.util.ScrollStateListener;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Contact list with a search box and a touchable side index; it runs two loaders: 0 for contacts
 * and 1 for presence rows.
 */
public final class ContactsFragment extends android.support.v4.app.ListFragment implements
		android.support.v4.app.LoaderManager.LoaderCallbacks {

	private View rootView = null;
	ListView contactList = null;
	ContactsAdapter adapter;
	TextView scrollText = null;
	CustomLinearLayout sideIndex = null;
	private RelativeLayout mainWindow = null;
	private ViewTreeObserver treeObserver = null;
	/**
	 * Static and set from the application context, so it outlives any one activity and is shared
	 * by all instances.
	 */
	static Context appContext;
	/**
	 * Static, so all instances share it; setListVisible only acts when the requested state
	 * differs from this value.
	 */
	private static boolean listVisible = false;
	EditText searchText = null;
	String searchQuery;
	private ImageButton addContactButton = null;
	View placeholderView = null;
	private boolean firstLoad = true;
	private String[] projection;
	Bundle savedState;
	private Handler handler = null;
	public static boolean listReady=true;

    ScrollStateListener scrollListener;
    GestureDetector gestureDetector;
	static float startX, startY, prevX, prevY;
	ContactSelectionListener contactSelectedListener;
	OnContactClickedListener contactClickedListener;

	private ArrayList sectionList = null;
    
    //Holds the current presence state of each contact, keyed by the presence entry id.
    HashMap presenceMap = null;
	
	//Reset loader will clear this list and reload values. Presence loader will populate it again after that.

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(getActivity().INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
	}

	// Returns the presence entry stored for the given id.
	private PresenceInfo getPresence(long id) {
		// Keys are stored as Long in onLoadFinished, so the long argument autoboxes to a matching
		// key; an Integer key would never match.
		return (PresenceInfo) presenceMap.get(id);
	}

	/**
	 * Switches between the list and the placeholder. Repeating the current state, or a call before the views
	 * exist, does nothing, so no animation is replayed.
	 */
	private void setListVisible(boolean showList, boolean animation) {
		if (listVisible != showList && placeholderView != null) {
			listVisible = showList;
			if (listVisible) {
				if (animation) {
					placeholderView.startAnimation(AnimationUtils
							.loadAnimation(getActivity(), android.R.anim.fade_out));
					contactList.startAnimation(AnimationUtils.loadAnimation(getActivity(),
							android.R.anim.fade_in));
				}
				placeholderView.setVisibility(View.GONE);
				contactList.setVisibility(View.VISIBLE);
			} else {
				if (animation) {
					placeholderView.startAnimation(AnimationUtils
							.loadAnimation(getActivity(), android.R.anim.fade_in));
					contactList.startAnimation(AnimationUtils.loadAnimation(getActivity(),
							android.R.anim.fade_out));
				}
				placeholderView.setVisibility(View.VISIBLE);
				contactList.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		appContext = inflater.getContext().getApplicationContext();

		rootView = inflater.inflate(R.layout.phonebook_contacts, container,
				false);
		
		return rootView;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The host activity must implement ContactSelectionListener, or attaching fails with a
	 * ClassCastException.
	 */
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);

		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the OnContactSelectedListener so we can send events
			// to the host
			contactSelectedListener = (ContactSelectionListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement OnContactSelectedListener");
		}

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;
		
        if(savedInstanceState != null) {
			// The key spelling must match the one written in onSaveInstanceState(Bundle), or the flag always reads
			// as false.
			firstLoad = savedInstanceState.getBoolean("fisrtLoad");
        }
        //Make Contacts Loader
        getLoaderManager().initLoader(0, null, this);
        
        //This map will hold the presence state for the contacts.
        presenceMap = new HashMap();
        //Make presence loader
        getLoaderManager().initLoader(1, null, this);
	}

	@Override
	public final void onLoaderReset(android.support.v4.content.Loader loader) {
		// Loader 0 detaches the contacts cursor from the adapter; any other loader id empties the
		// presence map, and the presence loader refills it on its next result.
		if(loader.getId() == 0){
			adapter.swapCursor(null);
		} else {
			presenceMap.clear();	
		}
	}

	@Override
	public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
        
        // Id 0 is the contacts loader; every other id is treated as a presence cursor.
        if(loader.getId()==0){
			adapter.swapCursor(cursor);
			//Check if dual pane layout
			if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) {
				
				// Reset the first load flag and restore the previous selection
				if (cursor.isBeforeFirst()) {
					// Selection is restored only when the cursor is still unread, nothing is
					// checked yet, and saved state exists. If "selectedItem" was never saved,
					// getInt returns 0 and the first row is checked.
					if (firstLoad) {
						firstLoad = false;
					}
					if (contactList.getCheckedItemPosition() == ListView.INVALID_POSITION) {
						if (savedState != null) {
							contactList.setItemChecked(savedState.getInt("selectedItem"), true);
						}
					}
				}
			}
			listReady=true;
			
			//Set up the values for the side navigation bar.
			
			if(cursor!=null)
			{
				// Each section entry is an Object[] with the title at [0] and the list position at
				// [1]; scrollToSection depends on this layout.
				sectionList = CustomLinearLayout.buildSectionIndex(cursor, "display_name");
				sideIndex.setSections(sectionList);
				
				scrollText.setVisibility(View.GONE);
			}
			
        }else{
        		if(cursor!=null)
        		{
        			if(cursor.moveToFirst())
        			{
        				do{
        					PresenceInfo p = new PresenceInfo();
        					p.id = cursor.getInt(cursor.getColumnIndex("_id"));
        					p.number = cursor.getString(cursor.getColumnIndex("number"));
        					p.presenceState = cursor.getInt(cursor.getColumnIndex("presencestate"));
        					p.presenceNote = cursor.getString(cursor.getColumnIndex("presencenote"));
        					synchronized(presenceMap){
        						// A later row with the same id replaces the earlier entry.
        						presenceMap.put((long)p.id, p);
        					}
        				}while(cursor.moveToNext());
        			}
        		}
        	
        }

	}

	/**
	 * Id 0 builds a query on the Contacts provider; every other id builds a ContactsLoader.
	 */
	@Override
	public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
        android.support.v4.content.Loader loader = null;

        if(id==0){
            projection = new String[] { Contacts._ID, Contacts.DISPLAY_NAME,
                    Contacts.LOOKUP_KEY, Contacts.PHOTO_ID };
            
            if(searchText!=null)
            {
			searchQuery = searchText.getText().toString();
            }
			Uri baseUri = Contacts.CONTENT_URI;
			
			// An empty or null query lists all contacts. Otherwise the text is URI-encoded so
			// characters such as "/" stay inside one path segment of the filter URI.
			if (searchQuery != null && !searchQuery.equals("")) {
				baseUri = Uri.withAppendedPath(
						Contacts.CONTENT_FILTER_URI,
						Uri.encode(searchQuery));
				
			}
            // Only contacts with a non-empty display name and at least one phone number are
            // listed, sorted by the locale's collation.
            loader = new android.support.v4.content.CursorLoader(getActivity(), baseUri,
                    projection, "((display_name NOTNULL) AND (has_phone_number=1) AND (display_name != '' ))",
                    null, "display_name COLLATE LOCALIZED ASC");
        }
        else{
            loader = new ContactsLoader(this, getActivity());
        }

		return loader;
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		setListVisible(true, false);
	}

	/**
	 * Maps the touch height on the side index to a section. For example, height 520 with 26
	 * sections gives 20 px each, so startY 95 selects section 4.
	 */
	public final void scrollToSection() {

		if (sectionList != null && sectionList.size() > 0) {

			double sectionHeight = (double) sideIndex.getHeight()
					/ sectionList.size();
			// The int cast truncates toward zero, so a startY between -20 and 0 already gives 0;
			// the checks below clamp other values into 0..size-1. For example, startY 530 gives
			// 26, which is clamped to 25.
			int itemPosition = (int) (startY / sectionHeight);
			if (itemPosition >= sectionList.size()) {
				itemPosition = sectionList.size() - 1;
				Log.d("itemPosition converted", String.valueOf(itemPosition));
			}
			if (itemPosition < 0) {
				itemPosition = 0;
				Log.d("itemPosition converted", String.valueOf(itemPosition));
			}
			Log.d("Index Item Position", String.valueOf(itemPosition));
			String title = (String) ((Object[]) sectionList.get(itemPosition))[0];
			scrollText.setVisibility(View.VISIBLE);
			handler.post(new SectionTitleUpdater(this, title));

			int position = Integer.parseInt(((Object[]) sectionList.get(itemPosition))[1].toString());
			getListView().setSelection(position >= 0 ? position : 0);
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		savedState = savedInstanceState;
		
		//Initialize the contact list adapter
		adapter = new ContactsAdapter(this);
		setListAdapter(adapter);
		listReady=true;
		handler = new Handler();

		mainWindow = (RelativeLayout) rootView.findViewById(R.id.main_window);
		searchText = (EditText) rootView.findViewById(R.id.searchText);
		searchText.addTextChangedListener(new SearchTextWatcher(this));
		addContactButton = (ImageButton) rootView
				.findViewById(R.id.add_contact);
		addContactButton.requestFocus();
		addContactButton.setOnClickListener(new AddContactClickListener(
				this));
		scrollText = (TextView) rootView.findViewById(R.id.scroll_text);
		scrollText.setVisibility(View.INVISIBLE);
		treeObserver = mainWindow.getViewTreeObserver();
		treeObserver.addOnPreDrawListener(new MainWindowPreDrawListener(this));
		contactList = (ListView) rootView.findViewById(android.R.id.list);
		placeholderView = rootView.findViewById(R.id.placeholder);
		
        scrollListener = new ScrollStateListener(adapter);
		contactList.setOnScrollListener(scrollListener);
		sideIndex = (CustomLinearLayout) rootView
				.findViewById(R.id.side_index);
		gestureDetector = new GestureDetector(appContext, new SideIndexGestureListener(this));
		sideIndex.setOnTouchListener(new SideIndexTouchListener(this));

		new GestureDetector(appContext,
				new ListGestureListener(this));
	}

	@Override
	public final void setUserVisibleHint(boolean isVisibleToUser) {
		setListVisible(isVisibleToUser, true);
	}

	@Override
	public final void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Save the current contact selection in case we need to recreate the
		// fragment
		savedInstanceState.putBoolean("fisrtLoad", firstLoad);
		// Check if there is a DetailsFragment opened
		if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) { // dual pane
			savedInstanceState.putInt("selectedItem", contactList
					.getCheckedItemPosition());
		}
	}

	/**
	 * In dual pane the list uses single choice, so the selected contact stays highlighted next to
	 * the details pane.
	 */
	@Override
	public final void onStart() {
		super.onStart();
		// Check if there is a DetailsFragment opened
		if(getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) { // dual pane
			// set the choice mode to single so that single item is
			// highlighted at the same time
			contactList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		// getParentFragment() must implement OnContactClickedListener; otherwise a ClassCastException is thrown
		// here.
		try {
			// Instantiate the OnContactClickedListener so we can send events
			// to the host
			contactClickedListener = (OnContactClickedListener) getParentFragment();
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(getParentFragment().toString()
					+ " must implement OnContactClickedListener");
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		listReady=true;
		mainWindow.requestFocus();
		scrollText.setVisibility(View.INVISIBLE);
		hideKeyboard();
	}

	@Override
	public final void onPause() {
		super.onPause();
		scrollText.setVisibility(View.INVISIBLE);
		hideKeyboard();
	}

	public final void clearSelection() {
		contactList.setItemChecked(contactList.getCheckedItemPosition(), false);
	}
}
