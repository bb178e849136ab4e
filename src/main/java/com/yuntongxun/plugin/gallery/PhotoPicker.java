/*
 * Builds a launch Intent for PickerActivity and starts it for a result, and makes File paths for
 * new .jpg images. The builder's setters each write one option into a shared Bundle and return the
 * builder so calls can be chained. getIntent copies that Bundle into a single reused Intent, and
 * every start overload goes through getIntent only after the read-storage permission check passes.
 * Set all options before calling start or getIntent, because later setter calls do not change an
 * Intent that has already been sent.
 */
package com.yuntongxun.plugin.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.yuntongxun.plugin.gallery.Utils.PermissionsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class PhotoPicker {

    public static final String OUT_PUT = "OUT_PUT";
    /**
     * Request code used by the start overloads that take no request code, so the caller's
     * onActivityResult must check for this value.
     */
    public static final int REQUEST_CODE = 233;
    public static final int MEDIA_MULTI = 0x400;
    public static final int MEDIA_PICTURE = 1 ;
    public static final String MEDIA_TYPE = "MEDIA_TYPE";

    public static final String OUT_PUT_IMAGES = "OUT_PUT_IMAGES";
    public static final String OUT_PUT_VIDEOS = "OUT_PUT_VIDEOS";

    /**
     * Builder for a {@link PickerActivity} intent
     */
    @SuppressWarnings("UnusedDeclaration")
    public static class PhotoPickerBuilder {
        /**
         * Options carried to PickerActivity as Intent extras; every setter writes into this
         * Bundle, and later calls with the same key replace earlier values.
         */
        private Bundle mPickerOptionsBundle;

        /**
         * Media type codes kept by the builder itself; containVideo edits this list and stores it
         * under "PARAM_MEDIAS" again.
         */
        private ArrayList<Integer> medias ;

        private Intent mPickerIntent;

        public PhotoPickerBuilder() {
            mPickerOptionsBundle = new Bundle();
            mPickerIntent = new Intent();
            medias = new ArrayList<>();
            // By default only MEDIA_PICTURE is requested, so the list starts as [1].
            medias.add(MEDIA_PICTURE);

            mPickerOptionsBundle.putIntegerArrayList("PARAM_MEDIAS", medias);
            mPickerOptionsBundle.putInt("PARAM_THUMB_SIZE",256);
        }

        public void start(@NonNull Activity activity, int requestCode) {
            // If the permission check returns false, no activity is started and the caller gets no
            // result.
            if (PermissionsUtils.checkReadStoragePermission(activity)) {
                activity.startActivityForResult(getIntent(activity), requestCode);
            }
        }

        public void start(@NonNull Context context, @NonNull Fragment fragment, int requestCode) {
            // The permission check uses the fragment's host activity, while the Intent is built
            // with the Context that was passed in.
            Activity activity = fragment.getActivity();
            if (PermissionsUtils.checkReadStoragePermission(activity)) {
                fragment.startActivityForResult(getIntent(context), requestCode);
            }
        }
        public void start(@NonNull Context context, @NonNull Fragment fragment) {
            Activity activity = fragment.getActivity();
            if (PermissionsUtils.checkReadStoragePermission(activity)) {
                fragment.startActivityForResult(getIntent(context), REQUEST_CODE);
            }
        }
        public Intent getIntent(@NonNull Context context) {
            // The same Intent instance is returned on each call, and putExtras merges the Bundle
            // into extras the Intent already holds.
            mPickerIntent.setClass(context, PickerActivity.class);
            mPickerIntent.putExtras(mPickerOptionsBundle);
            return mPickerIntent;
        }

        public void start(@NonNull Activity activity) {
            this.start(activity, REQUEST_CODE);
        }

        /**
         * Thumbnail size
         *
         * @param size pixel
         */
        public PhotoPickerBuilder setThumbSize(int size) {
            mPickerOptionsBundle.putInt("PARAM_THUMB_SIZE", size);
            return this;
        }

        /**
         * Edit Picture
         */
        public PhotoPickerBuilder isEditImg(boolean isCrop){
            mPickerOptionsBundle.putBoolean("PARAM_EDIT_IMG",isCrop) ;
            return this;
        }

        /**
         * isPreviewVideo Y/N
         */
        public PhotoPickerBuilder isPreviewVideo(boolean isPreviewVideo){
            mPickerOptionsBundle.putBoolean("PARAM_PREVIEW_VIDEO",isPreviewVideo);
            return this;
        }
        public PhotoPickerBuilder limit(int limit){
            mPickerOptionsBundle.putInt("PARAM_IMAGE_SZIE",limit);
            return this ;
        }
        public PhotoPickerBuilder limitVideo(int limit){
            mPickerOptionsBundle.putInt("PARAM_VIDEO_SIZE",limit);
            return this ;
        }
        public PhotoPickerBuilder singleType(boolean isSingle){
            mPickerOptionsBundle.putBoolean("PARAM_SINGLE_TYPE",isSingle);
            return this;
        }
        public PhotoPickerBuilder setMediaList(ArrayList<Integer> mediaList ){
            // This stores the caller's list but leaves the medias field unchanged, so a later
            // containVideo call replaces it with the builder's own list.
            mPickerOptionsBundle.putIntegerArrayList("PARAM_MEDIAS",mediaList);
            return this;
        }
        public PhotoPickerBuilder containVideo(boolean isContainVideo){
            if (isContainVideo){
                // Code 2 is added only once. For example, calling containVideo(true) twice still
                // gives [1, 2].
                if (!medias.contains(2)){
                    medias.add(2);
                }
            }else{
                // The cast to Integer calls remove(Object), which removes the value 2; remove(int)
                // would remove the element at index 2 instead.
                medias.remove((Integer) 2);
            }
            mPickerOptionsBundle.putIntegerArrayList("PARAM_MEDIAS",medias);
            return this;
        }

        public PhotoPickerBuilder showCamera(boolean isShowCamera) {
            mPickerOptionsBundle.putBoolean("PARAM_CAMERA", isShowCamera);
            return this;
        }

        public PhotoPickerBuilder showOriginal(boolean isShowOriginal){
            mPickerOptionsBundle.putBoolean("PARAM_ORIGINAL", isShowOriginal);
            return this ;
        }

        /**
         * 是否发送带标签的图片
         */
        public PhotoPickerBuilder isSendRichPhoto(boolean isSendRichPhoto){
            mPickerOptionsBundle.putBoolean("PARAM_SEND_RICHPHOTO", isSendRichPhoto);
            return this ;
        }

    }

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    /**
     * Creates a timestamp-named .jpg file on external storage when it is mounted,
     * otherwise in the app's cache directory.
     */
    public static File createFile(Context context) {
        File file = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Date date = new Date();
            // The name is the current epoch time in milliseconds. For example, 1500 ms gives
            // "1500.jpg", so two calls within the same millisecond produce the same path.
            String fileName = String.valueOf(date.getTime()) + ".jpg";
            file = new File(Environment.getExternalStorageDirectory(), fileName);
        } else {
            // When external storage is not mounted, the app-private cache directory is used
            // instead.
            File cacheDir = context.getCacheDir();
            Date date = new Date();
            String fileName = String.valueOf(date.getTime()) + ".jpg";
            file = new File(cacheDir, fileName);
        }
        return file;
    }
}
