package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

import java.util.Arrays;
import java.util.List;

/**
 * The emoticons the app knows, in the emoticon pad's order, and their showing as images in text.
 */
public final class EmoticonRegistry {

    public static final List emoticons = Arrays.asList(new EmoticonItem(":)", R.drawable.emo_smile),
            new EmoticonItem(":(", R.drawable.emo_sad), new EmoticonItem(":D", R.drawable.emo_laugh),
            new EmoticonItem(";)", R.drawable.emo_wink), new EmoticonItem(":P", R.drawable.emo_tongue),
            new EmoticonItem("<3", R.drawable.emo_heart));

    private EmoticonRegistry() {
    }

    /** The text (null as empty) with each emoticon's characters shown as its image. */
    public static Spannable addEmoticons(Context context, String text) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        for (Object each : emoticons) {
            EmoticonItem item = (EmoticonItem) each;
            int at = spannable.toString().indexOf(item.text);
            while (at >= 0) {
                spannable.setSpan(new ImageSpan(context, item.drawable), at, at + item.text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                at = spannable.toString().indexOf(item.text, at + item.text.length());
            }
        }
        return spannable;
    }
}
