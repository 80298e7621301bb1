/*
 * Returns the text unchanged; the context is not used, and a null text comes back as null.
 */
package com.cydera.ui.emoji;

import android.content.Context;

public class EmojiProcessor {

    /**
     * The platform font draws emoji itself, so the text is returned as it is.
     */
    public static CharSequence process(Context context, CharSequence text) {
        return text;
    }
}
