/*
 * Each row is built from the cursor's number, messagecontent, messagetype, deliverystatus and date
 * columns. Sizes, display names, placeholder bitmaps, the image loader and the options popup all
 * come from the owning SendMessageActivity. newView fixes the size caps and the long-press hook
 * once for each inflated row. bindView restyles recycled rows in full, so each branch sets the
 * thumbnail's visibility and both texts. onLongClick maps the pressed row back to its cursor
 * position through the activity's messageList and loads that message into the popup before showing
 * it.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.EmoticonRegistry;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * The conversation's rows: sent messages on the right, received ones on the left (in a group under
 * the sender's name), text with its emoticons as images; a file message shows its picture's thumbnail
 * or an icon, its name and its transfer state. A long press opens the options popup over the row.
 */
final class MessageCursorAdapter extends CursorAdapter implements View.OnLongClickListener {

    MessageCursorAdapter(SendMessageActivity activity) {
        // Starts without a cursor and without auto-requery, so the list is empty until a cursor is
        // swapped or changed in.
        super(activity, null, false);
        this.activity = activity;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(R.layout.ims_message_item, parent, false);
        ((TextView) row.findViewById(R.id.message_text)).setMaxWidth(activity.maxMessageWidth);
        ImageView thumbnail = (ImageView) row.findViewById(R.id.message_thumbnail);
        thumbnail.setMaxWidth(activity.thumbnailSize);
        thumbnail.setMaxHeight(activity.thumbnailSize);
        row.setOnLongClickListener(this);
        return row;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        String number = cursor.getString(cursor.getColumnIndex("number"));
        String content = cursor.getString(cursor.getColumnIndex("messagecontent"));
        // A messagetype of 0 marks a message this user sent; any other value is drawn as received.
        boolean sent = cursor.getInt(cursor.getColumnIndex("messagetype")) == 0;
        int status = cursor.getInt(cursor.getColumnIndex("deliverystatus"));
        String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
        TextView sender = (TextView) view.findViewById(R.id.message_sender);
        TextView text = (TextView) view.findViewById(R.id.message_text);
        TextView state = (TextView) view.findViewById(R.id.message_status);
        ImageView thumbnail = (ImageView) view.findViewById(R.id.message_thumbnail);

        ((LinearLayout) view).setGravity(sent ? Gravity.RIGHT : Gravity.LEFT);
        view.findViewById(R.id.message_bubble).setBackgroundResource(sent ? R.color.ims_bubble_sent : R.color.ims_bubble_received);
        // The sender's name shows only on received messages in a group chat.
        sender.setVisibility(SendMessageActivity.isGroup && !sent ? View.VISIBLE : View.GONE);
        Object name = activity.displayNames.get(number);
        // Falls back to the raw number when displayNames has no entry for it.
        sender.setText(name != null ? name.toString() : number);

        // For example, "[file]:/sdcard/a.JPG" gives the path "/sdcard/a.JPG" and the lowercase
        // "/sdcard/a.jpg", which matches the image pattern, so the thumbnail is loaded from the
        // file.
        if (content.startsWith("[file]:")) {
            String path = content.substring("[file]:".length());
            String lowerPath = path.toLowerCase();
            thumbnail.setVisibility(View.VISIBLE);
            thumbnail.setTag(null);
            // matches() must cover the whole string, so the extension has to end the path; a
            // "photo.png.txt" gets the generic file icon.
            if (lowerPath.matches(".*\\.(jpe?g|png|gif|bmp)")) {
                activity.imageLoader.loadImage(path, thumbnail, false);
            } else {
                thumbnail.setImageBitmap(lowerPath.matches(".*\\.(mp4|3gp)") ? activity.videoPlaceholder : activity.fileIcon);
            }
            text.setText(new File(path).getName());
            // The state reads, for instance, the short time, two spaces, then the transfer
            // wording.
            state.setText(time + "  " + context.getString(transferState(sent, status)));
        } else {
            // Hidden again because a recycled row may have shown a file's thumbnail.
            thumbnail.setVisibility(View.GONE);
            text.setText(EmoticonRegistry.addEmoticons(context, content));
            state.setText(time);
        }
    }

    /** 200 done, 404 failed, anything else still going. */
    private static int transferState(boolean sent, int status) {
        // The direction picks the wording: a sent message with status 0 gets ft_sending_ongoing.
        if (status == 200) {
            return sent ? R.string.ft_sending_successful : R.string.ft_receiving_sucessful;
        } else if (status == 404) {
            return sent ? R.string.ft_sending_failed : R.string.ft_receiving_failed;
        }
        return sent ? R.string.ft_sending_ongoing : R.string.ft_receiving_ongoing;
    }

    /** Puts the row's message on the popup's buttons and shows the popup above the row, or below it near the top. */
    @Override
    public final boolean onLongClick(View row) {
        // The row's position comes from the list, not from the cursor's current position, which
        // binding moves.
        Cursor cursor = (Cursor) getItem(activity.messageList.getPositionForView(row));
        String content = cursor.getString(cursor.getColumnIndex("messagecontent"));
        MessageOptionsPopup popup = activity.optionsPopup;
        popup.copyButton.setTag(content);
        popup.forwardButton.setTag(content);
        // The id goes in as a Long, which PopupDeleteListener casts back.
        popup.deleteButton.setTag(cursor.getLong(cursor.getColumnIndex("_id")));
        activity.anchorRect = SendMessageActivity.getScreenRect(row);
        int y = activity.anchorRect.top + activity.popupYOffset;
        // With a row top of 50 and an offset of -100, y would be -50. If that is below
        // popupMargin, the popup goes to the row's bottom plus the margin instead.
        if (y < activity.popupMargin) {
            y = activity.anchorRect.bottom + activity.popupMargin;
        }
        popup.showAtLocation(row, Gravity.NO_GRAVITY, activity.anchorRect.centerX() + activity.popupXOffset, y);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    final SendMessageActivity activity;
}
