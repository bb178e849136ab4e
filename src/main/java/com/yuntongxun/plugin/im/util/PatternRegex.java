package com.yuntongxun.plugin.im.util;

/**
 * Text helpers for outgoing messages.
 */
public class PatternRegex {

    /**
     * Turns full-width characters into their half-width forms: the ideographic space U+3000 becomes
     * a space and U+FF01..U+FF5E become '!'..'~'. Other characters are kept.
     */
    public static String ToDBC(String input) {
        if (input == null) {
            return null;
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }
}
