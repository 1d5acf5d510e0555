/*
 * Renders the transfer history as one list that mixes section-header rows with entry rows. It uses
 * the cursor, headerOffsets and headerTitles inherited from TopUpCursorAdapter. View type 0 is an
 * entry: the cursor moves to the data row under the list position, and its number, amount, status,
 * date and transaction id fill the row, with the contact name and photo looked up by number. Any
 * other type is a header, whose text comes from headerTitles for that position. Recycled views
 * carry a TransferLogViewHolder that records the type they were built for.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.topup.TopUpCursorAdapter;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

import java.text.DateFormat;
import java.util.Date;

final class TransferHistoryAdapter extends TopUpCursorAdapter {

    /**
     * The cursor and the date column name go to the superclass; owner supplies the activity used
     * for inflation, strings and contact lookups.
     */
    public TransferHistoryAdapter(MoneyTransferReportFragment owner, Cursor cursor, String dateColumn) {
        super(cursor, dateColumn);
        this.owner = owner;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        TransferLogViewHolder entry = null;
        View view = convertView;
        // Decides which branch below runs: 0 binds an entry row, and any other value binds a
        // header row.
        int type = getItemViewType(position);

        // When the cursor is empty, nothing is inflated or bound, and convertView is returned as
        // given, which may be null.
        if (cursor.getCount() > 0)
            if (type == 0) {

                if (view == null) {
                    // Inflated with a null parent, so the list does not supply the root layout
                    // params.
                    view = owner.getActivity().getLayoutInflater().inflate(R.layout.money_transfer_log_items, null);
                    entry = new TransferLogViewHolder();
                    entry.viewType = type;
                    entry.name = (TextView) view.findViewById(R.id.pcl_name);
                    entry.statusIcon = (ImageView) view.findViewById(R.id.pcl_type);
                    entry.number = (TextView) view.findViewById(R.id.pcl_number);
                    entry.time = (TextView) view.findViewById(R.id.pcl_time);
                    entry.contactImage = (ImageView) view.findViewById(R.id.contact_image);
                    entry.amount = (TextView) view.findViewById(R.id.pcl_duration);
                    view.setTag(entry);
                } else {
                    entry = (TransferLogViewHolder) view.getTag();
                    // When the stored type differs, the holder's fields are looked up again on the
                    // same view and the type is updated.
                    if (entry.viewType != type) {
                        entry.viewType = type;
                        entry.name = (TextView) view.findViewById(R.id.pcl_name);
                        entry.statusIcon = (ImageView) view.findViewById(R.id.pcl_type);
                        entry.number = (TextView) view.findViewById(R.id.pcl_number);
                        entry.time = (TextView) view.findViewById(R.id.pcl_time);
                        entry.contactImage = (ImageView) view.findViewById(R.id.contact_image);
                        entry.amount = (TextView) view.findViewById(R.id.pcl_duration);
                    }
                }

                // Skip the section headers placed before this position
                cursor.moveToPosition(position - ((Integer) headerOffsets.get(position)).intValue());
             
                // Example: with one header before position 3, the offset for that position is 1,
                // so the cursor sits on row 2 when these columns are read.
                String number = cursor.getString(cursor.getColumnIndex("number"));
                String amount = cursor.getString(cursor.getColumnIndex("amount"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                long date = cursor.getLong(cursor.getColumnIndex("date"));

                // If no contact name is found, or it is empty, the number fills the name slot and
                // the unknown string fills the number slot.
                String name = ContactLookup.getContactName(owner.getActivity(), number);
                if (name != null && name.equals("") == false) {
                    entry.name.setText(name);
                    entry.number.setText(number);
                } else {
                    entry.name.setText(number);
                    entry.number.setText(R.string.unknown);
                }

                // Only the time of day is shown, in the default locale's short format; the row
                // shows no date part.
                String date_string = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date));
                entry.time.setText(date_string);

                // 1 = success, 0 = failure, anything else = pending
                if (status == 1)
                    entry.statusIcon.setBackgroundResource(R.drawable.ic_mtu_success);
                else if (status == 0)
                    entry.statusIcon.setBackgroundResource(R.drawable.ic_mtu_failure);
                else
                    entry.statusIcon.setBackgroundResource(R.drawable.ic_mtu_pending);

                // A null photo URI falls back to the no-image drawable, so a recycled row always
                // gets a new image instead of keeping the previous contact's picture.
                Uri photoUri = ContactLookup.getContactPhotoUri(owner.getActivity(), number);
                if (photoUri == null)
                    entry.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
                else
                    entry.contactImage.setImageURI(photoUri);

                // The leading "" turns the expression into string concatenation of the
                // getString(R.string.amount) result followed by the amount text.
                entry.amount.setText("" + owner.getString(R.string.amount) + amount);

                // Stored on the holder, so the transaction id can be reached from the row's tag.
                entry.transactionId = cursor.getLong(cursor.getColumnIndex("transactionid"));
            } else {
                if (view == null) {
                    // Header rows use their own layout, and only the header TextView is kept in
                    // the holder's time field.
                    view = owner.getActivity().getLayoutInflater().inflate(R.layout.money_transfer_log_header, null);
                    entry = new TransferLogViewHolder();
                    entry.viewType = type;
                    entry.time = (TextView) view.findViewById(R.id.pcl_header);
                    view.setTag(entry);
                } else {
                    entry = (TransferLogViewHolder) view.getTag();
                    if (entry.viewType != type) {
                        entry.viewType = type;
                        entry.time = (TextView) view.findViewById(R.id.pcl_header);
                    }
                }
                
                // Titles are keyed by the boxed list position, so a title must be stored under
                // this exact position; a missing key gives null.
                entry.time.setText((CharSequence) headerTitles.get(Integer.valueOf(position)));
            }
        return view;
    }

    final MoneyTransferReportFragment owner;
}
