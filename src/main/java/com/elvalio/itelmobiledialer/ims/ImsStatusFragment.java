/*
 * Lets the user pick a presence status and edit a presence note, and shows and changes the owner's
 * profile picture. A status click selects one of four checked entries, which writes the static
 * presenceStatus, and then postStatus saves the status and note to the "MobileDialer" preferences
 * and sends a local broadcast. The picture path runs from pickProfileImage, which creates a camera
 * output file and opens a chooser with request code 100, to onActivityResult, which resolves the
 * chosen image to a file path and uploads it with the stored credentials. An "uploadComplete"
 * receiver is registered in onCreateView and unregistered in onDestroyView, so it lives only while
 * the view does.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FilePathResolver;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.EmoticonRegistry;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.ImageFileUtil;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ImsStatusFragment extends Fragment implements View.OnClickListener {

	TextView statusText;
	private TextView currentStatusView;
	/**
	 * Static, so the chosen status and note outlive this fragment's views; onCreateView preselects
	 * from presenceStatus, and an empty or unknown value selects no entry.
	 */
	public static String presenceStatus = "", presenceNote = "";
	private ViewGroup rootView = null;
	private LinearLayout statusLayout;
	private CheckedTextView availableCheck, busyCheck, awayCheck, offlineCheck, selectedCheck = null;

	private String username, password;

	
	ImageView ownerImage;
	private SharedPreferences prefs;
	/**
	 * Set by pickProfileImage and read by onActivityResult; it is the only link between the
	 * camera's output file and the result.
	 */
	Uri cameraImageUri;
	private String selectedImagePath;
	private BroadcastReceiver uploadReceiver;

	// Offers the camera apps alongside the gallery picker in one chooser
	static void pickProfileImage(ImsStatusFragment fragment) {
		try {
			// If the file cannot be created, cameraImageUri is null, so no earlier file is written over.
			fragment.cameraImageUri = Uri.fromFile(ImageFileUtil.createImageFile());
		} catch (IOException e) {
			fragment.cameraImageUri = null;
			Log.e("ProfileImage", "Expetion creating Image File " + e);
			e.printStackTrace();
		}
		// One intent per installed camera activity, each pinned to its own component and package
		// so the chooser lists them separately.
		List cameraIntents = new ArrayList();
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		for (ResolveInfo info : fragment.getActivity().getPackageManager().queryIntentActivities(captureIntent, 0)) {
			Intent cameraIntent = new Intent(captureIntent);
			cameraIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
			cameraIntent.setPackage(info.activityInfo.packageName);
			// The camera writes the photo to cameraImageUri.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.cameraImageUri);
			cameraIntents.add(cameraIntent);
		}
		Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
		Intent chooser = Intent.createChooser(galleryIntent, "Select Source");
		// Camera intents are added as initial intents, so they appear next to the gallery targets
		// in the same chooser.
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) cameraIntents.toArray(new Parcelable[0]));
		// Request code 100 is the code onActivityResult checks for.
		fragment.startActivityForResult(chooser, 100);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			Log.d("ProfileImage", "On activity result");
			boolean fromCamera;
			// Null data is taken as a camera result; data with no action, or with an action other
			// than ACTION_IMAGE_CAPTURE, is taken as a gallery pick.
			if (data == null) {
				fromCamera = true;
			} else {
				String action = data.getAction();
				if (action == null) {
					fromCamera = false;
				} else {
					fromCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
				}
			}

			Uri selectedImageUri;
			if (fromCamera) {
				selectedImageUri = cameraImageUri;
            } else {
				if (data == null) {
					selectedImageUri = null;
                } else {
					selectedImageUri = data.getData();
                }

				// A gallery pick leaves the pre-created camera file, if any, unused, so it is deleted.
				if (cameraImageUri != null)
					deleteFile(FilePathResolver.getPath(this.getActivity(),cameraImageUri));
			}
			
			Log.d("ProfileImage", "Image uri " + selectedImageUri);
			if(selectedImageUri!=null) {
				// A null path or a path to a missing file shows a toast; otherwise the file is
				// uploaded with the stored username and password.
				selectedImagePath = FilePathResolver.getPath(this.getActivity(), selectedImageUri);
				File imageFile = selectedImagePath == null ? null : new File(selectedImagePath);
				if(imageFile==null || !imageFile.exists()) {
					Toast.makeText(this.getActivity(), "Selected file path could not be resolved", Toast.LENGTH_SHORT).show();
				}
				else {
					ProfilePictureHelper helper=new ProfilePictureHelper(this.getActivity());
					helper.uploadProfilePicture(SIPProvider.getInstance().profilePictureBaseUrl.toString(), username, password, selectedImagePath);
				}
			}	
			else {
				Toast.makeText(this.getActivity(), "No image was selected", Toast.LENGTH_SHORT).show();
			}
		}
		else if(requestCode == 100 && resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(this.getActivity(), "No image was selected", Toast.LENGTH_SHORT).show();
			// On cancel, the pre-created camera file is deleted as well.
			if (cameraImageUri != null)
				deleteFile(FilePathResolver.getPath(this.getActivity(),cameraImageUri));
		}
	}

	/**
	 * Returns File.delete's result, false when nothing was removed; every caller here ignores it.
	 */
	private static boolean deleteFile(String path) {
		File file = new File(path);
		return file.delete();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.ims_status_change_new_layout, null);
		// Both default to "" when nothing has been stored.
		prefs = this.getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
		username = prefs.getString("username", "");
		password = prefs.getString("password", "");

		statusText = (TextView) this.rootView.findViewById(R.id.ims_status_textview);

		currentStatusView = (TextView) this.rootView.findViewById(R.id.ims_status_current_state);

		availableCheck = (CheckedTextView) this.rootView.findViewById(R.id.ims_status_available_chek);
		availableCheck.setOnClickListener(this);
		busyCheck = (CheckedTextView) this.rootView.findViewById(R.id.ims_status_busy_chek);
		busyCheck.setOnClickListener(this);
		awayCheck = (CheckedTextView) this.rootView.findViewById(R.id.ims_status_away_chek);
		awayCheck.setOnClickListener(this);
		offlineCheck = (CheckedTextView) this.rootView.findViewById(R.id.ims_status_offline_chek);
		offlineCheck.setOnClickListener(this);

		// The stored value "closed" maps to the offline entry, matching what selectStatus writes.
		if (presenceStatus.equals("available")) {
			selectStatus(R.id.ims_status_available_chek);

		} else if (presenceStatus.equals("busy")) {
			selectStatus(R.id.ims_status_busy_chek);

		} else if (presenceStatus.equals("away")) {
			selectStatus(R.id.ims_status_away_chek);

		} else if (presenceStatus.equals("closed")) {
			selectStatus(R.id.ims_status_offline_chek);
		}

		statusLayout = (LinearLayout) this.rootView.findViewById(R.id.ims_status_layout);
		statusLayout.setOnClickListener(this);

		statusText.setText(EmoticonRegistry.addEmoticons(this.getActivity(), this.prefs.getString("presence_note", "")));

		ownerImage = (ImageView) rootView.findViewById(R.id.ownerImage);
		final String imagePath=ProfilePictureHelper.getProfilePictureFile(this.getActivity(),null).getAbsolutePath();
		// Falls back from the saved profile picture file to the owner's contact photo, then to the
		// placeholder image.
		Bitmap bitmap=ProfilePictureHelper.decodeBitmap(imagePath, ownerImage.getHeight(), ownerImage.getWidth());
		if(bitmap!=null) {			
			ownerImage.setImageBitmap(bitmap);
		}
		else {
			Uri uri=ContactLookup.getOwnerPhotoUri(this.getActivity());
			if (uri != null) {
				ownerImage.setImageURI(uri);
			}			
			else {
				ownerImage.setImageResource(R.drawable.pic_phonebook_no_image);
			}
		}
		
		ImageView uploadBtn=(ImageView)rootView.findViewById(R.id.upload_image);
		// Only the button's visibility depends on the base URL; the click listener below is
		// attached either way.
		if(SIPProvider.getInstance().profilePictureBaseUrl.isEmpty()) {
			uploadBtn.setVisibility(View.GONE);
		}
		uploadBtn.setOnClickListener(new ProfileImageClickListener(this));
		
		uploadReceiver = new ProfilePictureReceiver(this);
		// Must stay paired with the unregister in onDestroyView, or a later onCreateView would
		// register a second receiver.
		android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(uploadReceiver, new IntentFilter("uploadComplete"));
		
		return rootView;
	}

	@Override
	public final void onDestroyView() {
		android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
		super.onDestroyView();
	}

	private void selectStatus(int id) {
		CheckedTextView[] checks = { availableCheck, busyCheck, awayCheck, offlineCheck };
		// Maps the clicked id to its entry, status string and presence drawable; an unknown id
		// returns before anything changes.
		int currentStatusResource = -1;
		CheckedTextView activated = null;
		switch (id) {
		case R.id.ims_status_away_chek: {
			activated = awayCheck;
			presenceStatus = "away";
			currentStatusResource = android.R.drawable.presence_away;
			break;
		}
		case R.id.ims_status_offline_chek: {
			activated = offlineCheck;
			presenceStatus = "closed";
			currentStatusResource = android.R.drawable.presence_offline;
			break;
		}
		case R.id.ims_status_busy_chek: {
			activated = busyCheck;
			presenceStatus = "busy";
			currentStatusResource = android.R.drawable.presence_busy;
			break;
		}
		case R.id.ims_status_available_chek: {
			activated = availableCheck;
			presenceStatus = "available";
			currentStatusResource = android.R.drawable.presence_online;
			break;
		}
		default: {
			return;
		}
		}

		// Uncheck every other status entry
		for (int i = 0; i < 4; i++) {
			if (checks[i] != activated && activated.getId() != checks[i].getId()) {
				if (checks[i].isChecked()) {
					checks[i].toggle();
				}
			}
		}

		// Toggling only when the entry is not already selectedCheck keeps a repeated click from
		// unticking it. For example, choosing busy while available is ticked: the loop unticks
		// available, busy is toggled on and becomes selectedCheck.
		if (selectedCheck != activated) {
			activated.toggle();
			this.selectedCheck = activated;
		}

		currentStatusView.setText(activated.getText().toString());
		currentStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, currentStatusResource, 0);
	}

	public final void postStatus() {
		// The note comes from the label, not from the dialog, so the label must be updated before
		// this is called.
		presenceNote = statusText.getText().toString();
		// commit writes the preferences synchronously, so they are saved before the broadcast
		// below is sent.
		this.prefs.edit().putString("presence_note", presenceNote).putString("presence_status", presenceStatus).commit();
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("changestatus", new String[0]);
		android.support.v4.content.LocalBroadcastManager.getInstance(this.getActivity()).sendBroadcast(intent);
		statusText.setTextKeepState(EmoticonRegistry.addEmoticons(this.getActivity(), presenceNote));
		Toast.makeText(this.getActivity(), R.string.status_posted, Toast.LENGTH_LONG).show();
	}

	@Override
	public final void onClick(View v) {
		// Every id except ims_status_layout, including all four status entries, falls through to
		// default, so even re-clicking the current status posts it again.
		switch (v.getId()) {
		case R.id.ims_status_available_chek:
		case R.id.ims_status_offline_chek:
		case R.id.ims_status_busy_chek:
		case R.id.ims_status_away_chek:
		default: {
			selectStatus(v.getId());
			postStatus();
			break;
		}
		case R.id.ims_status_layout: {
			// Opens an edit dialog filled with the current note, capped at 500 characters, with
			// the cursor placed at the end.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.set_status);
			final EditText editText = new EditText(getActivity());
			editText.setText(statusText.getText().toString());
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
			editText.setSelection(editText.getText().toString().length());					
			builder.setView(editText);
			builder.setPositiveButton(R.string.ok_button, new StatusOkListener(this, editText));
			builder.setNegativeButton(R.string.cancel, new StatusCancelListener(this));
			builder.create().show();
			break;
		}
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		((InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.statusText.getWindowToken(),
				0);
	}

}
