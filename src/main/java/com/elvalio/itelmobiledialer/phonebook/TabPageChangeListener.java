package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

/**
 * Marks the tab of the page turned to as selected and tells the fragment. The favourites page is the
 * last one, after the subscribed numbers page when that tab is shown.
 */
final class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    TabPageChangeListener(PhoneBookFrargment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPageSelected(int position) {
        boolean subscribed = fragment.subscribedNumbersTab.getVisibility() == View.VISIBLE;
        mark(fragment.allTab, position == 0, R.drawable.viewpager_tab_background_left_selected);
        mark(fragment.subscribedNumbersTab, subscribed && position == 1, R.drawable.viewpager_tab_background_middle_selected);
        mark(fragment.favouritesTab, position == (subscribed ? 2 : 1), R.drawable.viewpager_tab_background_right_selected);
        fragment.onTabSelected(position);
    }

    private void mark(TextView tab, boolean selected, int selectedBackground) {
        tab.setBackgroundResource(selected ? selectedBackground : R.drawable.viewpager_tab_background);
        tab.setTextColor(fragment.getResources().getColor(selected ? R.color.white : R.color.tab_text));
    }

    final PhoneBookFrargment fragment;
}
