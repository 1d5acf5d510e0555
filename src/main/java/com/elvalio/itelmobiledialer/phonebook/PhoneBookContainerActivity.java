/*
 * Hosts the phone book and routes contact selection and the Back key. When the layout has a
 * fragment_container, the first creation adds PhoneBookFrargment there. Choosing a contact later
 * swaps in a ShowDetailsFragment tagged "showDetailsFragment" and puts that change on the back
 * stack. If the layout declares its own showdetails_fragment, that fragment is updated in place
 * instead. While details are shown, Back first hides the options layout and then pops the back
 * stack; otherwise the key goes to the parent RootActivity.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

public class PhoneBookContainerActivity extends FragmentActivity
		implements ContactSelectionListener
{
	private PhoneBookFrargment	phoneBookFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_book_container);

		// Layouts without a fragment_container get no fragment added here and only hide their
		// title view.
		if (findViewById(R.id.fragment_container) != null)
		{
			// If being restored from a previous state,
			// then return to prevent overlapping fragments
			if (savedInstanceState != null)
			{
				return;
			}

			// Create and add PhoneBookFragment
			phoneBookFragment = new PhoneBookFrargment();
			// The launching intent's extras become the fragment's arguments.
			phoneBookFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.fragment_container, phoneBookFragment)
					.commit();
		}
		else
		{
			findViewById(R.id.title).setVisibility(View.GONE);
		}
	}

	@Override
	public final void showDetails(Bundle bundle)
	{
		// Only layouts that declare showdetails_fragment return a fragment here; the other layouts
		// take the replace path below.
		ShowDetailsFragment showDetailsFragment = (ShowDetailsFragment) getSupportFragmentManager()
				.findFragmentById(R.id.showdetails_fragment);
		if (showDetailsFragment != null)
		{
			// If showDetailsfragment is available
			showDetailsFragment.updateContact(bundle);
		}
		else
		{
			// If showDetailsFragment is not available
			showDetailsFragment = new ShowDetailsFragment();
			showDetailsFragment.setArguments(bundle);

			// Replace whatever is in the fragment_container view with this
			// showDetailsFragment,
			// and add the transaction to stack so the user can navigate back.
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// The tag is the name that handleBackInDetails and onBackPressed look up to tell
			// whether details are showing.
			transaction.replace(R.id.fragment_container, showDetailsFragment,
					"showDetailsFragment");
			transaction.addToBackStack(null);
			// Commit the transaction.
			transaction.commit();
		}

	}

	public final void handleBackInDetails()
	{
		// Details count as shown when either the fragment from the layout or the tagged fragment
		// exists.
		boolean inDetails = (getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null
				|| getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null) ? true
						: false;

		if (inDetails)
		{
			View optionsLayout = findViewById(R.id.show_options_layout);
			ListView phoneNoListView = (ListView) findViewById(R.id.phoneno);

			if (optionsLayout != null)
			{

				if (optionsLayout.getVisibility() == View.VISIBLE)
				{
					// Options layout is visible
					optionsLayout.setVisibility(View.GONE);
					phoneNoListView.setClickable(true);

				}
				else
				{
					// With the entry that showDetails put on the back stack, this returns to the
					// phone book list.
					super.onBackPressed();
				}
			}

		}
	}

	@Override
	public void onBackPressed()
	{
		boolean inDetails = (getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null
				|| getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null) ? true
						: false;
		// The details branch handles Back only when the options layout exists. It then returns, so
		// the parent is not told. In every other case the key falls through to the RootActivity
		// that holds this activity.
		if (inDetails)
		{
			View optionsLayout = findViewById(R.id.show_options_layout);
			ListView phoneNoListView = (ListView) findViewById(R.id.phoneno);
			if (optionsLayout != null)
			{
				if (optionsLayout.getVisibility() == View.VISIBLE)
				{
					// Options layout is visible
					optionsLayout.setVisibility(View.GONE);
					phoneNoListView.setClickable(true);
				}
				else
				{
					super.onBackPressed();
				}
				return;
			}

		}

		((RootActivity) getParent()).onChildBackPressed();
	}

}
