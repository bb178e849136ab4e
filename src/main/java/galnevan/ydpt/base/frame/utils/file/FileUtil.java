/*
 * Classifies files by the lower-cased suffix of their names, and uses that to pick a list icon and
 * to launch an external viewer. It also formats byte counts for display, reads file sizes, splits
 * paths, builds time-stamped video files and thumbnails, and pulls an image path out of a picker
 * result. Each suffix test lower-cases its input and returns false for a null or empty name, so
 * callers need not normalise case. The icon lookup and the viewer launch run the same tests in
 * different orders, and a name matching several tests gets the result of the first match. All
 * members are static and share no state.
 */
package galnevan.ydpt.base.frame.utils.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.Calendar;

import galnevan.ydpt.base.frame.R;

public class FileUtil {

    /**
     * 格式单位
     */
    public static String formatFileLength(long length) {

        /**
         * gb
         */
        long gb = length >> 30;
        // Example: 1610612736 bytes shifts to gb = 1, and 1610612736 * 10 / 1073741824 = 15, which
        // rounds to 15 and divides to 1.5 GB. The arithmetic is in float, so very large lengths
        // lose precision before rounding.
        if (gb > 0) {
            return (Math.round(length * 10f / (1024 * 1024 * 1024)) / 10f) + " GB";
        }

        /**
         * mb
         */
        long mb = length >> 20;
        if (mb > 0) {
            return formatSizeMb(length);
        }

        /**
         * kb
         */
        long kb = length >> 9;
        // The shift is by 9, so lengths from 512 bytes up land here. For example, 600 bytes gives
        // 6000 / 1024 ≈ 5.86, which rounds to 6 and is shown as 0.6 KB; below 512 the raw count is
        // shown with a B suffix.
        if (kb > 0) {
            return (Math.round(length * 10f / 1024) / 10f) + " KB";
        }

        /**
         * b
         */
        return length + " B";
    }

    /**
     * Also reached from formatFileLength for lengths from 1 MB to just under 1 GB. For example,
     * 1572864 bytes becomes 15 after scaling by ten and rounding, so 1.5 MB; called directly with
     * small lengths it gives values such as 0.0 MB.
     */
    public static String formatSizeMb(long length) {
        return (Math.round(length * 10f / (1024 * 1024)) / 10f) + " MB";
    }

    /**
     * 文件后缀匹配对应的图标
     */
    public static int getFileIcon(String fileName) {
        // Unlike the is-checks, this line throws NullPointerException for a null name. Checks run
        // in a fixed order and the first match wins, so a .wma name, which both isVideo and
        // isAudio accept, gets the video icon; unmatched names get the generic icon.
        String KeyName = fileName.toLowerCase();

        if (isDocument(KeyName)) {
            return R.mipmap.file_attach_doc;
        } else if (isPic(KeyName)) {
            return R.mipmap.file_attach_img;
        } else if (isVideo(KeyName)) {
            return R.mipmap.file_attach_video;
        } else if (isAudio(KeyName)) {
            return R.mipmap.file_attach_audio;
        } else if (isApkFile(KeyName)) {
            return R.mipmap.file_attach_apps;
        } else if (isCompressFile(KeyName)) {
            return R.mipmap.file_attach_rar;
        } else if (isTextFile(KeyName)) {
            return R.mipmap.file_attach_txt;
        } else if (isPdf(KeyName)) {
            return R.mipmap.file_attach_pdf;
        } else if (isPPt(KeyName)) {
            return R.mipmap.file_attach_ppt;
        } else if(isXls(KeyName)){
            return R.mipmap.file_attach_xls;
        } else {
            return R.mipmap.file_attach_other;
        }

    }


    /**
     * 利用文件名后缀确定文件类型
     */
    public static boolean isPic(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        String KeyName = fileName.toLowerCase();
        // Only the suffix is compared, so any name ending in one of these extensions counts,
        // whatever the file actually holds.
        if (KeyName.endsWith(".bmp") || KeyName.endsWith(".png") || KeyName.endsWith(".jpg") || KeyName.endsWith(".jpeg") || KeyName.endsWith(".gif")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isCompressFile(String fileName) {

        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        String KeyName = fileName.toLowerCase();
        if (KeyName.endsWith(".rar") || KeyName.endsWith(".zip") || KeyName.endsWith(".7z") || KeyName.endsWith("tar")
                || KeyName.endsWith(".iso")) {
            return true;
        } else {
            return false;
        }

    }

    public static boolean isApkFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        String KeyName = fileName.toLowerCase();
        if (KeyName.endsWith(".apk")) {
            return true;
        } else {
            return false;
        }

    }

    public static boolean isAudio(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        String KeyName = fileName.toLowerCase();

        // .wma is accepted here and in isVideo, so the order of the checks in each caller decides
        // which branch such a name takes.
        if (KeyName.endsWith(".mp3") || KeyName.endsWith(".wma") || KeyName.endsWith(".rm")) {
            return true;
        } else {
            return false;
        }

    }

    public static boolean isVideo(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        String KeyName = fileName.toLowerCase();
        if (KeyName.endsWith(".wma") || KeyName.endsWith(".mp4") || KeyName.endsWith(".rmvb") || KeyName.endsWith(".3gp") || KeyName.endsWith(".avi")
                || KeyName.endsWith(".mov")) {
            return true;
        } else {
            return false;
        }

    }

    public static boolean isDocument(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        String KeyName = fileName.toLowerCase();
        if (KeyName.endsWith(".doc") || KeyName.endsWith(".docx") || KeyName.endsWith("wps")) {
            return true;
        } else {
            return false;
        }
    }


    public static boolean isPdf(String fileName){
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        String KeyName = fileName.toLowerCase();
        if (KeyName.endsWith(".pdf")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isXls(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        String keyName = fileName.toLowerCase();
        if (keyName.endsWith(".xls") || keyName.endsWith(".xlsx")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isTextFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        String keyName = fileName.toLowerCase();
        if (keyName.endsWith(".txt") || keyName.endsWith(".rtf")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isPPt(String fileName){
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        String keyName = fileName.toLowerCase();
        if (keyName.endsWith(".ppt") || keyName.endsWith(".pptx")) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 读取文件大小，文件不存在时返回 0
     */
    public static int decodeFileLength(String filePath) {

        // Returns 0 both for a missing path and for an existing empty file, so callers cannot tell
        // them apart by the result.
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return 0;
        }

        return (int) file.length();
    }

    public static String getExtension(String uri) {
        if (uri == null) {
            return null;
        }
        String filename = uri;
        // Uses the last dot, so the returned suffix includes the dot: "photo.backup.jpg" gives
        // ".jpg". A null input returns null and a string without a dot returns an empty string.
        int dot = filename.lastIndexOf(".");
        if (dot >= 0) {
            return filename.substring(dot);
        } else {
            // No extension.
            return "";
        }
    }

    public static String getName(String uri) {
        if (uri == null) {
            return null;
        }
        // Takes everything after the last slash: "/sdcard/a.txt" gives "a.txt", and a path ending
        // in a slash gives an empty string. A string with no slash also returns empty rather than
        // the string itself.
        int i = uri.lastIndexOf("/");
        if (i >= 0) {
            String name = uri.substring(i + 1);
            return name;
        } else {
            return "";
        }
    }

    public static boolean checkFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }


    public static File generateVideoFile(File dirs) {

        // The name has one-second resolution, so two calls within the same second return the same
        // file.
        File file = new File(dirs, createFileName() + ".mp4");

        if (!file.getParentFile().exists()) {
            // Returns null only when the directory is missing and cannot be created; the file
            // itself is not created here.
            if (!file.getParentFile().mkdirs()) {
                return null;
            }
        }

        return file;

    }


    public static String createFileName() {

        /**
         * 用当前时间作为文件名
         */
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence the +1 below. Fields are joined with dashes, are
        // not zero-padded and use the device's default time zone.
        calendar.setTimeInMillis(System.currentTimeMillis());

        return calendar.get(Calendar.YEAR) + "-"
                + (calendar.get(Calendar.MONTH) + 1) + "-"
                + calendar.get(Calendar.DATE) + "-"
                + calendar.get(Calendar.HOUR_OF_DAY) + "-"
                + calendar.get(Calendar.MINUTE) + "-"
                + calendar.get(Calendar.SECOND);
    }

    /**
     * 从 Intent 中解析图片文件路径，解析失败返回 null
     */
    public static String resolvePhotoFromIntent(Context context, Intent data) {
        if (context == null || data == null) {
            return null;
        }

        // toURI encodes the whole intent, extras included, into one string, which is then parsed
        // and queried as a content URI.
        Uri uri = Uri.parse(data.toURI());
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        try {

            //选择相册
            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();
                // Reads the file path from the DATA column of the first row. The cursor is closed
                // here before returning and again in the finally block.
                String document_id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                cursor.close();
                return document_id;
            }

            if (data.getData() != null) {

                // Fallback when the query yields no rows: the URI's path is returned only if a
                // file exists at it, which holds for file URIs pointing at real files.
                String path = data.getData().getPath();
                boolean isFile = (new File(path)).exists();
                if (isFile) {
                    return path;
                }

            }

        } catch (Exception e) {
            // Any failure during the lookup, including a failed column read, ends in a null
            // result.
            e.printStackTrace();

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 启动系统外部打开文件
     */
    public static boolean doViewFilePreviewIntent(Activity activity, String fileName, int requestCode) {

        PackageManager packageManager = activity.getPackageManager();
        // Clears default-app choices recorded for this app's own package before the viewer intent
        // is started.
        packageManager.clearPackagePreferredActivities(activity.getPackageName());

        File file = new File(fileName);
        Intent intent;
        // Suffix tests run in a different order from getFileIcon, so a .wma name matches isAudio
        // first here and opens with the audio intent.
        if (isPic(fileName)) {
            intent = IntentUtil.getImageFileIntent(file);
        } else if (isAudio(fileName)) {
            intent = IntentUtil.getAudioFileIntent(file);
        } else if (isVideo(fileName)) {
            intent = IntentUtil.getVideoFileIntent(file);
        } else if (isApkFile(fileName)) {
            intent = IntentUtil.getApkFileIntent(file);
        } else if (isCompressFile(fileName)) {
            intent = IntentUtil.getCompressFileIntent(file);
        } else if (isDocument(fileName)) {
            intent = IntentUtil.getWordFileIntent(file);
        } else if(isPdf(fileName)) {
           intent = IntentUtil.getPdfFileIntent(file);
        } else if(isPPt(fileName)){
            intent = IntentUtil.getPPTFileIntent(file);
        } else if(isTextFile(fileName)){
            intent = IntentUtil.getTextFileIntent(file);
        } else if(isXls(fileName)){
            intent = IntentUtil.getExcelFileIntent(file);
        }else {
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/*");
        }

        try {
            // setFlags replaces every flag already on the intent, including the new-task flag
            // added above, leaving only the read grant.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            // False means no activity could be started, for example when no installed app handles
            // the intent.
            return false;
        }

        return true;
    }

    /**
     * Returns a representative frame of the video at the given path, or null when the source
     * cannot be opened or decoded.
     */
    public static Bitmap getVideoThumbnail(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(videoPath);
            // With no argument, getFrameAtTime lets the retriever choose the frame. The finally
            // block still releases the retriever after this value is computed.
            return retriever.getFrameAtTime();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // Release runs on every path to free the retriever's resources; a failure here is
                // only logged, so the frame or null is still returned.
                retriever.release();
            } catch (RuntimeException | java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
