package galnevan.ydpt.base.frame.utils;

import java.io.File;

/**
 * Folders of the application's files.
 */
public class BaseFileUtil {

    /**
     * The named folder under the external files folder (the internal one if there is none), made
     * if missing; returns its path.
     */
    public static String getExternalFilesDir(String name) {
        File dir = UiUtil.getContext().getExternalFilesDir(name);
        if (dir == null) dir = new File(UiUtil.getContext().getFilesDir(), name);
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
