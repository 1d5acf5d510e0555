/*
 * Shows one contact, chosen by the intent extras "name", "_id" and "lookup". The screen holds a
 * favourite star, a phone number list and a header photo. The photo is scaled to the screen width
 * and cut to a central band about 160dp high, and dragging down widens that band. The call, SMS
 * and IMS buttons send a local broadcast to the dialer with the digits of phoneNumber and then
 * close the activity. phoneNumber and optionsLayout are package-private and are read at click and
 * Back time, so code that sets them beforehand decides what is dialled and whether Back closes the
 * options first.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.AppForegroundTracker;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ShowDetailsActivity extends Activity
		implements GestureDetector.OnGestureListener, View.OnClickListener
{
	private GestureDetector							gestureDetector;
	private ImageButton								favouriteButton	= null;
	private String									contactName		= null;
	private String									lookupKey			= null;
	private ImageView								contactImage;
	/**
	 * Holds -1 when the intent has no "_id". The lookups then receive the text "-1".
	 */
	Long											contactId			= null;
	String											phoneNumber			= "";
	LinearLayout									optionsLayout		= null;
	private LinearLayout							detailsLayout		= null;
	private ImageButton								callButton			= null;
	private ImageButton								smsButton			= null;
	private ImageButton								imsButton			= null;
	private Bitmap									originalBitmap		= null;
	private Bitmap									croppedBitmap		= null;
	private float									screenWidth;
	private float									screenHeight;
	private float									scaledHeight;
	private int										imageOffset;
	private boolean									scrolled			= false;
	ListView phoneNumberList;
	private Handler									handler;
	private BroadcastReceiver						dialpadReceiver		= new DialpadIntentReceiver(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonebook_show_details);
		handler = new Handler(getMainLooper());

		contactName = getIntent().getStringExtra("name");
		// getLongExtra returns -1 when "_id" is missing.
		contactId = getIntent().getLongExtra("_id", -1);
		lookupKey = getIntent().getStringExtra("lookup");

		optionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
		callButton = (ImageButton) optionsLayout
				.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);
		smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);
		imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
		imsButton.setOnClickListener(this);
		optionsLayout.setVisibility(View.GONE);

		detailsLayout = (LinearLayout) findViewById(R.id.show_details);

		// This registration is paired with the unregister in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

		favouriteButton = ((ImageButton) this
				.findViewById(R.id.fav));

		favouriteButton.setOnClickListener(new FavouriteClickListener(
				this));
		updateFavouriteButton();

		ArrayList phoneNumbers = ContactLookup.getPhoneNumbers(
				this, contactId + "");

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();

		// Display.getSize exists from HONEYCOMB_MR2 on. Older devices use the deprecated getWidth
		// and getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		}
		else
		{
			screenWidth = (float) display.getWidth(); // deprecated
			screenHeight = (float) display.getHeight(); // deprecated
		}

		gestureDetector = new GestureDetector(this, this);
		contactImage = (ImageView) findViewById(R.id.contact_image);
		// The minimum height matches the 160dp band used when cropping below.
		contactImage.setMinimumHeight((int) toPixels(160f, this));

		Uri photo = ContactLookup.getPhotoUri(this, contactId);

		if (photo == null)
		{
			originalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.pic_phonebook_no_image);
		}
		else
		{
			BufferedInputStream buf = null;
			// If openInputStream throws, buf stays null. decodeStream then returns null, and the
			// placeholder image below is used.
			try
			{
				buf = new BufferedInputStream(getContentResolver()
						.openInputStream(photo));
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			originalBitmap = BitmapFactory.decodeStream(buf);
			try
			{
				if (buf != null)
					buf.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			if (originalBitmap == null)
			{
				originalBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.pic_phonebook_no_image);
			}
		}

		// Only bitmaps narrower than the screen are scaled up, keeping their aspect ratio. Wider
		// ones keep a factor of 1, so createScaledBitmap squeezes them to the screen width and
		// leaves their height unchanged.
		float scaleFactor = 1.0f;
		if (originalBitmap.getWidth() < screenWidth)
		{
			scaleFactor = (screenWidth / originalBitmap.getWidth());
		}

		scaledHeight = scaleFactor * originalBitmap.getHeight();

		originalBitmap = Bitmap.createScaledBitmap(originalBitmap,
				(int) screenWidth,
				(int) scaledHeight, false);

		// This is half of the height trimmed from the top and from the bottom. For example, at 320
		// dpi 160dp is 320 px; a 360x360 photo on a 720 px wide screen scales to 720 px high,
		// giving an offset of (720 - 320) / 2 = 200 and a crop 320 px high.
		imageOffset = (int) ((scaledHeight - toPixels(160f, this)) / 2);

		// An image shorter than the band gives a negative offset, which is clamped to 0 so the
		// whole image is shown.
		if (imageOffset <= 0)
		{
			imageOffset = 0;
		}

		croppedBitmap = Bitmap.createBitmap(originalBitmap, 0,
				imageOffset,
				originalBitmap.getWidth(),
				originalBitmap.getHeight() - imageOffset * 2);

		contactImage.setImageBitmap(croppedBitmap);

		TextView displayNameView = (TextView) this
				.findViewById(R.id.display_name);

		phoneNumberList = (ListView) this.findViewById(R.id.phoneno);

		displayNameView.setText(contactName);

		PhoneNumberAdapter numberAdapter = new PhoneNumberAdapter(this,
				this, phoneNumbers);

		phoneNumberList.setAdapter(numberAdapter);

	}

	/**
	 * The action name is used as the extra key and the number as its value. The receiver must
	 * filter on this exact intent action, and being local, the broadcast stays inside the app's
	 * process.
	 */
	private void sendDialerBroadcast(String action, String phoneNumber)
	{
		Intent broadcastIntent = new Intent(
				"com.elvalio.itelmobiledialer.dialerguiintent");
		broadcastIntent.putExtra(action, phoneNumber);
		LocalBroadcastManager.getInstance(this)
				.sendBroadcast(broadcastIntent);
	}

	@Override
	public void onBackPressed()
	{

		// Back first closes the options layout; only a second press leaves the activity.
		if (optionsLayout.getVisibility() == View.VISIBLE)
		{
			// Options layout is visible
			optionsLayout.setVisibility(View.GONE);
			phoneNumberList.setClickable(true);

		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Unregister the local broadcast receiver
		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(dialpadReceiver);

		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AppForegroundTracker.activityResumed();
	}

	@Override
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		AppForegroundTracker.activityLeft();
	}

	// Shows whether the contact is a favourite
	final void updateFavouriteButton()
	{
		// Starts as false, so a failed lookup shows the star as off.
		boolean isFavourite = false;
		try
		{
			isFavourite = ContactLookup.isFavourite(this,
					contactId + "");
		}
		catch (Exception error)
		{
			Log.e("ShowDetailsActivity",
					"Could not load favourite data. cause ("
							+ error.getMessage() + ")");
		}
		if (isFavourite)
		{
			favouriteButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
		}
		else
		{
			favouriteButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Processing phone number to eliminate '-' and spaces
		phoneNumber = phoneNumber.replaceAll("\\D", "");

		switch (v.getId())
		{
		case R.id.call_button:
			sendDialerBroadcast("startcall",
					phoneNumber);
			this.finish();
			Log.d("Call", phoneNumber);
			break;
		case R.id.sms_button:
			sendDialerBroadcast("startsms",
					phoneNumber);
			this.finish();
			Log.d("Call", phoneNumber);
			break;
		case R.id.ims_button:
			sendDialerBroadcast("startims",
					phoneNumber);
			this.finish();
			Log.d("Call", phoneNumber);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		// Returning true makes gestureDetector.onTouchEvent report ACTION_DOWN as handled, which
		// onTouchEvent passes on as the activity's result.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1,
			MotionEvent e2, float velocityX,
			float velocityY)
	{
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{
		scrolled = true;
		// Each step is 5dp in pixels, so 10 px at 320 dpi.
		int scrollOffset = (int) toPixels(5, this);
		// A negative distanceY means the finger moved down. Each step cuts the offset and shows a
		// taller band, stopping before the offset would go below one step. From an offset of 200
		// with 10 px steps, that is 20 steps down to 0.
		if (distanceY < 0 && imageOffset >= scrollOffset)
		{
			imageOffset -= scrollOffset;
			Bitmap scrolledBitmap = Bitmap
					.createBitmap(originalBitmap, 0, imageOffset, originalBitmap.getWidth(),
							originalBitmap.getHeight() - imageOffset * 2);
			contactImage.setImageBitmap(scrolledBitmap);
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event)
	{
		return true;
	}

	private static float toPixels(float dips, Context context)
	{
		// densityDpi / 160 converts dp to px, so 5dp at 240 dpi is 7.5 px, which callers truncate
		// to 7.
		float adjustable = context.getResources().getDisplayMetrics().densityDpi
				/ 160f;
		float pixels = dips * adjustable;
		// Results below one pixel are raised to 1, so a tiny dp value still gives a step that is
		// not zero.
		if (pixels < 1)
		{
			pixels = 1f;
		}
		return pixels;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			Log.d("Debug", "on Up");
			// On release after a scroll, the offset is recomputed and the first crop is shown
			// again, undoing the widening from onScroll.
			if (scrolled)
			{
				scrolled = false;
				imageOffset = (int) ((scaledHeight - toPixels(
						160f, this)) / 2);

				contactImage.setImageBitmap(croppedBitmap);
			}
		}

		return gestureDetector.onTouchEvent(event);

	}

}
