package cn.com.galnevan.EnterpriseHall.xmpp.util;

import android.content.Context;
import android.webkit.MimeTypeMap;

/**
 * The MIME type of a file from its extension.
 */
public class MimeTypeUtils {

    public static String getMimeType(Context context, String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (extension == null || extension.isEmpty()) {
            int dot = path.lastIndexOf('.');
            extension = dot >= 0 ? path.substring(dot + 1) : "";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type != null ? type : "*/*";
    }
}
