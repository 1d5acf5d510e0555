package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The child views of a group members row.
 */
final class MemberViewHolder {
    TextView name;
    ImageView presenceIcon;
    TextView status;
    ImageView contactImage;
    ImageButton callButton;
    ImageButton addToContactButton;
    ImageButton removeButton;
}
