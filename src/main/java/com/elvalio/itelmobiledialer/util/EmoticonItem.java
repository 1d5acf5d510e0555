package com.elvalio.itelmobiledialer.util;

/**
 * An emoticon: the characters typed for it and its image.
 */
public final class EmoticonItem {

    public final String text;
    public final int drawable;

    EmoticonItem(String text, int drawable) {
        this.text = text;
        this.drawable = drawable;
    }
}
