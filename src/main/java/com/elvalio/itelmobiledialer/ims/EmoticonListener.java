package com.elvalio.itelmobiledialer.ims;

/**
 * The screen that EmoPadFragment hands the chosen emoticon to.
 */
interface EmoticonListener {

    /** position: the emoticon's place in EmoticonRegistry.emoticons. */
    void onEmoticonSelected(int position);
}
