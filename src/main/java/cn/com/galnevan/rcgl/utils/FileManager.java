/*
 * Manages an app folder on external storage with subfolders for downloaded files and crash logs,
 * both created when the lazily built single instance is first obtained. Callers get the folder
 * paths, check, save and delete files by directory plus name, measure sizes recursively, and wipe
 * the file folder through cleanCache, which reports through a listener. writeToSdcard writes one
 * crash report per call, holding thread name, time, app and device details and the stack trace.
 */
package cn.com.galnevan.rcgl.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FileManager {

    private static final String TAG = "FileManager";
    /**
     * Computed once at class load from the external storage path; the two subfolder paths build on
     * it.
     */
    public static String ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/CalendarManager/";
    public static String FILE_PATH = ROOT_PATH + "/File/";
    public static String CRASH_PATH = ROOT_PATH + "/Crash/";

    private static FileManager sInstance;

    private FileManager(){
        makeDir(FILE_PATH);
        makeDir(CRASH_PATH);
    }

    /**
     * The first call runs the constructor, which creates both subfolders.
     */
    public static FileManager getInstance(){
        if(sInstance == null){
            sInstance = new FileManager();
        }
        return sInstance;
    }

    public String getFileDir(){
        return FILE_PATH;
    }

    public String getCrashDir() {
        return CRASH_PATH;
    }

    private boolean makeDir(String dirPath){

        File file = new File(dirPath);
        if(file.exists()){
            return true;
        }else{
            return file.mkdirs();
        }
    }

    /**
     * dir must end with a separator, as getFileDir's value does, because the parts are joined
     * without one.
     */
    public boolean isExists(String dir, String fileName){
        return isExists(dir + fileName);
    }

    public boolean isExists(String fullFilePath) {
        File file = new File(fullFilePath);
        return file.exists();
    }

    /**
     * Copies the stream into dir/fileName in 1 KB chunks, replacing any existing file, and closes
     * both streams after a full copy; any IOException returns false.
     */
    public boolean saveFile(String dir, String fileName, InputStream inputStream){


        try {
            File file = new File(dir, fileName);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = bufferedInputStream.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, len);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            bufferedInputStream.close();
            inputStream.close();

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * A file that is already absent counts as deleted and returns true.
     */
    public boolean deleteFile(String dir, String fileName) {

        boolean result = false;
        File file = new File(dir, fileName);

        if(file.exists()){
            result = file.delete();
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Does nothing without a listener. On success the file folder is recreated before onFinished
     * runs.
     */
    public void cleanCache(OnCleanCacheListener listener) {

        if (listener == null) {
            return;
        }

        if (deleteFile(getFileDir())) {
            makeDir(getFileDir());
            listener.onFinished();
        } else {
            listener.onFailed();
        }

    }

    /**
     * Deletes depth-first, so each directory is emptied before its own delete; child results are
     * ignored, and a remaining child makes the parent delete fail. An empty directory returns true
     * without being deleted.
     */
    private boolean deleteFile(String fullPath) {
        File file = new File(fullPath);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {

                for (File file1 : files) {
                    deleteFile(file1.getAbsolutePath());
                }

                return file.delete();
            }else {
                return true;
            }
        } else {
            return file.delete();
        }

    }

    /**
     * Converts bytes to megabytes with two decimals; e.g. 1572864 bytes gives 1.50MB.
     */
    public String getFileLenForMb(String fullPath) {
        long fileLen = getFileLen(fullPath);

        double fileSize = (double) fileLen / 1024 / 1024;

        DecimalFormat df = new DecimalFormat("0.00");
        String fileSizeString = df.format(fileSize);

        return fileSizeString+"MB";
    }

    /**
     * Sums file lengths recursively under a directory; a missing path or empty directory counts as
     * 0.
     */
    public long getFileLen(String fullPath) {
        File file = new File(fullPath);

        if (!file.exists()) {
            return 0;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {

                long size = 0;

                for (File file1 : files) {
                    size += getFileLen(file1.getAbsolutePath());
                }
                return size;
            } else {
                return 0;
            }
        } else {
            return file.length();
        }

    }

    public void writeToSdcard(Context context, Thread thread, Throwable ex, String crashDir) throws FileNotFoundException {

        File rootFile = new File(crashDir);
        if(!rootFile.exists()){
            rootFile.mkdirs();
        }

        final String dateFormatString = "yyyy-MM-dd HH:mm:ss";

        // The report is named after the current time to the second, so a second report in that
        // same second replaces the first.
        String formatDate = new SimpleDateFormat(dateFormatString, Locale.CHINA).format(System.currentTimeMillis());
        File file = new File(rootFile, formatDate + ".txt");
        PrintWriter printWriter = new PrintWriter(file);

        printWriter.println("----------------------------------------------------");
        printWriter.println(thread.getName());
        printWriter.println(formatDate);

        // A failed package lookup skips the app and device block, but the stack trace is still
        // written.
        try {
            dumpPhoneInfo(printWriter, context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ex.printStackTrace(printWriter);

        printWriter.println("----------------------------------------------------");
        printWriter.println();

        printWriter.close();
    }

    /**
     * Writes the app version name and code from the package manager, then OS release, SDK level,
     * manufacturer, model and CPU ABI.
     */
    private void dumpPhoneInfo(PrintWriter printWriter, Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

        printWriter.print("App VersionName: ");
        printWriter.println(packageInfo.versionName);
        printWriter.print("App VersionCode: ");
        printWriter.println(packageInfo.versionCode);

        printWriter.print("OS Version release: ");
        printWriter.println(Build.VERSION.RELEASE);
        printWriter.print("OS Version sdk: ");
        printWriter.println(Build.VERSION.SDK_INT);
        printWriter.print("Manufacturer: ");
        printWriter.println(Build.MANUFACTURER);
        printWriter.print("Model: ");
        printWriter.println(Build.MODEL);
        printWriter.print("CPU ABI: ");
        printWriter.println(Build.CPU_ABI);
    }


    /**
     * cleanCache calls onFinished after the folder is deleted and recreated, and onFailed when
     * deletion reports failure.
     */
    public interface OnCleanCacheListener{
        void onFinished();
        void onFailed();
    }

}
