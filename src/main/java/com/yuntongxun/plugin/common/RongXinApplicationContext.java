package com.yuntongxun.plugin.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Process;

import java.security.MessageDigest;
import java.util.List;

/**
 * The host application's context as the plug-ins see it.
 */
public class RongXinApplicationContext {

    private static Context sContext;

    /** The chat list page is showing (notifications are then not raised for it). */
    public static boolean isConversationPageAlive;

    private static String sOtherApp;

    public static void setContext(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getPackageName() {
        return sContext.getPackageName();
    }

    public static void sendBroadcast(String action) {
        sendBroadcast(new Intent(action));
    }

    /** Broadcasts within this application. */
    public static void sendBroadcast(Intent intent) {
        if (sContext == null) return;
        intent.setPackage(sContext.getPackageName());
        sContext.sendBroadcast(intent);
    }

    /** The code runs in the application's main process (not a service process). */
    public static boolean isAppProcess() {
        if (sContext == null) return false;
        ActivityManager am = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) return true;
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) return sContext.getPackageName().equals(info.processName);
        }
        return true;
    }

    public static String getVersion() {
        try {
            PackageInfo info = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** SHA-1 of the application's signing certificate, in hex. */
    @SuppressWarnings("deprecation")
    public static String getSHA1() {
        try {
            PackageInfo info = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) return "";
            Signature s = info.signatures[0];
            byte[] d = MessageDigest.getInstance("SHA1").digest(s.toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02X", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The package of the application that asked for the login. */
    public static void setOtherApp(String packageName) {
        sOtherApp = packageName;
    }

    public static String getOtherApp() {
        return sOtherApp;
    }
}
