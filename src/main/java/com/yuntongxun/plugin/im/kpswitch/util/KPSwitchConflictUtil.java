package com.yuntongxun.plugin.im.kpswitch.util;

/**
 * Remembers whether the soft keyboard was up, so the panel/keyboard switch can restore it.
 */
public class KPSwitchConflictUtil {

    private static boolean sKeyboardShowing;

    public static void setKeyboardState(boolean showing) {
        sKeyboardShowing = showing;
    }

    public static boolean isKeyboardShowing() {
        return sKeyboardShowing;
    }
}
