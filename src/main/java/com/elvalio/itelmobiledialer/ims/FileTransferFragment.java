/*
 * Builds the attachment pad with the emoticon pad's grid, four fixed icons and their labels from a
 * string array, and reports a tapped cell's position to the host activity as the attachment id.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

/**
 * The attachment pad: photo, video, gallery and file, handed to the screen as ids 0 to 3.
 */
public final class FileTransferFragment extends Fragment implements AdapterView.OnItemClickListener {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Icon order sets the ids: photo 0, video 1, gallery 2, file 3; attachment_kinds must list
        // at least four labels in the same order.
        int[] icons = { R.drawable.ic_attach_photo, R.drawable.ic_attach_video, R.drawable.ic_attach_gallery,
                R.drawable.ic_attach_file };
        return EmoPadFragment.padGrid(getActivity(), icons, getResources().getStringArray(R.array.attachment_kinds), this);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((AttachmentListener) getActivity()).onAttachmentSelected(position);
    }
}
