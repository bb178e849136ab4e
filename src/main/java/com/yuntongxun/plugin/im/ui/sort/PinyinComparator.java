package com.yuntongxun.plugin.im.ui.sort;

import java.util.Comparator;

/**
 * Order of the member list: the owner and admins (filed under a label, not a letter) first, then
 * the letters A to Z, and "#" (names not starting with a letter) last.
 */
public class PinyinComparator implements Comparator<SortModel> {

    private static int rank(String letters) {
        if (letters == null || "#".equals(letters)) {
            return 2;
        }
        if (letters.length() == 1 && letters.charAt(0) >= 'A' && letters.charAt(0) <= 'Z') {
            return 1;
        }
        return 0;
    }

    @Override
    public int compare(SortModel o1, SortModel o2) {
        int r1 = rank(o1.getLetters());
        int r2 = rank(o2.getLetters());
        if (r1 != r2) {
            return r1 - r2;
        }
        if (r1 == 1) {
            return o1.getLetters().compareTo(o2.getLetters());
        }
        return 0;
    }
}
