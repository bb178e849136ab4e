package galnevan.ydpt.base.frame.utils.file;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Intents that open a file with an application for its type.
 */
public class IntentUtil {

    private static Intent getFileIntent(File file, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Uri.fromFile(file), mimeType);
        return intent;
    }

    public static Intent getImageFileIntent(File file) {
        return getFileIntent(file, "image/*");
    }

    public static Intent getAudioFileIntent(File file) {
        return getFileIntent(file, "audio/*");
    }

    public static Intent getVideoFileIntent(File file) {
        return getFileIntent(file, "video/*");
    }

    public static Intent getApkFileIntent(File file) {
        return getFileIntent(file, "application/vnd.android.package-archive");
    }

    public static Intent getCompressFileIntent(File file) {
        return getFileIntent(file, "application/zip");
    }

    public static Intent getWordFileIntent(File file) {
        return getFileIntent(file, "application/msword");
    }

    public static Intent getPdfFileIntent(File file) {
        return getFileIntent(file, "application/pdf");
    }

    public static Intent getPPTFileIntent(File file) {
        return getFileIntent(file, "application/vnd.ms-powerpoint");
    }

    public static Intent getTextFileIntent(File file) {
        return getFileIntent(file, "text/plain");
    }

    public static Intent getExcelFileIntent(File file) {
        return getFileIntent(file, "application/vnd.ms-excel");
    }
}
