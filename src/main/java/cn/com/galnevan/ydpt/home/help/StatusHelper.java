/*
 * Switches status bar icons to dark for light backgrounds. setStatusBarLightMode tries the MIUI
 * window flag by reflection, then the Flyme flag, then the standard Android M flag. It records in
 * the static type which route succeeded. setStatusBarDarkMode reverses the change through that
 * same route, so it only does something after a successful call to setStatusBarLightMode.
 */
package cn.com.galnevan.ydpt.home.help;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusHelper {

    private static final int MIUI = 1;
    private static final int FLYME = 2;
    private static final int ANDROID_M = 3;
    /**
     * 0 means no route has applied yet (the initial value, or a light-mode call where every route
     * failed), so dark mode then does nothing.
     */
    private static int type;

    public static int setStatusBarLightMode(Activity activity) {
        int result = 0;
        // Below KitKat no route is tried, and the result stays 0.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (MIUISetStatusBarLightMode(activity, true)) {
                result = MIUI;
            } else if (FLYMESetStatusBarLightMode(activity.getWindow(), true)) {
                result = FLYME;
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // LIGHT_STATUS_BAR draws dark icons, and LAYOUT_FULLSCREEN lets content extend
                // under the status bar.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                result = ANDROID_M;
            }
        }
        type = result;
        return result;
    }

    public static void setStatusBarDarkMode(Activity activity) {
        if (type == MIUI) {
            MIUISetStatusBarLightMode(activity, false);
        } else if (type == FLYME) {
            FLYMESetStatusBarLightMode(activity.getWindow(), false);
        } else if (type == ANDROID_M) {
            // Setting 0 clears every system UI flag on the decor view, not only the light status
            // bar flag.
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }

    /**
     * Reads the flag bit from a static field and sets it in, or clears it from, the window's
     * meizuFlags. Any reflection failure, such as these fields being absent, is swallowed and
     * returns false, so the caller falls back to the next route.
     */
    private static boolean FLYMESetStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // A null target works because the field is read as a static value.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The edited params take effect only once they are written back to the window.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * setExtraFlags takes a value and a mask. Passing the flag as both sets it, and passing 0 with
     * the flag as the mask clears it. On Android M and later the standard flag is applied too, and
     * a failure in that step leaves the result true.
     */
    private static boolean MIUISetStatusBarLightMode(Activity activity, boolean darkmode) {
        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                @SuppressLint("PrivateApi")
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                // The argument to getInt is ignored for a static field.
                int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkmode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
                try {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        if (darkmode) {
                            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN); //状态栏黑色字体
                        } else {
                            activity.getWindow().getDecorView().setSystemUiVisibility(0);
                        }
                    }
                } catch (Exception e) {
                }
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

}
