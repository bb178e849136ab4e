package com.yuntongxun.plugin.common.common.utils;

import java.text.Collator;
import java.util.Locale;

/**
 * Spelling keys of names for sorting and the index bar: Latin letters are kept (upper case);
 * a Chinese character is placed by its pinyin initial, found by collating it against the first
 * character of each initial in the Chinese collation order.
 */
public class PingYinFormat {

    /** The first character (in Chinese collation order) of each pinyin initial A..Z. */
    private static final String BOUNDARIES = "阿八嚓哒妸发旮哈讥讥咔垃痳拏噢妑七呥仨他哇哇哇夕丫帀";
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Collator COLLATOR = Collator.getInstance(Locale.CHINA);

    /** The name's spelling key: each character's letter (initials for Chinese), upper case. */
    public static String pyFormat(String name) {
        if (name == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) sb.append(letterOf(name.charAt(i)));
        return sb.toString();
    }

    /** The index letter of a text: A..Z, or '#' for anything else. */
    public static String getPinYinFirstLetter(String text) {
        if (text == null || text.length() == 0) return "#";
        char c = letterOf(text.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    private static char letterOf(char c) {
        if (c >= 'a' && c <= 'z') return (char) (c - 'a' + 'A');
        if (c >= 'A' && c <= 'Z') return c;
        if (!TextUtil.characterChinese(c)) return c;
        String s = String.valueOf(c);
        for (int i = LETTERS.length() - 1; i >= 0; i--) {
            if (COLLATOR.compare(s, String.valueOf(BOUNDARIES.charAt(i))) >= 0) return LETTERS.charAt(i);
        }
        return '#';
    }
}
