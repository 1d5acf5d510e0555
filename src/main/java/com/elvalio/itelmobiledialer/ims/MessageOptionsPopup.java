/*
 * Builds a focusable popup holding copy, delete and forward buttons, each wired to a listener that
 * receives this popup. The public button, view and context fields, with the ContactStore instance,
 * are how those listeners reach the popup's state.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

public final class MessageOptionsPopup extends PopupWindow  {
	public Button copyButton, deleteButton, forwardButton;
	public View contentView;
	public Context context;
	ContactStore imsManager;

	public MessageOptionsPopup(Context context) {
		super(context);
		this.context = context;
		this.contentView = LayoutInflater.from(context).inflate(R.layout.ims_popup_options_layout, null);
		this.setContentView(this.contentView);
		this.imsManager = ContactStore.getInstance(this.context);

		this.copyButton = (Button) this.contentView.findViewById(R.id.im_popup_me_copy_textview);
		this.deleteButton = (Button) this.contentView.findViewById(R.id.im_popup_me_delete_textview);
		this.forwardButton = (Button) this.contentView.findViewById(R.id.im_popup_me_forward_textview);

		// The popup sizes to its content.
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A touch outside closes the popup; the background drawable is set because older platform
		// versions only react to outside touches when the popup has one.
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
			
		
		copyButton.setOnClickListener(new PopupCopyListener(this));
		
		this.deleteButton.setOnClickListener(new PopupDeleteListener(this));

		
		this.forwardButton.setOnClickListener(new PopupForwardListener(this));

	}

}
