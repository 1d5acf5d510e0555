package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.ParallaxScrollView;
import com.elvalio.itelmobiledialer.util.AppForegroundTracker;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

import java.util.ArrayList;

/**
 * Contact details pane with a favourite star, a phone number list and a hidden call/SMS/IMS
 * options bar; it is constructed with no arguments and reads contact data from getArguments() or from saved
 * state.
 */
public class ShowDetailsFragment extends Fragment implements
		OnClickListener {

	private Bundle arguments; //Holds the contact information
	public static boolean dataUpdated=false;
	/**
	 * Static, so every instance reads and writes the same flag; onCreateView(...) sets it again each time it
	 * runs.
	 */
	public static boolean noData;
	ParallaxScrollView scrollView;
	private ListView phoneList;
	private ImageView contactImage;
	private View rootView;
	private Handler handler;
	private ImageButton favButton = null;
	private ImageButton editButton = null;
	private String contactName = null;
	Long contactId=null;
	private TextView nameView;
	private BroadcastReceiver dialpadReceiver;
	String phoneNumber = "";
	private LinearLayout optionsLayout = null;
	private ImageButton callButton = null;
	private ImageButton smsButton = null;
	private ImageButton imsButton = null;
	private Bitmap contactPhoto = null;

	//Constructor
	public ShowDetailsFragment()
	{
		// The receiver exists before any view, so the register call in onCreateView(...) and the unregister
		// call in onStop() always get a non-null object.
		dialpadReceiver = new DialpadReceiver(this);
	}

	public void onCall(View view)
	{

	}
	public void onSMS(View view)
	{

	}
	public void onChat(View view)
	{

	}

	/**
	 * Builds the view. The contact comes from getArguments() if that is non-null, otherwise from the bundle
	 * saved under "dataKey"; with neither, only the empty layout is returned.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(
				R.layout.phonebook_show_details, container, false);
		//Get the arguments
		Bundle args=null;
		if(getArguments()!=null)
		{
			args = getArguments();
		}
		else if(savedInstanceState!=null)
		{
			args = savedInstanceState.getBundle("dataKey");
		}
		//Check if there is any data sent
		if(args==null)
		{
			noData=true;
		}
		else
		{
			noData=false;
		}
		if(!noData)
		{
			this.arguments = args; //Sets the current bundle arguments with the new ones
			contactName = arguments.getString("name");
			// A bundle without "_id" gives -1, which is then looked up as the string "-1".
			contactId = arguments.getLong("_id", -1);
		}

		handler = new Handler(getActivity().getMainLooper());

		/*
		 * <!-- Buttons to call, chat and sms -->
		 */

		// Set the options table
		optionsLayout = (LinearLayout) rootView.findViewById(R.id.show_options_layout);
		// Set the call button
		callButton = (ImageButton) optionsLayout.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);
		// Set the sms button
		smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);
		// Set the Ims button
		imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
		imsButton.setOnClickListener(this);

		// The bar starts hidden, and onClick hides it again after every button press.
		optionsLayout.setVisibility(View.GONE);

		// Registered on every call of onCreateView(...); onStop() is the matching unregister.
		android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dialpadReceiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

		nameView = (TextView) rootView.findViewById(R.id.display_name);
		phoneList = (ListView) rootView.findViewById(R.id.phoneno);
		favButton = (ImageButton) rootView.findViewById(R.id.fav);
		editButton = (ImageButton) rootView.findViewById(R.id.edit);
		favButton.setOnClickListener(new FavButtonClickListener(this));
		editButton.setOnClickListener(new EditButtonClickListener(this));

		contactImage = (ImageView) rootView.findViewById(R.id.contact_image);

		//Check if there is something to be shown
		if(!noData)
		{
			// Looked up only when there is data; loadContactImage finds it itself if this step was
			// skipped.
			scrollView = (ParallaxScrollView) rootView.findViewById(R.id.scrollView);
			loadContactImage();
		}
		//Display the contact information
		if(!noData)
		{
			updateFavouriteButton();
			// The id goes out as a string, so a null id becomes "null".
			ArrayList data = ContactLookup.getPhoneNumbers(getActivity(), contactId+"");
			nameView.setText(contactName);
			DetailsAdapter adapter = new DetailsAdapter(this, getActivity(), data);
			phoneList.setAdapter(adapter);
		}

		return rootView;
	}

	/**
	 * Any exception while reading the favourite state falls back to the "off" star instead of
	 * failing.
	 */
	final void updateFavouriteButton() {
		boolean isFavourite=false;
		try{
			isFavourite = ContactLookup.isFavourite(getActivity(), contactId + "");
		} catch(Exception e) {
			Log.e("ShowDetailsActivity","Could not load favourite data. cause (" +e.getMessage() + ")");
		}

		if(isFavourite == true){
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
		} else {
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
		}
	}

	/**
	 * Saves the current contact under "dataKey", the key onCreateView(...) reads when getArguments() is null, so a
	 * recreated fragment shows the same contact.
	 */
	@Override
	public final void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Save the contact data in case we need to recreate the fragment
		if(arguments!=null)
		{
			savedInstanceState.putBundle("dataKey", arguments);
		}
	}

	@Override
	public final void onStart()
	{
		super.onStart();
	}
	
    /**
     * Replaces the shown contact without recreating the view, so it relies on onCreateView(...) having
     * already set nameView, phoneList and favButton.
     */
    public final void updateContact(Bundle newArguments)
    {
    	
    	dataUpdated=true;
	 	this.arguments = newArguments; //Sets the current bundle arguments with the new ones

			contactName = arguments.getString("name");
			contactId = arguments.getLong("_id", -1);
			updateFavouriteButton();
			ArrayList data = ContactLookup.getPhoneNumbers(getActivity(), contactId+"");
			nameView.setText(contactName);
			DetailsAdapter adapter = new DetailsAdapter(this, getActivity(), data);
			phoneList.setAdapter(adapter);
			loadContactImage();

	}

	/**
	 * Loads the photo for contactId, using the non-legacy loader only on API levels above
	 * ICE_CREAM_SANDWICH (14).
	 */
	private void loadContactImage() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			contactPhoto = ContactLookup.loadContactPhoto(getActivity(), contactId);
		} else {
			contactPhoto = ContactLookup.loadContactPhotoLegacy(getActivity(), contactId);
		}

		// A null photo leaves whatever the image view already shows.
		if (contactPhoto != null) {
			contactImage.setImageBitmap(contactPhoto);
		}

		// Needed when onCreateView(...) ran without data and never looked up the scroll view.
		if (scrollView == null) {
			scrollView = (ParallaxScrollView) rootView.findViewById(R.id.scrollView);
		}
		scrollView.setParallaxView(contactImage);
	}

	private void sendDialerBroadcast(String action, String action_data) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// The action name is the extra key and the digits are its value, e.g. extra "startcall" =
		// "8801712".
		intent.putExtra(action, action_data);
		android.support.v4.content.LocalBroadcastManager.getInstance(getActivity())
				.sendBroadcast(intent);
	}

	@Override
	public void onClick(View view) {

		// Keeps digits only, e.g. "+880 17-12" becomes "8801712"; the stripped value is also
		// stored back into phoneNumber.
		phoneNumber = phoneNumber.replaceAll("\\D", "");
		switch(view.getId()){
			case R.id.call_button:
				sendDialerBroadcast("startcall", phoneNumber);
				Log.d("Call", phoneNumber);
				break;

			case R.id.sms_button:
				sendDialerBroadcast("startsms", phoneNumber);
				Log.d("Call", phoneNumber);
				break;

			case R.id.ims_button:
				sendDialerBroadcast("startims", phoneNumber);
				Log.d("Call", phoneNumber);
				break;

			default:
				break;
		}

		optionsLayout.setVisibility(View.GONE);

	}

	@Override
	public final void onResume(){
		super.onResume();
		AppForegroundTracker.activityResumed();
	}

	@Override
	public final void onStop(){
		// Unregisters the receiver before calling super, pairing with the registration in onCreateView(...).
		android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dialpadReceiver);
		super.onStop();
	}
}
