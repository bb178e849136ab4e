package com.ralnebex.redpacketui.helper;

import java.nio.charset.Charset;

/**
 * Initial letters of names for sorting: a Chinese character gives the first letter of its reading
 * (by its GB2312 code, which orders the common characters by reading); Latin letters stay as they
 * are; anything else gives "#".
 */
public class CharacterParser {
    private static CharacterParser instance;

    /** First GB2312 code of each initial A..Z (I, U and V have none). */
    private static final int[] STARTS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCDDA, 0xCDDA,
            0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final String INITIALS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private final Charset gb2312 = Charset.forName("GB2312");

    public static synchronized CharacterParser getInstance() {
        if (instance == null) instance = new CharacterParser();
        return instance;
    }

    public String getPinyin(String text) {
        StringBuilder sb = new StringBuilder();
        if (text == null) return "#";
        for (char c : text.toCharArray()) sb.append(initial(c));
        return sb.length() == 0 ? "#" : sb.toString();
    }

    private char initial(char c) {
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) return c;
        byte[] b = String.valueOf(c).getBytes(gb2312);
        if (b.length != 2) return '#';
        int code = ((b[0] & 0xFF) << 8) | (b[1] & 0xFF);
        if (code < STARTS[0] || code >= STARTS[STARTS.length - 1]) return '#';
        for (int i = STARTS.length - 2; i >= 0; i--) {
            if (code >= STARTS[i] && STARTS[i] != STARTS[i + 1]) return INITIALS.charAt(i);
        }
        return '#';
    }
}
