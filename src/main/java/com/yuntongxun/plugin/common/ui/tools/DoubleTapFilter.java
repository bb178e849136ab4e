package com.yuntongxun.plugin.common.ui.tools;

import java.util.HashSet;
import java.util.Set;

/**
 * Screens being opened: a second start of one while it is still opening is a double tap.
 */
public class DoubleTapFilter {

    private static final Set<String> OPENING = new HashSet<>();

    public static synchronized void put(String className) {
        OPENING.add(className);
    }

    public static synchronized void remove(String className) {
        OPENING.remove(className);
    }

    public static synchronized boolean isDoubleTap(String className) {
        return OPENING.contains(className);
    }

    public static synchronized void clear() {
        OPENING.clear();
    }
}
