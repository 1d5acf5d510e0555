package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The phone book's pages: the child fragments of the phone book fragment, in their order.
 */
final class TabPagerAdapter extends FragmentPagerAdapter {

    TabPagerAdapter(PhoneBookFrargment fragment, ArrayList<Fragment> fragments) {
        super(fragment.getChildFragmentManager());
        this.fragments = fragments;
    }

    @Override
    public final Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }

    final ArrayList<Fragment> fragments;
}
