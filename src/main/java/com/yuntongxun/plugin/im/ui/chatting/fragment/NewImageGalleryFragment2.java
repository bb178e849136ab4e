/*
 * Shows one chat message's image or video on a page of the image gallery pager, choosing the
 * display path by message type. onCreate reads the message from the fragment arguments and
 * re-reads high-definition pictures from the database. onActivityCreated wires the views and then
 * calls loadMedia. loadMedia either shows a local GIF directly, downloads through loadImage, or
 * plays a video. loadImage shows the result in PhotoView or in the subsampling view, copies GIFs
 * into the image directory, saves the new local URL to the database and starts the
 * burn-after-reading countdown. Page visibility from the pager resumes or pauses video, and taps
 * and long presses are passed to the hosting pager activity.
 */
package com.yuntongxun.plugin.im.ui.chatting.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.common.common.utils.FileAccessor;
import com.yuntongxun.plugin.common.common.utils.FileUtils;
import com.yuntongxun.plugin.common.common.utils.MimeTypesTools;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.common.presentercore.presenter.BasePresenter;
import com.yuntongxun.plugin.common.ui.CCPFragment;
import com.yuntongxun.plugin.common.view.photoview.PhotoView;
import com.yuntongxun.plugin.common.view.photoview.PhotoViewAttacher;
import com.yuntongxun.plugin.common.view.photoview.RXDragFrameLayout;
import com.yuntongxun.plugin.common.view.sight.SectorProgressView;
import com.yuntongxun.plugin.common.view.sight.scalable.RongXinSightVideoScalableView;
import com.yuntongxun.plugin.gallery.picture.OnAttachListener;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.chatting.CountDownManager;
import com.yuntongxun.plugin.im.ui.chatting.ECImageGalleryPagerActivity2;
import com.yuntongxun.plugin.im.ui.chatting.helper.IMChattingHelper;

import java.io.File;
import java.io.IOException;

public class NewImageGalleryFragment2 extends CCPFragment implements ECImageGalleryPagerActivity2.OnImageViewCallBack {

    /**
     * Subsampling view used for images over 8000 px on a side and as the still-frame fallback for
     * videos. onDestroyView sets it to null, and the download callbacks check for null before they
     * touch any view.
     */
    private SubsamplingScaleImageView mImageView;
    private RongXinSightVideoScalableView videoView;
    private ImageView mPlayImageView;
    private TextView countDownTv;
    /**
     * Message being shown. onCreate replaces it for high-definition pictures, and refreshImage
     * replaces it as well.
     */
    private RXMessage msg;
    private PhotoView mPhotoView;
    /**
     * Local path of the file body, read once in onActivityCreated and passed to the video view as
     * its data source in loadMedia.
     */
    private String mSightUrl;
    private RXDragFrameLayout mViewContainer;
    private SectorProgressView mSectorProgressView;
    /**
     * Last value passed to setUserVisibleHint. The pager may deliver it before the view exists,
     * and initView reads it to decide which view gets a transition name.
     */
    private boolean isVisibleToUser;
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Stores the message under the "ECMessage" key, which onCreate reads back, so pages should be
     * built through this factory rather than the bare constructor.
     */
    public static NewImageGalleryFragment2 newInstance(RXMessage msg) {
        NewImageGalleryFragment2 fragment = new NewImageGalleryFragment2();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ECMessage", msg);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Set in onAttach only when the host context implements OnAttachListener, and stays null
     * otherwise.
     */
    private OnAttachListener mOnAttachListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments from newInstance, getArguments returns null and this line throws.
        msg = getArguments().getParcelable("ECMessage");
        if (msg.getType()== ECMessage.Type.IMAGE){
            ECImageMessageBody body = (ECImageMessageBody) msg.getBody();
            // High-definition pictures are reloaded from the database by message id. If no row is
            // found msg becomes null, and onActivityCreated then finishes.
            if (body.isHPicture()){
                // 高清图，从数据库重新读取消息
                msg = DBECMessageTools.getInstance().getECMessage(msg.getMsgId());
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Here msg is null only when the database reload in onCreate found nothing.
        if (msg==null){
            finish();
            return;
        }
        // The cast assumes every message shown here carries a file body, whether image or video.
        mSightUrl = ((ECFileMessageBody)msg.getBody()).getLocalUrl();
        initView();
        loadMedia();

    }

    private void initView() {
        mViewContainer = (RXDragFrameLayout) findViewById(R.id.image_container);
        mImageView = (SubsamplingScaleImageView) findViewById(R.id.subscaleview);
        // Zoom stays between 1x and 7x, and a double tap jumps straight to the maximum.
        mImageView.setMinScale(1f);
        mImageView.setMaxScale(7f);
        mImageView.setDoubleTapZoomScale(7f);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                // The instanceof test also rejects a null activity, so the forward happens only
                // while this page sits inside the gallery pager activity.
                if (NewImageGalleryFragment2.this.getActivity()!=null && activity instanceof ECImageGalleryPagerActivity2){
                    ((ECImageGalleryPagerActivity2)activity).onFinish();
                }
            }
        });
        mImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Activity activity = getActivity();
                if (NewImageGalleryFragment2.this.getActivity()!=null && activity instanceof ECImageGalleryPagerActivity2){
                    ((ECImageGalleryPagerActivity2)activity).handleLongClickEvent(msg);
                }
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });

        mPhotoView = (PhotoView) findViewById(R.id.image);
        mPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                // Restores fit-center scaling before the gallery is closed, so a zoomed image does
                // not stay zoomed.
                reset();
                Activity activity = getActivity();
                if (NewImageGalleryFragment2.this.getActivity()!=null && activity instanceof ECImageGalleryPagerActivity2){
                    ((ECImageGalleryPagerActivity2)activity).onFinish();
                }
            }
        });
        mPhotoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Activity activity = getActivity();
                if (NewImageGalleryFragment2.this.getActivity()!=null && activity instanceof ECImageGalleryPagerActivity2){
                    ((ECImageGalleryPagerActivity2)activity).handleLongClickEvent(msg);
                }
                return true;
            }
        });

        videoView = (RongXinSightVideoScalableView) findViewById(R.id.video_view);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if (NewImageGalleryFragment2.this.getActivity()!=null && activity instanceof ECImageGalleryPagerActivity2){
                    ((ECImageGalleryPagerActivity2)activity).onFinish();
                }
            }
        });
        videoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Activity activity = getActivity();
                if (NewImageGalleryFragment2.this.getActivity()!=null && activity instanceof ECImageGalleryPagerActivity2){
                    ((ECImageGalleryPagerActivity2)activity).handleLongClickEvent(msg);
                }
                return true;
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.loading);
        countDownTv = (TextView) findViewById(R.id.count_down);
        countDownTv.setVisibility(View.GONE);
        countDownTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(!TextUtils.isEmpty(editable)){
                    // When the countdown text becomes "0" the host activity is finished. The
                    // finish is posted so it runs after the current text change completes.
                    if ("0".equals(editable.toString())){
                        countDownTv.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity()!=null){
                                    getActivity().finish();
                                }
                            }
                        });
                    }
                }
            }
        });

        mPlayImageView = (ImageView) findViewById(R.id.playImageView);
        // Keeps the play icon and the sector progress above the image and video views in the
        // shared container.
        mPlayImageView.bringToFront();
        mSectorProgressView = (SectorProgressView) findViewById(R.id.progress_bar);
        mSectorProgressView.bringToFront();
        webView = (WebView) findViewById(R.id.web_gif);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // Transition names are set only for non-burn messages on the visible page, so just one
        // view in the pager carries "share_image". Video messages use the video view, and every
        // other type uses PhotoView.
        if(!msg.isBurnMessage() && this.isVisibleToUser) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (msg.getType()==ECMessage.Type.VIDEO){
                    ViewCompat.setTransitionName(videoView,"share_image");
                }else {
                    ViewCompat.setTransitionName(mPhotoView, "share_image");
                }
            }
        }
    }

    /**
     * Image messages take one of four paths. A local GIF goes straight to Glide. Another existing
     * local file is downloaded from the remote GIF URL or from the local path. With no usable
     * local file, a remote URL starting with "http" is downloaded. If none of these apply, nothing
     * is loaded. Every other type is treated as video.
     */
    private void loadMedia() {
        ECFileMessageBody body = (ECFileMessageBody)msg.getBody();
        String localUrl = body.getLocalUrl();
        String remoteUrl = body.getRemoteUrl();
        if (msg.getType()== ECMessage.Type.IMAGE){
            videoView.setVisibility(View.GONE);
            if(!BackwardSupportUtil.isNullOrNil(localUrl) && new File(localUrl).exists()) {
                String mimeType = MimeTypesTools.getMimeType(getContext(), localUrl);
                if (!TextUtil.isEmpty(mimeType) && mimeType.contains("gif")){
                    // Disk caching is turned off because the file is already on the device.
                    RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);
                    Glide.with(getActivity()).asGif().load(localUrl).apply(requestOptions).into(mPhotoView);
                }else{
                    // Example: a local file whose MIME type lacks "gif" while the remote URL
                    // contains ".gif" is fetched again from the remote URL, so the animated form
                    // gets loaded and copied locally.
                    if (!TextUtil.isEmpty(remoteUrl) && remoteUrl.contains(".gif")){
                        //说明是gif图片，需要在重新下载
                        loadImage(remoteUrl);
                    }else{
                        loadImage(localUrl);
                    }
                }
            } else if (!BackwardSupportUtil.isNullOrNil(remoteUrl) && remoteUrl.startsWith("http")) {
                loadImage(remoteUrl);
            }
        }else {
            try {
                // An IOException here is only printed. resumeVideo sets the data source again and
                // handles failure with a still frame.
                videoView.setDataSource(mSightUrl);
            } catch (IOException e) {
                e.printStackTrace();
            }
            videoView.setVisibility(View.VISIBLE);
            // resumeVideo plays only when the local file exists and is non-empty, so a missing
            // video leaves the view visible but empty.
            resumeVideo();
        }
    }

    private void loadImage(String url){
        // Glide's downloadOnly fetches the local path or remote URL into a file, and its callbacks
        // update the views. The progress bar is shown when loading starts and hidden on failure or
        // success.
        Glide.with(getActivity()).load(url).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                super.onLoadStarted(placeholder);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // On failure the fail drawable is shown in PhotoView, and the burn countdown does
                // not start.
                mPhotoView.setImageResource(R.drawable.circle_image_load_fail);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                // The view was destroyed before the download finished, so the result is dropped.
                if (mImageView == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);

                // The cast holds because loadImage is called only from the image branch of
                // loadMedia.
                ECImageMessageBody body = (ECImageMessageBody) msg.getBody();
                if (body!=null && !TextUtil.isEmpty(body.getRemoteUrl()) && body.getRemoteUrl().contains(".gif")){

                    String absolutePath = resource.getPath();
                    String gifName = body.getFileName();
                    if (!TextUtil.isEmpty(gifName)){
                        // Only the last path component of the stored file name is kept. An empty
                        // name, ".", or ".." is replaced by a millisecond-timestamp name ending in
                        // ".gif", so the copy always lands inside the image directory.
                        gifName = new File(gifName).getName();
                    }
                    if (TextUtil.isEmpty(gifName) || ".".equals(gifName) || "..".equals(gifName)){
                        gifName = System.currentTimeMillis()+".gif";
                    }
                    // Reads the whole downloaded file into memory and writes it under gifName in
                    // the image directory.
                    byte [] gifByte = FileUtils.readFlieToByte(absolutePath,0, FileUtils.decodeFileLength(absolutePath));
                    FileUtils.copyFile(FileAccessor.getImagePathName().getAbsolutePath(),gifName, gifByte);
                    File copyFile = new File(FileAccessor.getImagePathName().getAbsoluteFile()+"/"+gifName);
                    // If the copy is missing, the local URL falls back to Glide's downloaded file.
                    body.setLocalUrl(copyFile.exists()?copyFile.getAbsolutePath():resource.getAbsolutePath());
                    body.setFileName(gifName);
                    mImageView.setVisibility(View.GONE);
                    mPhotoView.setVisibility(View.VISIBLE);
                    Glide.with(getActivity()).asGif().load(body.getLocalUrl()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).into(mPhotoView);
                }else {
                    BitmapFactory.Options bitmapOptions = DemoUtils.getBitmapOptions(resource.getAbsolutePath());
                    // Either side over 8000 px sends the image to the subsampling view. Example:
                    // 4000x3000 stays in PhotoView, while 9000x3000 goes to the subsampling view.
                    if(bitmapOptions.outHeight <= 8000 && bitmapOptions.outWidth <= 8000) { //太大的图片，手动缩小一些
                        mPhotoView.setImageURI(Uri.fromFile(resource));
                        mPhotoView.setVisibility(View.VISIBLE);
                        mImageView.setVisibility(View.GONE);
                    } else {
                        float bitmapWidth = bitmapOptions.outWidth;
                        int screenWidth = DemoUtils.getScreenWidth(getActivity());
                        // Float division, because bitmapWidth is a float. Example: a 1080 px
                        // screen and a 9000 px width give about 0.12, so the image starts scaled
                        // to screen width, anchored at the top-left corner with no rotation.
                        float ratio = screenWidth / bitmapWidth;
                        ImageSource source = ImageSource.uri(Uri.fromFile(resource));
                        mImageView.setImage(source, new ImageViewState(ratio, new PointF(0, 0), 0));
                        mPhotoView.setVisibility(View.GONE);
                        mImageView.setVisibility(View.VISIBLE);
                    }
                    // The local URL now points at Glide's downloaded file rather than a copy.
                    body.setLocalUrl(resource.getAbsolutePath());
                }

                if (body!=null){
                    msg.setBody(body);
                    // The message is written back so that a later opening finds the local file
                    // through loadMedia's local-file branch.
                    DBECMessageTools.getInstance().update(msg);
                }
                // The countdown starts only after a successful load, so a failed download does not
                // burn the message.
                startBurnMsgTiming();
            }
        });
    }



    /**
     * Acts only on received messages. Because && binds tighter than ||, the inner test reads
     * (RECEIVE and BurnMsg) or BurnMsg_OPEN. A first opening of BurnMsg is changed to
     * BurnMsg_OPEN, saved, and passed to deleteBurnMessage. CountDownManager then gets
     * countDownTv, whose watcher in initView finishes the activity when the text becomes "0".
     */
    private void startBurnMsgTiming() {
        if (msg.getDirection()== ECMessage.Direction.RECEIVE){
            UserData.messagType messagType = msg.getMessageType();
            if (msg.getDirection() == ECMessage.Direction.RECEIVE && messagType == UserData.messagType.BurnMsg || messagType == UserData.messagType.BurnMsg_OPEN) {
                if (messagType == UserData.messagType.BurnMsg) {
                    msg.setMsgTypeEx(UserData.messagType.BurnMsg_OPEN.ordinal());
                    DBECMessageTools.getInstance().updateMessageType(msg);
                    IMChattingHelper.getInstance().deleteBurnMessage(msg);
                }
                CountDownManager.getInstance().todoBurnMsgLog(msg, UserData.messagType.BurnMsg_OPEN, countDownTv);
                countDownTv.setVisibility(View.VISIBLE);
            } else {
                countDownTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 暂停视频
     */
    private void pauseVideo(){
        // This guard matters because setUserVisibleHint can run before initView has found the
        // views.
        if (videoView == null){
            return;
        }
        try{
            // Errors from the player's state are printed and swallowed, so pausing never throws
            // out of a lifecycle callback.
            if (videoView.isPlaying()){
                videoView.stop();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 重启视频
     */
    public void resumeVideo(){
        // Does nothing for image messages or before the views exist, so the pager can call it on
        // every visible page.
        if (videoView == null || msg.getType()!=ECMessage.Type.VIDEO){
            return;
        }

        String path = ((ECFileMessageBody)msg.getBody()).getLocalUrl();
        try {
           File file = new File(path);
           // A missing or empty file returns early and leaves visibility unchanged.
           if (file==null || !file.exists() || file.length()<=0){
               return;
           }
            videoView.setVisibility(View.VISIBLE);
            mPhotoView.setVisibility(View.GONE);
            mImageView.setVisibility(View.GONE);
            videoView.setDataSource(path);
            // Playback loops. prepare must run before start.
            videoView.setLooping(true);
            videoView.prepare();
            videoView.start();
        }catch (IOException e){
            // If setting the source or preparing fails, Glide decodes the file as a bitmap and
            // shows it as a still in the subsampling view.
            RequestOptions requestOptions = new RequestOptions().dontAnimate();
            Glide.with(getActivity()).asBitmap().load(path).apply(requestOptions).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap imageBitmap, @Nullable Transition<? super Bitmap> transition) {
                    if (mImageView == null) {
                        return;
                    }
                    mImageView.setImage(ImageSource.bitmap(imageBitmap));
                    mImageView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Returns PhotoView to fit-center scaling, which undoes any zoom.
     */
    public void reset(){
        if (mPhotoView!=null){
            mPhotoView.setScaleFitCenter(ImageView.ScaleType.FIT_CENTER);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ytx_image_grallery_fragment;
    }

    @Override
    public void onAttach(Context context) {
        // The host listener is optional, and super.onAttach runs after it is captured.
        if (context instanceof OnAttachListener){
            mOnAttachListener = (OnAttachListener) context;
        }
        super.onAttach(context);
    }

    @Override
    public BasePresenter getPresenter() {
        // This page has no presenter.
        return null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // The pager drives playback. A page that becomes visible resumes, and a hidden page
        // pauses.
        if (isVisibleToUser){
            resumeVideo();
        }else{
            pauseVideo();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops playback when the fragment is no longer visible on screen.
        pauseVideo();
    }

    @Override
    public void onDestroyView() {
        // Clears the PhotoView drawable and nulls mImageView so pending Glide callbacks return
        // early. The GIF WebView is removed from the container and destroyed.
        super.onDestroyView();
        if (mPhotoView!=null){
            mPhotoView.setImageDrawable(null);
        }
        if (mImageView!=null){
            mImageView = null;
        }
        if (mViewContainer !=null){
            mViewContainer.removeView(webView);
        }
        if (webView!=null){
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public int getImageWidth() {
        // Intrinsic width of PhotoView's drawable, or 0 when no drawable is loaded. An image shown
        // in the subsampling view is not counted.
        if (mPhotoView!=null && mPhotoView.getDrawable()!=null){
            return mPhotoView.getDrawable().getIntrinsicWidth();
        }
        return 0;
    }

    @Override
    public int getImageHeight() {
        // Intrinsic height, with the same rules and the same 0 fallback as getImageWidth.
        if (mPhotoView!=null && mPhotoView.getDrawable()!=null){
            return mPhotoView.getDrawable().getIntrinsicHeight();
        }
        return 0;
    }

    /**
     * 刷新数据
     */
    public void refreshImage(RXMessage mItem){
        // Replaces the message and reloads it through loadMedia. The high-definition database
        // reload from onCreate is not repeated, and the views must already exist.
        msg = mItem;
        loadMedia();
    }

}
