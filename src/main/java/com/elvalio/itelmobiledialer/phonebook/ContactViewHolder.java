package com.elvalio.itelmobiledialer.phonebook;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a contact row.
 */
final class ContactViewHolder {

    TextView header;
    TextView nameView;
    ImageView callFreeIcon;
    ImageView contactImage;
}
