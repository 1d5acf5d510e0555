package com.elvalio.itelmobiledialer.phonebook;

/**
 * Puts the title of the section scrolled to on the side index's title view.
 */
final class SectionTitleUpdater implements Runnable {

    SectionTitleUpdater(ContactsFragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    @Override
    public final void run() {
        fragment.scrollText.setText(title);
    }

    final ContactsFragment fragment;
    final String title;
}
