package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The child views of a chat history row, and the conversation it shows.
 */
final class HistoryItemHolder {
    TextView header;
    CheckBox checkBox;
    TextView name;
    ImageView type;
    TextView number;
    TextView time;
    ImageView contactImage;
    TextView lastMessage;
    TextView notification;
    LinearLayout content;
    LinearLayout headerLayout;
    String contactNumber;
    String groupId;
}
