package com.yuntongxun.plugin.im.ui.sort;

import android.icu.text.Transliterator;

/**
 * Spells Chinese names in pinyin (ICU's Han-Latin transliteration), for sorting and searching
 * member names.
 */
public class PinyinUtils {

    private static Transliterator sTransliterator;

    private static synchronized String toLatin(String text) {
        if (sTransliterator == null) {
            sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return sTransliterator.transliterate(text);
    }

    /** The full pinyin of the text, lower case, syllables run together: "张三" gives "zhangsan". */
    public static String getPingYin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (Character.isWhitespace(c)) {
                continue;
            }
            sb.append(toLatin(String.valueOf(c)).replace(" ", "").toLowerCase());
        }
        return sb.toString();
    }

    /** The first letter of each character's pinyin: "张三" gives "zs"; other characters stay. */
    public static String getFirstSpell(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (Character.isWhitespace(c)) {
                continue;
            }
            String latin = toLatin(String.valueOf(c)).trim();
            sb.append(latin.isEmpty() ? c : Character.toLowerCase(latin.charAt(0)));
        }
        return sb.toString();
    }
}
