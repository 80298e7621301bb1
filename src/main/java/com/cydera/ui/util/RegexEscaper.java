/*
 * Wraps the text with Pattern.quote, so regex metacharacters in it match literally.
 */
package com.cydera.ui.util;

import java.util.regex.Pattern;

public class RegexEscaper {

    /**
     * Makes the text a literal pattern, so "a.b" matches only "a.b".
     */
    public static String escape(String text) {
        return Pattern.quote(text);
    }
}
