package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elvalio.itelmobiledialer.asyncloading.DimensionUtil;
import com.elvalio.itelmobiledialer.asyncloading.ImageLoader;
import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

import java.util.HashSet;

/**
 * The group members dialog: the group's members from the store, each with its presence, picture and
 * buttons to call, add to contacts and (with the permission) remove.
 */
public final class GroupDialogFragment extends DialogFragment {

    /** Numbers whose picture changed (the dialer adds them): their rows load it anew once. */
    public static final HashSet imagesToRefresh = new HashSet();

    ImageLoader imageLoader;
    boolean canRemoveMembers;

    static GroupDialogFragment newInstance(String[] members, String groupName, String groupId) {
        Bundle arguments = new Bundle();
        arguments.putStringArray("members", members);
        arguments.putString("groupname", groupName);
        arguments.putString("groupid", groupId);
        GroupDialogFragment fragment = new GroupDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        String groupId = getArguments().getString("groupid");
        ContactStore store = ContactStore.getInstance(getActivity());
        canRemoveMembers = store.getRemoveMemberPermission(groupId) == 1;
        imageLoader = new ImageLoader(getActivity(), DimensionUtil.dpToPx(48, getActivity()));
        imageLoader.setLoadingImage(BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image));
        GroupMembersAdapter adapter = new GroupMembersAdapter(this);
        adapter.changeCursor(store.getGroupMemberCursor(groupId));
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("groupname") + " (" + getArguments().getStringArray("members").length + ")")
                .setAdapter(adapter, null).create();
    }
}
