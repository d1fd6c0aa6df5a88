/*
 * Stand-in for the maker's Base64 helper, which can't be had: only the member the launcher calls,
 * on java.util.Base64.
 */
package com.caldazo.support;

import java.nio.charset.Charset;

public final class Base64 {

    private Base64() {
    }

    /**
     * Encodes the UTF-8 bytes of a string.
     *
     * @param text      the text to encode
     * @param lineBreak true to break the result into MIME lines of 76 characters
     */
    public static String encodeString(String text, boolean lineBreak) {
        byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
        return lineBreak ? java.util.Base64.getMimeEncoder().encodeToString(bytes)
                : java.util.Base64.getEncoder().encodeToString(bytes);
    }
}
