/*
 * Produces group avatar images. It looks for a per-group file under the avatar directory, named by
 * the MD5 of the group id, and shows it through Glide when present. Otherwise it shows the bundled
 * group_head drawable while a background task builds a bitmap and hands it to
 * BitmapUtil.saveBitmapToLocal. The bitmap builder only checks the local database before returning
 * the bundled drawable. Separate helpers arrange member bitmaps into a centred grid of up to nine
 * tiles, pass one to five bitmaps to JoinBitmaps on a tinted canvas, and render a Drawable into a
 * Bitmap.
 */
package com.yuntongxun.plugin.im.common.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.utils.BitmapUtil;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.common.common.utils.FileAccessor;
import com.yuntongxun.plugin.common.common.utils.GlideRoundTransformUtil;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroup;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXGroupMemberTools;
import com.yuntongxun.plugin.im.R;

import java.io.File;
import java.util.List;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RongXinPortraitureUtils {
    public static final String TAG = "RongXin.RongXinPortraitureUtils";

    /**
     * 获取群组头像
     *
     * @param context 上下文
     * @param groupId 群组id
     * @return 返回群组头像图片
     */
    public static Bitmap getGroupAvatar(Context context, String groupId) {
        // The file name is the avatar directory plus the MD5 of the group id, the same path
        // initRongxinPortraiture checks, so both look at one file per group.
        String fileName = FileAccessor.getAvatarPathName() + "/" + DemoUtils.md5(groupId);
        File file = new File(fileName);
        if (!file.exists()) {
            // With no file this falls back to the database check, so the result is null when the
            // group or its member query is missing.
            return getGroupAvatarBitmap(context, groupId);
        }
        return BitmapFactory.decodeFile(fileName);
    }

    /**
     * Shows a group's avatar in imageView and starts generation when no file exists; a null
     * imageView still triggers generation but nothing is shown.
     */
    public static void initRongxinPortraiture(Context context, final ImageView imageView, String groupId) {
        if (groupId == null)
            return;
        LogUtil.d(TAG, "[initRongxinPortraiture] groupId " + groupId);
        String fileName = FileAccessor.getAvatarPathName() + "/" + DemoUtils.md5(groupId);
        final File file = new File(fileName);
        if (!file.exists()) { // 是一个默认头像
            LogUtil.d(TAG, "[initRongxinPortraiture] not exists, default generate a photo by group members ...");
            if(imageView != null) {
                imageView.setImageResource(R.drawable.group_head);
            }
            // Generation runs on an IO thread, so this call only ever shows the default image.
            initGroupAvatar(context, groupId);
        } else {
            LogUtil.d(TAG, "[initRongxinPortraiture] exists...");
            // The Glide signature is the group's domain when the database has a non-empty one,
            // else the group id; a new signature gives a new cache key, so Glide's memory cache
            // does not serve an older image under it.
            RXGroup group = DBECGroupTools.getInstance().getECGroup(groupId);
            String signature = groupId;
            if(group != null && !BackwardSupportUtil.isNullOrNil(group.getGroupDomain())) {
                signature = group.getGroupDomain();
            }

            RequestOptions options = new RequestOptions();
            // Disk caching is off, so the local file is read on each load; the same drawable is
            // used as placeholder and error image, matching the default branch.
            options.diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
                    .placeholder(R.drawable.group_head)
                    .error(R.drawable.group_head)
                    .transform(
                            new GlideRoundTransformUtil(RongXinApplicationContext.getContext()))
                    .signature(new ObjectKey(BackwardSupportUtil.nullAsNil(signature)));

            RequestBuilder<Drawable> builder = Glide
                    .with(context)
                    .load("file://" + fileName)
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // A file that fails to load is deleted, so the next call finds no file
                            // and regenerates the avatar.
                            file.delete();
                            // Returning false lets Glide go on to show the error drawable.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    });
            // Without an ImageView the request is built but never started.
            if(imageView != null) {
                builder.into(imageView);
            }
        }
    }




    /**
     * Builds the avatar bitmap off the main thread and saves it under the group id; the returned
     * path is only logged on the main thread. The bitmap is null when getGroupAvatarBitmap finds
     * no group.
     */
    public static void initGroupAvatar(final Context ctx, final String groupId) {
        // Single.just(null) only serves as a trigger; the mapped function ignores its input.
        Single.just(null).map(new Func1<Object, String>() {
            @Override
            public String call(Object o) {
                Bitmap bitmap = getGroupAvatarBitmap(ctx, groupId);
                String path = BitmapUtil.saveBitmapToLocal(groupId, bitmap);
                return path;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String path) {
                        LogUtil.d(TAG, "subscribe result path " + path);
                    }
                });
    }

    /**
     * Returns null unless the group exists locally and the member query returns a list; otherwise
     * it decodes the bundled group_head drawable, so no member images are drawn.
     */
    public static Bitmap getGroupAvatarBitmap(Context context, String groupId){
        if(DBECGroupTools.getInstance().getECGroup(groupId) == null){
            return null;
        }
        if(DBRXGroupMemberTools.getInstance().querySubAll(groupId, 9) == null){
            return null;
        }
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.group_head);
    }

    /**
     * Lays out up to nine bitmaps in a grid on a light grey reqWidth by reqHeight canvas. The tile
     * size comes from fitting cols tiles and cols+1 five-pixel dividers into the width. An empty
     * list yields just the background.
     */
    public static Bitmap createGroupBitSquare(Context context, int reqWidth, int reqHeight, List<Bitmap> bitmaps) {

        Bitmap[] allBitmap = bitmaps.toArray(new Bitmap[bitmaps.size()]);
        int allNumber = allBitmap.length;

        int oneWidth = 119;
        // The 120-pixel placeholder is never drawn; it is scaled alongside the real tiles only to
        // learn the final tile size.
        Bitmap placeholder = Bitmap.createBitmap(oneWidth+1, oneWidth+1, Bitmap.Config.ARGB_8888);

        if (null == placeholder) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
        // 图片长宽切割百分比
        float scaling;
        // Two columns for 2 to 4 images, three for 5 to 9, and one for 0, 1 or ten and more.
        int cols;
        if (allNumber > 1 && allNumber < 5) { // 图片数量为2,3,4时,每行2张图片布局
            cols = 2;
        } else if (allNumber > 4 && allNumber < 10) {// 图片数量为5,6,7,8,9时,每行3张图片布局
            cols = 3;
        } else { // 其他数量时,每行1张图片布局
            cols = 1;
        }
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.parseColor("#DEDFE3"));
        // 图片裁剪比例
        scaling = 1F / cols;
        placeholder = scaleBitmap(scaling, placeholder);

        // 图片间距(像素)
        int dividerWidth = 5;
        int surplusWidth = reqWidth - (cols+1)*dividerWidth;// 可用宽度为总宽度减去所有间距

        // 每张图片的宽度及其缩放比例
        float scalingWidth = (float) surplusWidth/cols;
        // Example with reqWidth 200 and four bitmaps: cols is 2 and the placeholder becomes 60
        // pixels. surplusWidth is 185, scalingWidth 92.5 and scalingPer about 1.54, so scaling
        // ends near 0.77 and each 120-pixel input is drawn about 92 pixels wide.
        float scalingPer = scalingWidth/placeholder.getWidth();
        placeholder = scaleBitmap(scalingPer, placeholder);
        //等比例缩放
        //組圖裁剪比例
        scaling = scaling * scalingPer;

        int left = 0, top = 0;
        int photoWidth = placeholder.getWidth();
        int photoHeight = placeholder.getHeight();
        // The first row holds the remainder, so the rows below it are full; five images in three
        // columns give a first row of two and a second of three. With no remainder, surplus
        // becomes cols.
        int rows = allNumber / cols;
        int surplus = allNumber % cols;
        // 行数
        rows = surplus > 0 ? rows + 1 : rows;
        // 最后一行数量，余数
        surplus = surplus == 0 ? cols : surplus;

        //竖向间距
        top = (reqHeight - (rows*photoHeight + (rows+1)*dividerWidth))/2 + dividerWidth;
        //横向间距
        left = (reqWidth - (surplus*photoWidth + (surplus+1)*dividerWidth))/2 + dividerWidth;

        // top centres all rows vertically and left centres the first row; with a 200 by 200 canvas
        // and four 92-pixel tiles both start at 5.
        for (int i = 0; i < allBitmap.length; i++) {
            // 最多绘制9张图片
            if (i == 9) {
                break;
            }
            Bitmap from = allBitmap[i];

            // Inputs not already 120 by 120 are stretched to that size, ignoring aspect ratio, so
            // one scaling factor fits every tile.
            if (from.getWidth() != oneWidth+1 || from.getHeight() != oneWidth+1) {
                Matrix matrix = new Matrix();//定义一个矩阵
                matrix.postScale(((float) (oneWidth+1)) / from.getWidth(), ((float) (oneWidth+1)) / from.getHeight());
                from = Bitmap.createBitmap(from, 0, 0, from.getWidth(), from.getHeight(), matrix, true);

            }
            Bitmap scaleBitmap = scaleBitmap(scaling, from);
            canvas.drawBitmap(scaleBitmap, left, top, null);
            left = left + photoWidth + dividerWidth;
            // Wraps after the first row's surplus images, or when the next tile would not fit;
            // later rows start at dividerWidth rather than centred.
            if (i == surplus - 1 || (reqWidth - left) < photoWidth) {
                left = dividerWidth;
                top = top + photoHeight + dividerWidth;
            }
            // Each scaled copy is recycled once its pixels are on the canvas.
            scaleBitmap.recycle();
        }
        canvas.save();
        canvas.restore();

        return result;
    }

    /**
     * Crops the top-left square whose side is the shorter dimension and scales it equally on both
     * axes; a 120 by 120 input at 0.5 gives 60 by 60.
     */
    private static Bitmap scaleBitmap(float scaling, Bitmap from) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaling, scaling);
        int reqW = Math.min(from.getWidth(), from.getHeight());
        return Bitmap.createBitmap(from, 0, 0, reqW, reqW, matrix, true);
    }

    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        if (drawable == null)
            return null;

        // An opaque drawable gets RGB_565; any other opacity keeps alpha with ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(width,
                height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bounds cover the whole bitmap, so the drawable is stretched to width by height.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 绘制分层头像
     *
     * @param context      上下文
     * @param targetRadius 目标直径
     * @param bitmaps      需要绘制的头像（1到5个）
     * @return 处理后的头像(分层头像)
     */
    private static Bitmap createGroupBitCircle(Context context, int targetRadius, List<Bitmap> bitmaps) {
        // Any count outside one to five, or a null first bitmap, returns null.
        if (bitmaps.size() < 1 || bitmaps.size() > 5) {
            return null;
        }

        if (bitmaps.get(0) == null) {
            return null;
        }

        // targetRadius is used as both the width and the height of the square result.
        Bitmap bitmap = Bitmap.createBitmap(targetRadius, targetRadius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.conversation_group_head_bg));
        canvas.drawPaint(paint);
        // Draw Photo
        float Factor = 0.15f;
        // JoinBitmaps draws the bitmaps over the filled background with the factor 0.15.
        JoinBitmaps.join(canvas, targetRadius, bitmaps, Factor);

        return bitmap;
    }
}
