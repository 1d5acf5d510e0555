package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.util.ScrollStateListener;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

/**
 * Favourites list using one loader. Like ContactsFragment, it restores the checked row only in
 * dual pane.
 */
public final class FavoriteFragment extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks {
	private ViewGroup rootView = null;
	private FavoriteAdapter adapter = null;
	ListView favoriteList = null;
	static Context appContext = null;
	Bundle savedState = null;
	ScrollStateListener scrollListener;
	
	ContactSelectionListener listener;
	OnContactClickedListener clickListener;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		appContext = inflater.getContext().getApplicationContext();

		rootView = (ViewGroup) inflater.inflate(
				R.layout.phonebook_show_favorite, container, false);
		favoriteList = (ListView) rootView.findViewById(R.id.favorite);
		adapter = new FavoriteAdapter(this);
        scrollListener = new ScrollStateListener(adapter);
		favoriteList.setOnScrollListener(scrollListener);
		favoriteList.setAdapter(adapter);

		return rootView;
	}
	
	public final void clearSelection() {
		favoriteList.setItemChecked(favoriteList.getCheckedItemPosition(), false);
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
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
			listener = (ContactSelectionListener) activity;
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
		Log.d("ShowFavoriteFragment", "In method onCreate");
		//Make favorites loader
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public final void onLoaderReset(android.support.v4.content.Loader loader) {
		// Any reset detaches the cursor, because this fragment starts only one loader.
		adapter.swapCursor(null);
	}

	@Override
	public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
		Cursor cursor = (Cursor)data;
		adapter.swapCursor(cursor);

		if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) { // Two pane
			// The checked row is restored only on an unread cursor with nothing checked and saved
			// state present. A missing "selectedItem" reads as 0.
			if (cursor.isBeforeFirst()) {
				if (favoriteList.getCheckedItemPosition() == ListView.INVALID_POSITION) {
					if (savedState != null) {
						favoriteList.setItemChecked(savedState.getInt("selectedItem"), true);
					}
				}
				Log.d("Jdoe", "Favourite fragment " + favoriteList.getCheckedItemPosition());
			}
		}

	}

	@Override
	public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
		// The id is ignored: every id yields a FavoritesLoader, matching the single id 0 started
		// in onCreate(Bundle).
		return new FavoritesLoader(this, getActivity());
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		
	}

	@Override
	public final void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Save the current favourite selection in case we need to recreate the fragment
		// Check if there is a DetailsFragment opened
		if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) { // dual pane
			// Written only in dual pane; the value is -1 when no row is checked.
			savedInstanceState.putInt("selectedItem", favoriteList
					.getCheckedItemPosition());
		}
	}

	@Override
	public final void onStart() {
		super.onStart();

		// Check if there is a DetailsFragment opened
		if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) { // dual pane
			// set the choice mode to single so that single item is
			// highlighted at the same time
			favoriteList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		}

		// getParentFragment() must implement OnContactClickedListener, or a ClassCastException is thrown.
		try {

			// Instantiate the OnContactClickedListener so we can send events
			// to the host
			clickListener = (OnContactClickedListener) getParentFragment();
		} catch (ClassCastException e) {

			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(getParentFragment().toString()
					+ " must implement OnContactClickedListener");
		}
	}

	

	@Override
	public final void onResume() {
		super.onResume();
		Log.d("ShowFavoriteFragment", "In method onResume");

	}

	@Override
	public final void onPause() {
		super.onPause();
		Log.d("ShowFavoriteFragment", "In method onPause");

	}
}
