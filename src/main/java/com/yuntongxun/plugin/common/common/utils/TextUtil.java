package com.yuntongxun.plugin.common.common.utils;

/**
 * Text checks of the plug-ins.
 */
public class TextUtil {

    /** Null, empty, or the text "null". */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0 || "null".contentEquals(text);
    }

    /** A CJK unified ideograph. */
    public static boolean characterChinese(char c) {
        return c >= 0x4E00 && c <= 0x9FA5;
    }
}
