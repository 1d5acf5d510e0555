/*
 * Runs one chat screen, either with a single peer or with a group, and shows its messages from a
 * loader-backed cursor list. Outgoing actions such as texts, files, group edits and renames go out
 * as local broadcasts on the "dialerguiintent" action; each carries one extra named after the
 * command. Incoming updates arrive through a receiver registered on the "messageintent" action.
 * Static fields hold the open chat's peer number, group id and send flag so that the static
 * helpers and the companion listener and task classes can reach them. Attachment buttons open a
 * fragment pad or another activity, and each result in onActivityResult ends in sendFile or in
 * reopening this screen. onCreate must run first, because it creates the handler, loader, image
 * loader and views that every other method uses.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FileChooserActivity;
import com.elvalio.itelmobiledialer.afilechooser.FilePathResolver;
import com.elvalio.itelmobiledialer.asyncloading.DimensionUtil;
import com.elvalio.itelmobiledialer.asyncloading.ImageCacheConfig;
import com.elvalio.itelmobiledialer.asyncloading.ImageLoader;
import com.elvalio.itelmobiledialer.asyncloading.StorageUtil;
import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.AppForegroundTracker;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.ContactPicker;
import com.elvalio.itelmobiledialer.util.EmoticonItem;
import com.elvalio.itelmobiledialer.util.EmoticonRegistry;
import com.elvalio.itelmobiledialer.util.ImageFileUtil;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Serves as its own loader callback and popup dismiss listener, and receives emoticon, audio and
 * attachment picks, so the pad fragments and the options popup report back into this single
 * instance.
 */
public class SendMessageActivity extends FragmentActivity implements
        android.support.v4.app.LoaderManager.LoaderCallbacks, PopupWindow.OnDismissListener, EmoticonListener, AudioListener,
        AttachmentListener {
    /**
     * Set by sendTypedMessage. onLoadFinished reads it to pick the scroll-to-bottom branch and
     * then clears it after each non-null load.
     */
    public static boolean sendingMessage = false;
    /**
     * True from onResume until onPause.
     */
    public static boolean isForeground = false;
    public static Long lastSeenTime;

    /**
     * Static so that helpers and other classes can read the open chat's peer. onCreate overwrites
     * it and onDestroy resets it to "".
     */
    public static String peerNumber = "";
    /**
     * Chooses group commands and the group layout. It is set only in onCreate, and only when a
     * member list was found.
     */
    public static boolean isGroup = false;
    /**
     * Null for a one-to-one chat and also for a new group that has no id yet. When it is non-null,
     * sends and files are addressed to it instead of the peer.
     */
    public static String groupId;
    /**
     * Forwarded as the "compose" extra when this screen is reopened for a contact chosen from the
     * picker.
     */
    public static String composeText = "";
    public static String draftText = "";
    /**
     * Read once by onDismiss. A true value there is cleared and then starts the contacts picker
     * with contactPickCode.
     */
    public static boolean pickContactPending = false;

    /**
     * Subtracted, in pixels, from the screen width to get maxMessageWidth.
     */
    private static float thumbnailWidthDp = 150;

    ImageLoader imageLoader;
    /**
     * Cap for cursorPosition in onLoadFinished. A first visible row below 50 is kept as is, and
     * anything higher is clamped to 50.
     */
    private final int pageSize = 50;
    MessageCursorAdapter messageAdapter;
    public MessageOptionsPopup optionsPopup;
    private int lastCount = 0;
    int firstVisible = 0;
    /**
     * Compared with previousCount in onLoadFinished to tell whether more rows were loaded since
     * the last cursor.
     */
    int loadedCount = 1;

    MessageBroadcaster chatHelper;

    EditText messageInput = null;
    ListView messageList = null;

    private LinearLayout showOptionsLayout = null;
    private ImageView avatarView = null;

    ImageView stateIcon = null;
    TextView nameView = null;
    private TextView numberView = null;
    private LinearLayout contactInfoBar = null;
    ImageButton sendButton = null;
    private ImageButton emoticonButton = null;
    ImageButton soundButton = null;
    private ImageButton fileTransferButton;
    private boolean isLoading = false;
    private volatile boolean isActive = true;

    String[] participants = null;

    /**
     * Both default to true. They are overwritten from the store only when a group id is known.
     */
    private boolean canRemoveMembers = true;
    private boolean canSendMessages = true;

    String groupName;

    private int previousCount = 1;
    /**
     * Request code for the system contacts picker, matched in onActivityResult.
     */
    private final int contactPickCode = 100;

    private String composeDraft = "";

    Map nameCache = new HashMap();

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives while this
     * instance exists.
     */
    private BroadcastReceiver messageReceiver = new MessageBroadcastReceiver(this);

    /**
     * Created in onCreate on the main thread. updateTitle and setPresenceIcon post through it, so
     * their tasks run on the UI thread even when called from elsewhere.
     */
    private Handler uiHandler;
    CountDownTimer retryTimer = null;

    /**
     * Links starting a capture to handling its result. The photo branch sets it before the camera
     * opens, the video branch clears it, and onActivityResult sends it or deletes it.
     */
    static private String capturedMediaPath = null;

    ContactStore contactStore;

    // Sends the typed text to the peer or the group
    static void sendTypedMessage(SendMessageActivity activity) {
        // The text is read before the registration check. Empty text sends nothing and the field
        // keeps its content. For example, "hi" with no group id broadcasts "outgoingmessage" as
        // [formatted peerNumber, "hi"], then clears the field.
        String message = activity.messageInput.getText().toString();
        if (SIPProvider.registered) {
            if (!activity.messageInput.getText().toString().equals("")) {
                sendingMessage = true;
                if (groupId == null) {
                    activity.broadcastMessage("outgoingmessage", activity.contactStore.formatNumber(peerNumber),
                            message);
                } else {
                    activity.broadcastMessage("outgoinggroupmessage", groupId, message);
                }
                activity.messageInput.setText("");
            }
        } else {
            Toast.makeText(activity, R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gives the view's bounds in screen coordinates, or null for a null view. For example, a
     * 100x40 view at screen position (10,20) gives left 10, top 20, right 110, bottom 60.
     */
    public static Rect getScreenRect(View v) {
        int location[] = new int[2];

        if (v != null) {
            try {
                v.getLocationOnScreen(location);
            } catch (NullPointerException e) {
                // A failure while reading the on-screen location is reported as null, the same as
                // a missing view.
                return null;
            }

            Rect viewRect = new Rect();
            viewRect.left = location[0];
            viewRect.top = location[1];
            viewRect.right = viewRect.left + v.getWidth();
            viewRect.bottom = viewRect.top + v.getHeight();

            return viewRect;
        } else {
            return null;
        }
    }

    /**
     * Reads the MediaStore DATA column of the first row returned for the uri; null when there is
     * no cursor or no row.
     */
    private static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // getColumnIndexOrThrow throws if the provider does not return the DATA column. The
            // finally block still closes the cursor.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Hides the pad when the same button is pressed again, otherwise shows the matching fragment
    static void toggleAttachmentPad(SendMessageActivity activity, View view) {
        if (activity.lastClickedButtonId == view.getId()
                && activity.emoPadContainer.getVisibility() == View.VISIBLE) {
            activity.emoPadContainer.setVisibility(View.GONE);
        } else {
            // The pressed button's id is recorded so that a second press on it closes the pad. For
            // example, emoticon, then emoticon again, hides the pad. Emoticon followed by file
            // transfer swaps the fragment in place, because replace removes whatever the container
            // held.
            activity.lastClickedButtonId = view.getId();
            activity.emoPadContainer.setVisibility(View.VISIBLE);
            if (view.getId() == R.id.button_emoticon) {
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.emo_pad_container, new EmoPadFragment(), "emopadfragment").commit();
            } else if (view.getId() == R.id.button_filetransfer) {
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.emo_pad_container, new FileTransferFragment(), "filetransferfragment").commit();
            } else if (view.getId() == R.id.button_sound) {
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.emo_pad_container, new SoundRecorderFragment(), "soundrecorderfragment").commit();
            }
        }
    }

    /**
     * Sends a single command whose extra name is the command and whose value is a plain string. It
     * is delivered in-process through LocalBroadcastManager.
     */
    static void sendDialerCommand(SendMessageActivity activity, String command, String value) {
        Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        i.putExtra(command, value);
        android.support.v4.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
    }

    static void createGroup(SendMessageActivity activity, String[] members, String name) {
        Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        // The member numbers are joined with ";" into the first element and the group name goes in
        // the second. For example, {"111","222"} with name "Team" becomes ["111;222", "Team"].
        i.putExtra("creategroup", new String[]{ImageFileUtil.join(";", members), name});
        android.support.v4.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
    }

    /**
     * Every message-style command shares this pair layout: destination first (a number or group
     * id), then the payload (text, file path or joined members).
     */
    private void broadcastMessage(String command, String destNumber,
                                  String message) {
        Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        i.putExtra(command, new String[]{destNumber, message});
        android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    static void renameGroup(SendMessageActivity activity, String newName) {
        // The local name and header change right after the broadcast, without waiting for any
        // reply.
        activity.broadcastMessage("changegroupname", groupId, newName);
        activity.groupName = newName;
        activity.nameView.setText(newName);
    }

    // Replaces any open "dialog" fragment with the group members dialog
    static void showGroupMembersDialog(SendMessageActivity activity, String[] members) {
        android.support.v4.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment previous = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        if (previous != null) {
            transaction.remove(previous);
        }
        // Putting the transaction on the back stack lets Back dismiss the dialog.
        transaction.addToBackStack(null);
        GroupDialogFragment.newInstance(members, activity.groupName, groupId).show(transaction, "dialog");
    }

    /**
     * Expects participants to be set. Each member's shown name is looked up and stored in
     * displayNames, and the member's own number is used when no contact name exists. For example,
     * with ["111","222"] where only 111 has a name, displayNames maps 111 to that name and 222 to
     * "222", and the subtitle reads "2 participants".
     */
    final void refreshParticipants() {
        String nameText = "";
        for (int x = 0; x < participants.length; x++) {
            String dName = ContactLookup.getContactName(this, participants[x]);
            String dPhone = participants[x];
            String coma = (x < participants.length - 1 ? ", " : "");
            if (dName != null && !dName.equals("")) {
                nameText += dName + coma;
                displayNames.put(dPhone, dName);
            } else {
                nameText += dPhone + coma;
                displayNames.put(dPhone, dPhone);
            }
        }

        numberView.setText("" + participants.length + " participants");
        // With no participants left there is nobody to write to, so the input field is hidden.
        if (participants.length <= 0) {
            messageInput.setVisibility(View.GONE);
        } else {
            messageInput.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a formatted number to the name shown for it. onCreate fills it for the peer and
     * refreshParticipants fills it for group members.
     */
    HashMap displayNames;
    Rect popupRect;
    /**
     * Both offsets are set in onCreate as negative dp values converted to pixels (40dp left and
     * 190dp up). At density 2 they become -80 and -380.
     */
    int popupXOffset;
    int popupYOffset;
    int popupMargin;
    int popupGap;
    Rect anchorRect;

    /**
     * Holds at most one pad fragment at a time (emoticons, file transfer or sound recorder), as
     * chosen in toggleAttachmentPad.
     */
    FrameLayout emoPadContainer;

    private int screenWidth;
    int screenHeight;
    /**
     * Screen width minus 150dp. For example, 1080px at density 3 gives 1080 - 450 = 630.
     */
    int maxMessageWidth;

    /**
     * These bitmaps are decoded once in onCreate. placeholderMedium also serves as the image
     * loader's loading image.
     */
    Bitmap placeholderMedium;
    Bitmap videoPlaceholder;
    Bitmap fileIcon;
    private Bitmap audioIcon;

    /**
     * A quarter of the screen width in pixels, for example 270 on a 1080px screen. It is also the
     * size given to ImageLoader.
     */
    int thumbnailSize;

    private void sendFile(String filePath) {

        // Files are addressed like typed text: to the group id, or else to the formatted
        // peerNumber. When not registered, nothing is sent and a toast shows.
        if (SIPProvider.registered) {
            broadcastMessage("outgoingfile", groupId == null ? contactStore.formatNumber(SendMessageActivity.peerNumber) : groupId, filePath);
        } else {
            Toast.makeText(SendMessageActivity.this, R.string.dialer_not_registered,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shown and hidden by toggleOptions, which the menu key triggers through onPrepareOptionsMenu.
     */
    View includeOptionsLayout;

    /**
     * Only GONE counts as hidden, so a layout that is INVISIBLE is set to GONE, not shown.
     */
    final void toggleOptions() {
        if (includeOptionsLayout.getVisibility() == View.GONE) {
            includeOptionsLayout.setVisibility(View.VISIBLE);
        } else {
            includeOptionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null name is ignored. The result of delete is not checked, so a file that is missing or
     * cannot be deleted passes silently.
     */
    private static void deleteLocalFile(String fileName) {
        if (fileName == null) {
            return;
        }
        File f = new File(fileName);
        f.delete();
    }

    /**
     * Undoes the hiding that onCreate does when the group denies sending.
     */
    static void showMessageSendingLayout(SendMessageActivity activity) {
        activity.menuImage.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.message_sending_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Until this flag is set, onLoadFinished swaps in new cursors but posts no scroll task.
     */
    static void markCursorReady(SendMessageActivity activity) {
        activity.cursorReady = true;
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        // Drops the adapter's cursor when the loader is reset, so the list no longer reads from
        // it.
        messageAdapter.swapCursor(null);
    }

    /**
     * cursorPosition and scrollToBottom are written by onLoadFinished on each non-null load, for
     * the posted scroll tasks to use.
     */
    int cursorPosition = 0;
    boolean scrollToBottom = false;
    boolean cursorReady = false;

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // A null result changes nothing: the cursor is not swapped, flags are not reset and
        // previousCount stays the same.
        if (cursor != null) {
            messageAdapter.swapCursor(cursor);

            // Example: firstVisible 10 gives position 10 with scrollToBottom true. firstVisible 80
            // gives position 50 with scrollToBottom false.
            if (firstVisible < pageSize) {
                cursorPosition = firstVisible;
                scrollToBottom = true;
            } else {
                cursorPosition = pageSize;
                scrollToBottom = false;
            }
            Log.d("Position", "" + cursorPosition);
            if (cursorReady) {
                // The checks run in order, so a pending send always wins and jumps to the bottom.
                // Otherwise, new rows that are not at the last seen count scroll to new messages.
                // New rows at exactly lastCount scroll to the last one. No new rows with
                // firstVisible equal to previousCount only sets the flag. Only the first two
                // branches update lastCount.
                if (sendingMessage) {
                    messageList.post(new ScrollToBottomTask(this));
                    lastCount = cursor.getCount();
                } else if (loadedCount != previousCount && firstVisible != lastCount) {
                    messageList.post(new ScrollToNewMessagesTask(this));
                    lastCount = cursor.getCount();
                } else if (loadedCount != previousCount && firstVisible == lastCount) {
                    scrollToBottom = true;
                    messageList.post(new ScrollToLastTask(this));
                } else if (loadedCount == previousCount && firstVisible == previousCount) {
                    scrollToBottom = true;
                }
            }

            // This reset happens even before cursorReady is set, so a send flag never carries over
            // to a later load.
            sendingMessage = false;
            previousCount = loadedCount;
        }
    }

    int lastClickedButtonId;

    @Override
    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
        // The id is ignored. The only loader is the one started with id 0 in onCreate.
        return new MessageCursorLoader(this, this);
    }

    /**
     * Read from ImageFileUtil in onCreate.
     */
    int messageLimit;

    @Override
    public final void onEmoticonSelected(int position) {
        EmoticonItem item = (EmoticonItem) EmoticonRegistry.emoticons.get(position);
        // The emoticon's text is added after the current content rather than at the cursor.
        // setTextKeepState preserves the field's selection state while it replaces the text.
        messageInput.setTextKeepState(messageInput.getText() + item.text);
    }

    @Override
    public final void onAudioRecorded(String recordedAudio) {
        // A null recording is ignored and the pad stays open. Otherwise the pad closes before the
        // file is sent.
        if (recordedAudio != null) {
            Log.d("MobileDialer", "Audio file path " + recordedAudio);
            emoPadContainer.setVisibility(View.GONE);
            sendFile(recordedAudio);
        }
    }

    public final void setPresenceIcon(boolean newState) {
        // For example, true posts a task with R.drawable.active and false posts one with
        // R.drawable.inactive.
        int icon = (newState ? R.drawable.active : R.drawable.inactive);
        uiHandler.post(new SetPresenceIconTask(this, icon));
    }

    @Override
    public final void onAttachmentSelected(int id) {
        // Attachment ids map to requests: 0 is a photo (101), 1 is a video (103), 2 is a gallery
        // image (104) and 3 is the file chooser (102). The request codes are matched again in
        // onActivityResult.
        if (id == 0) {
            Intent takePictureIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                            "yyyyMMdd_HHmmss");
                    // Formatting in GMT keeps the pattern yyyyMMdd_HHmmss independent of the
                    // device's time zone. createTempFile adds unique characters between the prefix
                    // and ".jpg".
                    timeStampFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

                    // Create an image file name
                    String timeStamp = timeStampFormat.format(new Date());
                    String imageFileName = "JPEG_" + timeStamp + "_";

                    File storageDir;

                    // Both branches end in the Pictures directory. mkdir creates only the last
                    // level, so a missing parent leaves the directory absent.
                    if (StorageUtil.supportsPublicDirectories()) {
                        storageDir = Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        if (!storageDir.exists()) {
                            storageDir.mkdir();
                        }
                    } else {
                        storageDir = new File(
                                Environment.getExternalStorageDirectory(),
                                Environment.DIRECTORY_PICTURES);

                        if (!storageDir.exists()) {
                            storageDir.mkdir();
                        }
                    }

                    photoFile = File.createTempFile(imageFileName, /*
                                                                 * prefix
																 */
                            ".jpg", /* suffix */
                            storageDir /* directory */
                    );

                    // The path is saved before the camera starts, because the result handler for
                    // 101 sends this file rather than reading a path from the result.
                    capturedMediaPath = photoFile.getAbsolutePath();
                } catch (IOException ex) {
                    Log.e("MobileDialer", String.valueOf(ex));
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // EXTRA_OUTPUT makes the camera write the full image into the empty temp file
                    // created above.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                            .fromFile(photoFile));
                    startActivityForResult(takePictureIntent, 101);
                }
            }
        } else if (id == 1) {
            Intent videoCaptureIntent = new Intent(
                    MediaStore.ACTION_VIDEO_CAPTURE);
            if (videoCaptureIntent.resolveActivity(getPackageManager()) != null) {
                // The camera app makes the video's file itself, so no earlier path is kept.
                capturedMediaPath = null;
                startActivityForResult(videoCaptureIntent, 103);
            }
        } else if (id == 3) {
            Intent fileChooserIntent = new Intent(this, FileChooserActivity.class);
            startActivityForResult(fileChooserIntent, 102);
        } else if (id == 2) {
            Intent imagePickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            // Unlike the camera branches, this one does not call resolveActivity. If no app can
            // pick an image, the launch exception is caught and printed, and nothing else happens.
            try {
                startActivityForResult(imagePickIntent, 104);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void updateTitle(String newTitle) {
        uiHandler.post(new SetTitleTask(this, newTitle));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                // For a group, the picked numbers are joined with ";" and added. For a one-to-one
                // chat, this screen closes and a new one opens with the peer appended and
                // create_group set. For example, peer "111" with picks ["222","333"] reopens with
                // selectednumbers ["222","333","111"].
                ArrayList<String> numbers = data
                        .getStringArrayListExtra("selectednumbers");
                String groupName = data.getStringExtra("groupname");
                if (isGroup) {
                    broadcastMessage("addgroupmember", groupId, ImageFileUtil.join(";",
                            numbers.toArray(new String[numbers.size()])));
                } else {
                    finish();
                    numbers.add(peerNumber);
                    Log.d("MobileDialer", "Selected numbers " + numbers);
                    // The new intent has no "number" extra, so its onCreate takes the group path
                    // and builds participants from "selectednumbers".
                    Intent i = new Intent(this, SendMessageActivity.class);
                    i.putExtra("selectednumbers",
                            numbers.toArray(new String[numbers.size()]));
                    i.putExtra("groupname", groupName);
                    i.putExtra("create_group", true);
                    startActivity(i);
                }

            }
        } else if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> numbers = data
                        .getStringArrayListExtra("selectednumbers");
                // The removed numbers are joined with ";", the same way as in the add-member case.
                broadcastMessage("removegroupmember", groupId, ImageFileUtil.join(";",
                        numbers.toArray(new String[numbers.size()])));
            }
        } else if (requestCode == contactPickCode) {
            if (resultCode == RESULT_OK) {
                List<String> numberList = new LinkedList<>();

                ContactPicker contactPicker = ContactPicker.getInstance();
                numberList = contactPicker.getPhoneNumbers(this, data.getData());
                int count = numberList.size();

                // Fewer than two entries means no usable number. With exactly two, the entry at
                // index 1 is used. With more, the user chooses in a dialog.
                if (count < 2) {
                    Toast.makeText(SendMessageActivity.this,
                            R.string.no_number_found, Toast.LENGTH_LONG).show();
                } else if (count == 2) {
                    String selectedNumber = numberList.get(1);
                    // Every non-digit is removed, for example "+1 (555) 010" becomes "1555010".
                    selectedNumber = selectedNumber.replaceAll("\\D", "");
                    Intent i = new Intent(this, SendMessageActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    i.putExtra("number", selectedNumber);
                    i.putExtra("compose", composeText);
                    startActivity(i);
                } else {
                    // The list goes to ConfirmDialogue under request code 0. The number it returns
                    // is handled by the "Return Action" block at the end of this method.
                    Bundle b = new Bundle();
                    b.putSerializable("PhoneList", (Serializable) numberList);
                    Intent i = new Intent(this, ConfirmDialogue.class);
                    i.putExtra("Action", "PickFromMultipleContactsForText");
                    i.putExtra("ListOfNumbers", b);
                    startActivityForResult(i, 0);
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "No contacts selected.",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                if (capturedMediaPath != null) {
                    // The media scanner broadcast lets the gallery index the new photo. A failure
                    // there is only logged and the file is still sent.
                    final Intent mediaScanIntent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    try {
                        File f = new File(capturedMediaPath);
                        Uri contentUri = Uri.fromFile(f);
                        mediaScanIntent.setData(contentUri);
                        this.sendBroadcast(mediaScanIntent);
                    } catch (Exception e) {
                        Log.e("MobileDialer", "Eexption in adding Image or video to gallery");
                        e.printStackTrace();
                    }

                    Log.d("MobileDialer", "On activity result ok for image capture");
                    Log.d("MobileDialer", "Current photo path : " + capturedMediaPath);
                    sendFile(capturedMediaPath);
                } else {
                    Toast.makeText(this, "Something went wrong",
                            Toast.LENGTH_SHORT).show();
                }

            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(),
                        "Image capture cancelled", Toast.LENGTH_SHORT).show();
                // The empty file that createTempFile made before the camera started is removed.
                deleteLocalFile(capturedMediaPath);
                Log.d("MobileDialer", "Image capture canceled");
            }

        } else if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                // The resolved path is sent without a null check and is also shown in a toast.
                String path = FilePathResolver.getPath(this, uri);
                sendFile(path);
                Toast.makeText(this, path, Toast.LENGTH_SHORT).show();

            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "File selection canceled", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 103) {
            if (resultCode == RESULT_OK) {
                Log.d("MobileDialer", "On activity result ok for Video capture");
                Uri videoUri = data.getData();
                // The video app returns a content uri, which is turned into a file path through
                // the MediaStore DATA column. A null path means nothing is sent.
                capturedMediaPath = getRealPathFromUri(this, videoUri);
                Log.d("MobileDialer", "Current video path " + capturedMediaPath);
                if (capturedMediaPath != null) {
                    sendFile(capturedMediaPath);
                } else {
                    Toast.makeText(this, "Something went wrong",
                            Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(),
                        "Video capture cancelled", Toast.LENGTH_SHORT).show();
                // The path was cleared when the video capture started, so here it is usually null
                // and nothing is deleted.
                deleteLocalFile(capturedMediaPath);
                Log.d("MobileDialer", "Video capture canceled");
            }
        } else if(requestCode == 104){
            if(resultCode == RESULT_OK){
                Uri uri = data.getData();
                Log.d("MobileDialer", "Uri " + uri);
                String path = FilePathResolver.getPath(this, uri);
                Log.d("MobileDialer", "File path " + path);
                // Only a non-empty path that FilePathResolver.isLocal accepts is sent. Anything
                // else gets the toast.
                if(path != null && path.length() != 0 && FilePathResolver.isLocal(path)) {
                    sendFile(path);
                }
                else {
                    Toast.makeText(this, "The selected file is not locally stored", Toast.LENGTH_LONG).show();
                }
            }
            else if(resultCode == RESULT_CANCELED){
                Toast.makeText(this, "Image selection canceled", Toast.LENGTH_SHORT).show();
            }
        }
        // This check runs after the request-code branches, for any code. Any result whose data has
        // "Return Action" set to PickFromMultipleContactsForText opens a chat with the picked
        // number, stripped to digits.
        boolean dialog = false;
        if (data != null) {
            if (data.hasExtra("Return Action"))
                if (data.getStringExtra("Return Action").equals(
                        "PickFromMultipleContactsForText")) {
                    dialog = true;

                }
        }
        if (dialog) {

            String selectedNumber = data.getStringExtra("NumberPicked");
            Intent i = new Intent(this, SendMessageActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            i.putExtra("number", selectedNumber.replaceAll("\\D", ""));
            i.putExtra("compose", composeText);
            startActivity(i);
        }
    }

    @Override
    public void onBackPressed() {
        // Each press closes one layer: the pad first, then the options, and only then the
        // activity.
        if (findViewById(R.id.emo_pad_container).getVisibility() == View.VISIBLE)
            findViewById(R.id.emo_pad_container).setVisibility(View.GONE);
        else if (showOptionsLayout.getVisibility() == View.VISIBLE) {
            showOptionsLayout.setVisibility(View.GONE);
        } else
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_message);
        // The keyboard stays hidden when the screen opens, until the user taps the field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        uiHandler = new Handler();

        contactStore = ContactStore.getInstance(this);
        // These statics are overwritten each time a chat screen is created, so the most recently
        // created screen determines them.
        groupId = getIntent().getStringExtra("groupid");
        groupName = getIntent().getStringExtra("groupname");
        // A null or empty group name falls back to "Group".
        if (groupName == null || groupName.length() == 0) {
            groupName = "Group";
        }
        peerNumber = getIntent().getStringExtra("number");
        peerNumber = contactStore.formatNumber(SendMessageActivity.peerNumber);

        boolean create_group = getIntent().getBooleanExtra("create_group",
                false);

        DisplayMetrics metric = getResources().getDisplayMetrics();
        // Converted from dp using the display metrics. At density 3, 40dp becomes 120px, so the
        // offset is -120.
        popupXOffset = -(int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 40, metric);
        popupYOffset = -(int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 190, metric);
        popupMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, metric);
        optionsPopup = new MessageOptionsPopup(SendMessageActivity.this);
        optionsPopup.setOnDismissListener(SendMessageActivity.this);
        displayNames = new HashMap();

        // Read again as the raw extra. Null here means a group: opened with its id (members from the
        // store), or with selected numbers for a new group.
        peerNumber = getIntent().getStringExtra("number");
        if (peerNumber == null) {
            // An existing group takes its members from the store, and a new group takes the
            // numbers passed in. Each member is formatted the same way the peer number is.
            String[] numberList = groupId != null ? contactStore.getGroupMembers(groupId) : getIntent()
                    .getStringArrayExtra("selectednumbers");
            if (numberList != null) {
                isGroup = true;
                participants = new String[numberList.length];
                Log.d("MobileDialer", "Group members ");
                for (int x = 0; x < numberList.length; x++) {
                    participants[x] = contactStore.formatNumber(numberList[x]);
                    Log.d("MobileDialer", "" + participants[x]);
                }
            }

        } else {
            isGroup = false;
            peerNumber = contactStore.formatNumber(peerNumber);
        }

        Display widthDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        // Before HONEYCOMB_MR2 the width comes from the older getWidth call. Later versions use
        // getSize into a Point.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            screenWidth = widthDisplay.getWidth();
        } else {
            Point size = new Point();
            widthDisplay.getSize(size);

            screenWidth = size.x;
        }

        Display heightDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            screenHeight = heightDisplay.getHeight();
        } else {
            Point size = new Point();
            heightDisplay.getSize(size);

            screenHeight = size.y;
        }

        maxMessageWidth = screenWidth
                - DimensionUtil.dpToPx(SendMessageActivity.thumbnailWidthDp, this);

        showOptionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
        showOptionsLayout.setVisibility(View.GONE);

        findViewById(R.id.emo_pad_container).setVisibility(View.GONE);

        messageInput = (EditText) findViewById(R.id.message_out);

        messageInput.setOnEditorActionListener(new ComposeEditorActionListener(this));

        // The text watcher is attached only when file transfer is on. The last lines of onCreate
        // also switch the send button and the file and sound buttons by this same flag.
        if (SIPProvider.getInstance().FILE_TRANSFER) {
            messageInput.addTextChangedListener(new ComposeTextWatcher(this));
        }

        messageList = (ListView) findViewById(R.id.message_list);
        // With the soft input hidden, the list takes focus instead of the text field.
        messageList.requestFocus();
        messageAdapter = new MessageCursorAdapter(this);
        messageList.setAdapter(messageAdapter);
        // Loader id 0 goes through onCreateLoader to a MessageCursorLoader, and its cursors arrive
        // in onLoadFinished.
        getSupportLoaderManager().initLoader(0, null, this);

        sendButton = (ImageButton) findViewById(R.id.button_send);
        sendButton.setOnClickListener(new SendClickListener(this));

        emoPadContainer = (FrameLayout) findViewById(R.id.emo_pad_container);

        fileTransferButton = (ImageButton) findViewById(R.id.button_filetransfer);
        fileTransferButton.setOnClickListener(new FileTransferClickListener(this));
        emoticonButton = (ImageButton) findViewById(R.id.button_emoticon);
        emoticonButton.setOnClickListener(new EmoticonClickListener(this));
        soundButton = (ImageButton) findViewById(R.id.button_sound);
        soundButton.setOnClickListener(new SoundClickListener(this));
        stateIcon = (ImageView) findViewById(R.id.state);
        nameView = (TextView) findViewById(R.id.name);
        numberView = (TextView) findViewById(R.id.number);
        if (isGroup) {
            stateIcon.setVisibility(View.GONE);
        }

        // The online state sets an initial icon. The presence status below then overrides it for
        // values 1 to 4, and any other status keeps this icon.
        if (contactStore.getOnlineState(peerNumber) == 1) {
            stateIcon.setImageResource(android.R.drawable.presence_online);
        } else {
            stateIcon.setImageResource(android.R.drawable.presence_offline);
        }

        if (!isGroup) {
            String name = ContactLookup.getContactName(this, peerNumber);
            if (name != null && !name.equals("")) {
                nameView.setText(name);
                numberView.setText(peerNumber);
                displayNames.put(peerNumber, name);
            } else {
                nameView.setText(peerNumber);
                numberView.setText(R.string.unknown);
                displayNames.put(peerNumber, peerNumber);
            }
        } else {
            refreshParticipants();
            // A group that has no id yet gets a disabled input with a waiting hint. An existing
            // group reads its current name from the store.
            if (SendMessageActivity.groupId == null) {
                nameView.setText(groupName);
                messageInput.setEnabled(false);
                messageInput.setHint("Please wait...");
            } else {
                groupName = ContactStore.getInstance(this).getGroupName(groupId);
                nameView.setText(groupName);
            }
        }

        int presenceStatus = contactStore.getPresenceStatus(peerNumber);
        if (presenceStatus == 1)
            stateIcon.setImageResource(android.R.drawable.presence_online);
        else if (presenceStatus == 4)
            stateIcon.setImageResource(android.R.drawable.presence_offline);
        else if (presenceStatus == 2)
            stateIcon.setImageResource(android.R.drawable.presence_busy);
        else if (presenceStatus == 3)
            stateIcon.setImageResource(android.R.drawable.presence_away);

        contactInfoBar = (LinearLayout) findViewById(R.id.contact_info_bar);
        contactInfoBar.setOnClickListener(new ContactInfoClickListener(this));

        menuImage = (ImageView) findViewById(R.id.imageViewMenu);
        menuImage.setOnClickListener(new MenuClickListener(this));
        includeOptionsLayout = findViewById(R.id.include_options_layout);

        TextView addPeople = (TextView) findViewById(R.id.textViewAddPeople);
        TextView leaveChat = (TextView) findViewById(R.id.textViewLeaveChat);
        TextView removePeople = (TextView) findViewById(R.id.textViewRemovePeople);
        TextView changeGroupName = (TextView) findViewById(R.id.textViewChangeGroupName);

        if (!isGroup) {
            leaveChat.setVisibility(View.GONE);
            removePeople.setVisibility(View.GONE);
            changeGroupName.setVisibility(View.GONE);
        }

        // Without a group id both permissions stay true. With one, a stored value of 1 grants the
        // permission and any other value denies it.
        if (!(groupId == null)) {
            canRemoveMembers = ContactStore.getInstance(this).getRemoveMemberPermission(groupId) == 1;
            canSendMessages = ContactStore.getInstance(this).getSendMessagePermission(groupId) == 1;
        }

        // Denying sending hides the menu and the whole sending area. showMessageSendingLayout
        // shows them again.
        if (!canSendMessages) {
            menuImage.setVisibility(View.GONE);
            findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
        }

        if (!canRemoveMembers) {
            removePeople.setVisibility(View.GONE);
        }

        includeOptionsLayout = findViewById(R.id.include_options_layout);

        addPeople.setOnClickListener(new AddPeopleClickListener(this));
        removePeople.setOnClickListener(new RemovePeopleClickListener(this));
        leaveChat.setOnClickListener(new LeaveGroupClickListener(this));
        changeGroupName.setOnClickListener(new ChangeGroupNameClickListener(this));

        placeholderMedium = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.placeholder_medium);
        videoPlaceholder = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.video_placeholder);
        fileIcon = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.ic_file_icon_big);

        audioIcon = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.ic_audio_file_icon);

        Display thumbnailDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        // Same version split as the screen size: a quarter of the width, for example 1080 / 4 =
        // 270 pixels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            thumbnailSize = thumbnailDisplay.getWidth() / 4;
        } else {
            Point size = new Point();
            thumbnailDisplay.getSize(size);

            thumbnailSize = size.x / 4;
        }

        messageList.setOnScrollListener(new MessageListScrollListener(this));

        ImageCacheConfig cacheConfig = new ImageCacheConfig(this,
                "thumbs");
        // 10% of the maximum heap, expressed in kilobytes. For example, a 256 MB heap gives
        // 268435456 x 0.1 / 1024, which is about 26214.
        cacheConfig.memoryCacheSize = Math.round(0.1f * Runtime.getRuntime().maxMemory()
                / 1024);

        // The loading image and cache are set before initialize is called.
        imageLoader = new ImageLoader(this, thumbnailSize);
        imageLoader.setLoadingImage(placeholderMedium);
        imageLoader.addImageCache(getSupportFragmentManager(), cacheConfig);
        imageLoader.initialize();

        // A "compose" extra pre-fills the input, for example the text carried over when a contact
        // is picked.
        if (this.getIntent().hasExtra("compose")) {
            composeDraft = this.getIntent().getStringExtra("compose");
            messageInput.setText(composeDraft);
        }

        // The receiver is registered before the "changestatus" broadcast on the same action, so
        // this activity's own receiver is among those that get it.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));

        Intent i = new Intent("com.elvalio.itelmobiledialer.messageintent");
        i.putExtra("changestatus", true);
        android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(i);

        // Both posts go through uiHandler, which was created above, so they run after onCreate
        // returns.
        updateTitle(ITelMobileDialerGUI.titleText);
        setPresenceIcon(SIPProvider.registered);
        messageLimit = ImageFileUtil.getMessageLimit(this);
        if (create_group) {
            // Only a newly created group waits 100 ms before running DelayedScrollTask.
            uiHandler.postDelayed(new DelayedScrollTask(this), 100);
        }

        pendingIds = new HashSet();

        // Without file transfer, only the send button stays. With it, the send button is hidden
        // and the file and sound buttons remain.
        if(!SIPProvider.getInstance().FILE_TRANSFER) {
            fileTransferButton.setVisibility(View.GONE);
            soundButton.setVisibility(View.GONE);
        }
        else {
            sendButton.setVisibility(View.GONE);
        }
    }

    HashSet pendingIds;

    ImageView menuImage;

    @Override
    protected void onDestroy() {
        // Clearing peerNumber here means other readers of the static see no open peer once this
        // screen is gone.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        SendMessageActivity.peerNumber = "";
        super.onDestroy();
        imageLoader.closeCache();
    }

    @Override
    public void onDismiss() {
        // The contact picker starts only after the options popup has closed, and only when a pick
        // was requested. The flag is cleared first, so later dismissals do nothing.
        if (SendMessageActivity.pickContactPending) {
            SendMessageActivity.pickContactPending = false;
            startActivityForResult(new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI), contactPickCode);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, which sets isForeground back to true and calls
        // setExitTasksEarly(false).
        SendMessageActivity.isForeground = false;
        imageLoader.setPauseWork(false);
        imageLoader.setExitTasksEarly(true);
        imageLoader.flushCache();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each menu key press shows or hides the options layout before the normal menu preparation
        // runs.
        toggleOptions();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // The flag is set before super.onResume, so it is already true while the resume runs.
        SendMessageActivity.isForeground = true;
        super.onResume();
        showOptionsLayout.setVisibility(View.GONE);
        AppForegroundTracker.activityResumed();

        imageLoader.setExitTasksEarly(false);
    }

    @Override
    protected void onUserLeaveHint() {
        // Reported to AppForegroundTracker together with activityResumed in onResume.
        super.onUserLeaveHint();
        AppForegroundTracker.activityLeft();
    }
}
