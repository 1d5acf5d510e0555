package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a transfer log row or header.
 */
final class TransferLogViewHolder {

    int viewType;
    TextView name;
    ImageView statusIcon;
    TextView number;
    TextView time;
    ImageView contactImage;
    TextView amount;
    long transactionId;
}
