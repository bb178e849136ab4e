/*
 * Static helpers that convert between Bitmap, Drawable, byte arrays and hex text, downscale and
 * rotate images, recompress them as JPEG to a size budget, and pick and write image files.
 * loadImage chains bounds-only decoding, sampled decoding, EXIF rotation and compression to 100
 * KB. createImageFile sets the static filepath and filename, and saveBitmapToSDcard reads them
 * back through getFilePath, so those fields are shared between calls.
 */
package com.ralnebex.redpacketui.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapUtil {

    /**
     * Set by createImageFile and read by saveBitmapToSDcard; shared by every caller of this class.
     */
    public static String filepath; // 文件保存的目录
    public static String filename;
    public static String  image_path = null;

    // 传入Bitmap,返回16进制的字符串
    @SuppressLint("DefaultLocale")
    public static String BitmapToHexString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bs = baos.toByteArray();
        StringBuffer hexString = new StringBuffer(bs.length);
        for (int i = 0; i < bs.length; i++) {
            // Each byte is masked to 0-255 and written as two uppercase hex digits, so 0x0A gives
            // "a", padded to "0A", and byte -1 gives "FF"; the output is twice the JPEG length.
            String temp = Integer.toHexString((bs[i] & 0xFF));
            if (temp.length() < 2) {
                hexString.append(0);
            }
            hexString.append(temp.toUpperCase());
        }

        return hexString.toString();
    }

    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

    public static Bitmap byteToBitmap(byte[] byteImg) {
        // An empty array returns null without decoding; the array itself must not be null.
        if (byteImg.length != 0) {
            return BitmapFactory.decodeByteArray(byteImg, 0, byteImg.length);
        }

        return null;
    }

    public static Drawable byteToDrawable(byte[] byteImg) {
        ByteArrayInputStream ins = null;
        if (byteImg != null) {
            ins = new ByteArrayInputStream(byteImg);
        }
        return Drawable.createFromStream(ins, null);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Takes the smaller rounded ratio so neither side falls well below its request. Height
        // 3000 and width 4000 against 600x800 give 5 and 5, so 5. Height 3000 and width 1000
        // against 1000x1000 give 3 and 1, so 1. Images within the request keep 1.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float)height / (float)reqHeight);
            final int widthRatio = Math.round((float)width / (float)reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    // 图片压缩到baseSize(k)以下
    public static Bitmap compressImage(Bitmap image, int baseSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Size is whole KB by integer division: with baseSize 100, 103,000 bytes counts as 100 and
        // stops, while 103,424 bytes counts as 101 and goes on. Quality steps from 100 to 90 and
        // down to 0, at most eleven encodings, and the loop ends at 0 even if still too large.
        while (baos.toByteArray().length / 1024 > baseSize && options > 0) {
            baos.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    /**
     * 创建文件夹用户存放截图
     */
    @SuppressLint("SimpleDateFormat")
    public static String createImageFile(Context context) {
        String caputreName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format( new Date());
        String path = null;
        // Mounted external storage is used first; otherwise a picture folder under the cache dir
        // is used, created later by makeRootDirectory inside getFilePath.
        if (isExistSDcard()) {
            path = getExternalPath() + File.separator + caputreName + ".png";
            // 文件所在的目录
            filepath = getExternalPath();
            filename = caputreName + ".png";
        } else {
            String cachepath = context.getCacheDir() + "/picture";
            path = cachepath + File.separator + caputreName + ".png";
            // 文件所在的目录
            filepath = cachepath;
            filename = caputreName + ".png";
        }
        return path;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // Opaque drawables get RGB_565, with no alpha and two bytes per pixel; all others get
        // ARGB_8888. Intrinsic width and height must be positive, since createBitmap rejects sizes
        // of zero or less.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);

        return bitmap;
    }

    public static String getExternalPath() {
        String path = "";
        // 首先判断sDcard存不存在
        if (isExistSDcard()) {
            path = Environment.getExternalStorageDirectory().getPath() + File.separator + "photo" + File.separator
                    + "images";
            File filePath = new File(path);
            // 注意mkdir()和mkdirs()方法的区别，可以在父级目录不存在时自动创建
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
        }
        return path;
    }

    // 返回文件的路径，包括filename
    // 参数  String path 文件路径
    //		   String filename 文件名
    public static File getFilePath(String path, String filename) {
        // makeRootDirectory creates only the last directory level, so the parent must already
        // exist.
        makeRootDirectory(path);
        try {
            return new File(path + File.separator +  filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap inputStreamToBitmap(InputStream inputStream) throws Exception {
        return BitmapFactory.decodeStream(inputStream);
    }

    public static boolean isExistSDcard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public static Bitmap loadImage(String pathName) {
        Bitmap bm = null;
        // 下面的内容防止图片过大出现OOM
        // 获取这个图片的宽和高，注意此处的bitmap为null
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 设置为TRUE的时候只读取图片的尺寸，不加载图片到内存
        bm = BitmapFactory.decodeFile(pathName, options);
        // 获取图片的宽和高
        int width = options.outWidth;
        int height = options.outHeight;
        // 知道图片大约为在屏幕上的尺寸  默认480*800
        float hh = 480f;
        float ww = 800f;
        int be = 1;// be = 1表示不缩放

        // Landscape images wider than 480 divide their width by 480, and portrait images taller
        // than 800 divide their height by 800, truncated: 4000x3000 gives 8 and 3000x4000 gives 5.
        // Square images match neither branch and keep 1.
        if (width > height && width > hh) {
            be = (int)(options.outWidth / hh);
        } else if (width < height && height > ww) {
            be = (int)(options.outHeight / ww);
        }
        if (be <= 0) {
            be = 1;
        }
        // 设置为FALSE，才是真正创建新图片
        options.inSampleSize = be;// 设置缩放比,
        options.inJustDecodeBounds = false;
        // The file must decode here, as bm is used below without a null check.
        bm = BitmapFactory.decodeFile(pathName, options);

        int j = 0;
        // A portrait bitmap whose EXIF angle is 0 is still turned 90 degrees; landscape and square
        // bitmaps use the EXIF angle unchanged.
        if (bm.getHeight() > bm.getWidth()) { //如果图片是竖图
            j = readPictureDegree(pathName);
            if (j == 0) {
                j = 90;
            }
        } else {
            j = readPictureDegree(pathName);
        }
        //bm是原始的图片
        Bitmap rotaBitmap = rotateImageView(j, bm);
        //压缩图片的大小
        Bitmap scaleBitmap = compressImage(rotaBitmap, 100);
        return scaleBitmap;
    }

    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {

        }
    }

    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int result = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three rotation values map to degrees; flips, transposes, undefined values
            // and an unreadable file all give 0.
            switch (result) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /*
         * 旋转图片
         * @param angle
         * @param bitmap
         * @return Bitmap
         */
    public static Bitmap rotateImageView(int angle, Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        // createBitmap with this matrix sizes the result to the rotated bounds, so 90 or 270
        // degrees swaps width and height.
        matrix.postRotate(angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    public static String saveBitmapToSDcard(Context context, Bitmap images) {
        // createImageFile fills filepath and filename, which getFilePath turns back into the same
        // file; the returned path has its spaces stripped and is kept in image_path.
        image_path = createImageFile(context).replaceAll(" ", "");
        try {
            File file = getFilePath(filepath, filename);
            FileOutputStream fos = new FileOutputStream(file);
            // Written as JPEG at quality 30; the path is returned only when compress succeeds, and
            // "" is returned otherwise or on any exception.
            boolean iscompress = images.compress(Bitmap.CompressFormat.JPEG, 30, fos);
            fos.close();
            if (iscompress) {
                return image_path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 调整图像尺寸
    public static Bitmap zoomImg(Bitmap bm, int size) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float sizeScale;
        // Landscape scales the long side to size, portrait to 80% of size. With size 1000:
        // 2000x1000 gives 0.5, so 1000x500; 600x1000 gives 0.8, so 480x800; a 1200x1200 square
        // reaches the third branch and scales by 1000/1200; 500x700 keeps 1. No branch enlarges.
        if (width > height && width > size) { // 将长边宽度调整至size
            sizeScale = ((float)size) / width;
        } else if (height > width && height > size * 0.8){ // 将长边宽度调整至size*0.8
            sizeScale = ((float) size * 0.8f) / height;
        } else if (height > size) {
            sizeScale = ((float)size) / height;
        } else {
            sizeScale = 1;
        }
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(sizeScale, sizeScale);
        // 得到新的图片
        Bitmap newBm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return newBm;
    }

}
