/*
 * Process-wide singleton that decodes QR codes from images and routes the decoded text. The scan
 * methods fetch an image through Glide on an IO thread and decode a temporary copy of it. They
 * deliver the Result or the error to a caller-supplied listener on the main thread.
 * startQRCodeResult then sends web links to an in-app web view, join-group codes to the registered
 * GroupQRCodeListener, and other text to the registered OnScanQRCodeListener. Both registered
 * listeners are plain fields shared by every caller of the singleton, so each setter call replaces
 * the earlier value.
 */
package com.yuntongxun.plugin.zxing;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.google.zxing.Result;
import com.yuntongxun.plugin.common.common.utils.Base64;
import com.yuntongxun.plugin.common.common.utils.FileAccessor;
import com.yuntongxun.plugin.common.common.utils.FileUtils;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.view.webview.RongXinWebViewUI;

import java.io.File;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ZXingHelper {

    private GroupQRCodeListener onGroupQRListener ;
    /**
     * Receives results that are neither links nor group codes, and also receives the errors from
     * startScanQRCode.
     */
    private OnScanQRCodeListener onScanQRCodeListener;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads from both creating one. The volatile field makes the finished
     * instance visible to other threads.
     */
    public static ZXingHelper getInstance() {
        if(null == instance) {
            synchronized (ZXingHelper.class) {
                if (instance == null) {
                    instance = new ZXingHelper();
                }
            }
        }
        return instance;
    }

    private static volatile ZXingHelper instance;

    private ZXingHelper() {}

    public void startScanQRCode(final Context context ,final String imageUrl ,
                                final OnScanQRCodeListener listener) {

        // The work below runs on an IO thread because of subscribeOn, so listener.onScanStart is
        // called there too and not on the UI thread. Callers that touch views from it must post to
        // the main thread.
        Observable.create(new Observable.OnSubscribe<Result>() {
            @Override
            public void call(Subscriber<? super Result> subscriber) {
                try {
                    if(listener != null) {
                        listener.onScanStart();
                    }
                    // get() blocks until Glide has the image file on disk. Integer.MIN_VALUE for
                    // both sizes is Glide's original-size value, so the image is not resized. An
                    // interrupted wait or a failed load raises the exceptions caught below.
                    File file = Glide.with(context).load(imageUrl)
                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    if (null == file || !file.exists()) {
                        return;
                    }
                    // The copy is named by the current time in milliseconds with a .jpg suffix in
                    // the app's image directory. imagePathName rebuilds the same path that
                    // copyFile writes to, so the decoder reads the copy, which is deleted right
                    // after.
                    String photo_file_name = System.currentTimeMillis() + "";
                    String imagePathName = FileAccessor.getImagePathName().getAbsolutePath()
                            + "/" + photo_file_name + ".jpg";
                    FileUtils.copyFile(FileAccessor.getImagePathName().getAbsolutePath(),
                            photo_file_name, ".jpg",
                            FileUtils.readFlieToByte(file.getAbsolutePath(), 0,
                                    FileUtils.decodeFileLength(file.getAbsolutePath())));
                    // onNext delivers readQRImage's result unchanged;
                    // CustomScannerActivity.onScanResult treats a null or empty result as a decode
                    // error.
                    Result result = ZXingQRUtil.readQRImage(imagePathName);
                    FileAccessor.deleteFile(imagePathName);
                    subscriber.onNext(result);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<Result>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e(e.getLocalizedMessage());
                        e.printStackTrace();
                        if(null != listener) {
                            listener.onScanError(e);
                        }

                        // Errors also reach the helper-level listener, if one is registered, in
                        // addition to the caller's listener.
                        if(null != onScanQRCodeListener) {
                            onScanQRCodeListener.onScanError(e);
                        }
                    }

                    @Override
                    public void onNext(Result result) {
                        if(null != listener) {
                            listener.onScanResult(result);
                        }
                    }
        });

    }


    /**
     * Same pipeline as startScanQRCode, except that errors go only to the listener passed in and
     * never to the registered onScanQRCodeListener.
     */
    public void startScanQRCode2(final Context context ,final String imageUrl ,
                                final OnScanQRCodeListener listener) {

        Observable.create(new Observable.OnSubscribe<Result>() {
            @Override
            public void call(Subscriber<? super Result> subscriber) {
                try {
                    if(listener != null) {
                        listener.onScanStart();
                    }
                    File file = Glide.with(context).load(imageUrl)
                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    if (null == file || !file.exists()) {
                        return;
                    }
                    String photo_file_name = System.currentTimeMillis() + "";
                    String imagePathName = FileAccessor.getImagePathName().getAbsolutePath()
                            + "/" + photo_file_name + ".jpg";
                    FileUtils.copyFile(FileAccessor.getImagePathName().getAbsolutePath(),
                            photo_file_name, ".jpg",
                            FileUtils.readFlieToByte(file.getAbsolutePath(), 0,
                                    FileUtils.decodeFileLength(file.getAbsolutePath())));
                    Result result = ZXingQRUtil.readQRImage(imagePathName);
                    FileAccessor.deleteFile(imagePathName);
                    subscriber.onNext(result);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<Result>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e(e.getLocalizedMessage());
                        e.printStackTrace();
                        if(null != listener) {
                            listener.onScanError(e);
                        }

                    }

                    @Override
                    public void onNext(Result result) {
                        if(null != listener) {
                            listener.onScanResult(result);
                        }
                    }
        });

    }

    public void startQRCodeResult(Context context , Result result) {

        if(null == result) {
            return;
        }

        String resultText = result.getText();
        LogUtil.e("ZXingHelper" , "startQRCodeResult...     result = " + resultText);
        if((!TextUtils.isEmpty(resultText) && resultText.startsWith("http://"))
                || resultText.startsWith("https://")) {
            Intent intent = new Intent(context, RongXinWebViewUI.class);
            intent.putExtra("com.yuntongxun.rongxin_rawUrl", resultText);
            intent.putExtra("com.yuntongxun.rongxin_title", "");
            intent.putExtra("com.yuntongxun.rongxin_sub_title", "");
            intent.putExtra("extra_support_favorite", true);
            context.startActivity(intent);
        }else if(resultText.contains("joinGroup")) {
            try {
                JSONObject jsonObject = new JSONObject(resultText);
                String text = jsonObject.getString("data");
                byte[] decData = Base64.decode(text);
                // new String uses the platform default charset to turn the decoded bytes into JSON
                // text.
                String str = new String(decData);
                JSONObject jsonObject2 = new JSONObject(str);
                if (null != jsonObject2 && jsonObject2.has("groupid")) {
                    String groupId = jsonObject2.getString("groupid");
                    if(null != onGroupQRListener) {
                        onGroupQRListener.onQRCodeCheckListener(context , groupId , resultText);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if(null != onScanQRCodeListener) {
                    onScanQRCodeListener.onScanResult(result);
                }
            }
        }else {
            if(null != onScanQRCodeListener) {
                onScanQRCodeListener.onScanResult(result);
            }
        }
    }

    /**
     * Replaces any earlier group listener; passing null turns group handling off.
     */
    public void setOnGroupQRcodeListener(GroupQRCodeListener listener) {
        this.onGroupQRListener = listener;
    }

    public GroupQRCodeListener getOnGroupQRListener() {
        return onGroupQRListener;
    }

    public void setOnScanQRCodeListener(OnScanQRCodeListener listener) {
        this.onScanQRCodeListener = listener;
    }

}
