/*
 * Builds the tabbed phone book: a ViewPager holding the contact list, a subscribed-numbers page
 * when SIPProvider's IM flag is set, and the favourites page. The three tab labels switch pages on
 * click, and a TabPageChangeListener built with this fragment follows swipes. onTabSelected clears
 * the list selection in another page, but only when the activity layout holds a details fragment.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

import java.util.ArrayList;

public class PhoneBookFrargment extends Fragment
		implements View.OnClickListener, OnContactClickedListener
{
	private ViewPager								viewPager;
	private FavoriteFragment						favoriteFragment;
	private SubscribedNumbersFragment				subscribedNumbersFragment;
	private ContactsFragment						allContactsFragment;
	private TabPagerAdapter							tabPagerAdapter;
	View											rootView;
	TextView										allTab, subscribedNumbersTab, favouritesTab;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.phonebook_main, container,
				false);
		viewPager = (ViewPager) rootView
				.findViewById(R.id.viewPager);

		// Insertion order sets the page indexes: contacts at 0, subscribed numbers at 1 when IM is
		// on, and favourites last. With IM off there are two pages, and favourites sits at 1.
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		allContactsFragment = new ContactsFragment();
		favoriteFragment = new FavoriteFragment();
		allTab = (TextView) rootView.findViewById(R.id.all_tab);
		subscribedNumbersTab = (TextView) rootView.findViewById(R.id.subscribed_numbers_tab);
		favouritesTab = (TextView) rootView.findViewById(R.id.favourites_tab);
		fragments.add(allContactsFragment);

		if (SIPProvider.getInstance().IM)
		{

			subscribedNumbersFragment = new SubscribedNumbersFragment();
			fragments.add(subscribedNumbersFragment);

		}
		else
		{
			subscribedNumbersTab.setVisibility(View.GONE);
		}

		fragments.add(favoriteFragment);

		tabPagerAdapter = new TabPagerAdapter(
				this,
				fragments);

		viewPager.setAdapter(tabPagerAdapter);
		viewPager.setCurrentItem(0);
		allTab.setOnClickListener(this);
		subscribedNumbersTab.setOnClickListener(this);
		favouritesTab.setOnClickListener(this);
		// Any earlier listeners are removed, so only the TabPageChangeListener set below reacts to
		// page changes.
		viewPager.clearOnPageChangeListeners();
		// Only the first tab is styled as selected here, to match setCurrentItem(0).
		allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
		allTab.setTextColor(getResources().getColor(R.color.white));

		viewPager.setOnPageChangeListener(new TabPageChangeListener(this));

		return rootView;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	public final void onTabSelected(int position)
	{
		ShowDetailsFragment showDetailsFragment = (ShowDetailsFragment) getActivity()
				.getSupportFragmentManager()
				.findFragmentById(R.id.showdetails_fragment);
		// Acts only when the details fragment is part of the activity layout. It clears the
		// selection in the favourites page, the last one, or in the contacts page at index 0.
		if (showDetailsFragment != null)
		{
			// getCount() - 1 picks the favourites page whatever the page count: it is 2 with IM on
			// and 1 with IM off.
			if (position == 1)
			{
				Log.d("Jdoe", "From Contact View");
				((FavoriteFragment) tabPagerAdapter
						.instantiateItem(
								viewPager,
								tabPagerAdapter.getCount() - 1))
						.clearSelection();

			}
			else if (position == 2)
			{
				Log.d("Jdoe", "From Show Fav");
				((ContactsFragment) tabPagerAdapter.instantiateItem(viewPager, 0))
						.clearSelection();
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		Log.v("Tab id", "" + v.getId());

		// The indexes assume three pages. ViewPager clamps an item past the end to the last page,
		// so with IM off, index 2 still shows favourites. The subscribed tab is hidden in that
		// case.
		switch (v.getId())
		{
		case R.id.all_tab:
			viewPager.setCurrentItem(0);
			break;

		case R.id.subscribed_numbers_tab:
			viewPager.setCurrentItem(1);
			break;

		case R.id.favourites_tab:
			viewPager.setCurrentItem(2);
			break;
		}
	}

}
