package com.yuntongxun.plugin.common.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helpers of the chat plug-in: names, hashes, images and sounds.
 */
public class DemoUtils {

    public static String md5(String text) {
        return MD5Util.md5(text);
    }

    public static String getFilename(String path) {
        return FileAccessor.getFileName(path);
    }

    /** The extension without the dot, as written. */
    public static String getExtensionName(String name) {
        if (name == null) return "";
        int dot = name.lastIndexOf('.');
        return dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1) : "";
    }

    public static int getInt(String text, int def) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The image's size only (nothing decoded); null when it is not an image. */
    public static BitmapFactory.Options getBitmapOptions(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return o.outWidth > 0 ? o : null;
    }

    /** The rotation the photo's EXIF asks for, in degrees. */
    public static int getBitmapDegrees(String path) {
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (o) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** Writes a copy of the image fitted into width x height to outDir/name. */
    public static boolean createThumbnailFromOrig(String path, int width, int height, Bitmap.CompressFormat format,
                                                  int quality, String outDir, String name) {
        BitmapFactory.Options o = getBitmapOptions(path);
        if (o == null) return false;
        int sample = 1;
        while (o.outWidth / (sample * 2) >= width || o.outHeight / (sample * 2) >= height) sample *= 2;
        BitmapFactory.Options d = new BitmapFactory.Options();
        d.inSampleSize = sample;
        Bitmap bmp = BitmapFactory.decodeFile(path, d);
        if (bmp == null) return false;
        return save(bmp, format, quality, outDir, name);
    }

    /** Rotates the image by degrees into outDir/name. */
    public static boolean rotateCreateBitmap(String path, int degrees, Bitmap.CompressFormat format, String outDir, String name) {
        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp == null) return false;
        if (degrees != 0) {
            Matrix m = new Matrix();
            m.postRotate(degrees);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
        }
        return save(bmp, format, 100, outDir, name);
    }

    private static boolean save(Bitmap bmp, Bitmap.CompressFormat format, int quality, String outDir, String name) {
        File dir = new File(outDir);
        if (!dir.exists()) dir.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, name));
            return bmp.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The application's launcher icon. */
    public static int getLauncherIcon(Context context) {
        return context.getApplicationInfo().icon;
    }

    public static Drawable getDrawables(Context context, int resId) {
        Drawable d = ContextCompat.getDrawable(context, resId);
        if (d != null) d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return d;
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /** The length of a voice recording in seconds, 0 if unreadable. */
    public static int calculateVoiceTime(String path) {
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.prepare();
            return Math.max(1, mp.getDuration() / 1000);
        } catch (IOException | RuntimeException e) {
            return 0;
        } finally {
            mp.release();
        }
    }

    /** Plays a sound of the assets. */
    /** Plays a sound of the assets; an asset that cannot be read is reported. */
    public static void playNotifycationMusic(Context context, String asset, boolean loop) throws IOException {
        MediaPlayer mp = new MediaPlayer();
        try {
            AssetFileDescriptor fd = context.getAssets().openFd(asset);
            try {
                mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            } finally {
                fd.close();
            }
            mp.setLooping(loop);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.prepare();
            mp.start();
        } catch (IOException e) {
            mp.release();
            throw e;
        } catch (RuntimeException e) {
            mp.release();
        }
    }

    /** The most members a group of the scope may hold. */
    public static int getGroupMaxCount(com.yuntongxun.ecsdk.im.ECGroup.Scope scope) {
        if (scope == null) return 50;
        switch (scope) {
            case TEMP:
                return 100;
            case NORMAL:
                return 300;
            case NORMAL_SENIOR:
                return 500;
            case VIP:
                return 1000;
            default:
                return 50;
        }
    }

    /** The name of the device an online contact uses, for the chat's subtitle. */
    public static String getDeviceWithType(com.yuntongxun.ecsdk.ECDeviceType type) {
        if (type == null) return "";
        switch (type) {
            case ANDROID_PHONE: return "Android";
            case IPHONE: return "iPhone";
            case IPAD: return "iPad";
            case ANDROID_PAD: return "Android Pad";
            case PC: return "PC";
            case WEB: return "Web";
            case MAC: return "Mac";
            default: return "";
        }
    }

    /** The network an online contact uses, for the chat's subtitle (" Wi-Fi", " 4G", ...). */
    public static String getNetWorkWithType(com.yuntongxun.ecsdk.ECNetworkType type) {
        if (type == null) return "";
        switch (type) {
            case ECNetworkType_WIFI: return " Wi-Fi";
            case ECNetworkType_4G: return " 4G";
            case ECNetworkType_3G: return " 3G";
            case ECNetworkType_GPRS: return " 2G";
            case ECNetworkType_LAN: return " LAN";
            default: return "";
        }
    }

    /** Copies a picture into the phone's pictures folder; true when saved. */
    public static boolean saveImage(String path) {
        return copyToPublic(path, android.os.Environment.DIRECTORY_PICTURES, ".jpg");
    }

    public static boolean saveGif(String path) {
        return copyToPublic(path, android.os.Environment.DIRECTORY_PICTURES, ".gif");
    }

    /** Copies a video into the phone's movies folder; true when saved. */
    public static boolean saveMp4(String path) {
        return copyToPublic(path, android.os.Environment.DIRECTORY_MOVIES, ".mp4");
    }

    private static boolean copyToPublic(String path, String type, String ext) {
        if (path == null || !new File(path).isFile()) return false;
        File dir = android.os.Environment.getExternalStoragePublicDirectory(type);
        if (dir == null) return false;
        String name = md5(path) + ext;
        return FileUtils.copyFile(dir.getAbsolutePath(), name, FileUtils.readFlieToByte(path, 0, FileUtils.decodeFileLength(path))) != null;
    }

    /** The height of the navigation bar, 0 when there is none. */
    public static int getVirtualBarHeigh(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The picture decoded at most about the screen's size. */
    public static Bitmap getSuitableBitmap(String path) {
        BitmapFactory.Options o = getBitmapOptions(path);
        if (o == null) return null;
        int max = 1280;
        int sample = 1;
        while (o.outWidth / sample > max || o.outHeight / sample > max) sample *= 2;
        BitmapFactory.Options d = new BitmapFactory.Options();
        d.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, d);
    }

    /** Whether the text holds an emoji (a surrogate pair or a symbol of the emoji blocks). */
    public static boolean isEmoji(String text) {
        if (text == null) return false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) return true;
        }
        return false;
    }
}
