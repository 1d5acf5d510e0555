package com.elvalio.itelmobiledialer.phonebook;

/**
 * The parent of the phone book's lists: told which page a user has turned to.
 */
interface OnContactClickedListener {

    void onTabSelected(int position);
}
