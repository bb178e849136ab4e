/*
 * Fragment for one picture in the gallery pager. It loads the picture's URL into a zoomable
 * PhotoView and reports the image size to the host activity. A tap, or a drag that ends in an
 * exit, calls the host's onFinish, and drag progress goes to the host through OnAttachListener as
 * a backdrop alpha. After a download a long press goes to PictureHelper. If the URL is empty, or a
 * download fails for an avatar, a default drawable built from the nickname and account is shown
 * instead.
 */
package com.yuntongxun.plugin.gallery.picture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.utils.DensityUtil;
import com.yuntongxun.plugin.common.common.utils.GlideHelper;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.presentercore.presenter.BasePresenter;
import com.yuntongxun.plugin.common.ui.CCPFragment;
import com.yuntongxun.plugin.common.view.photoview.PhotoView;
import com.yuntongxun.plugin.common.view.photoview.PhotoViewAttacher;
import com.yuntongxun.plugin.common.view.photoview.RXDragFrameLayout;

import java.io.File;

public class ViewPictureFragment extends CCPFragment implements ViewPictureActivity.OnImageViewCallBack {

    private static final String TAG = "RongXin.ViewPictureFragment";
    private PictureInfo pictureInfo;

    private ProgressBar progressBar;
    private SubsamplingScaleImageView mImageView;
    private PhotoView mPhotoView;
    private RXDragFrameLayout mRootLayout;
    /**
     * Set while a drag is in progress, so the tap that ends a drag does not also close the viewer;
     * it is cleared when the drag exits or a tap is handled.
     */
    private boolean mInterceptClick = false;
    private OnAttachListener mOnAttachListener;

    /**
     * Picture type code from PictureHelper, read from the host's intent; it chooses the fallback
     * on a failed load and is passed on with long presses.
     */
    private int type;

    /**
     * The PictureInfo goes in through the arguments bundle, so the fragment can be rebuilt after a
     * state restore.
     */
    public static ViewPictureFragment newInstance(PictureInfo pictureInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("PICTURE_INFO", pictureInfo);
        ViewPictureFragment pf = new ViewPictureFragment();
        pf.setArguments(bundle);
        return pf;
    }

    @Override
    public void onAttach(Context context) {
        // The host is kept as the drag listener only if it implements OnAttachListener; otherwise
        // drag alpha is not reported.
        if (context instanceof OnAttachListener) {
            mOnAttachListener = (OnAttachListener) context;
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pictureInfo = getArguments().getParcelable("PICTURE_INFO");
        type = getActivity().getIntent().getIntExtra(PictureHelper.EXTRA_TYPE, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are set up here, after the activity exists, because the host is cast to
        // ViewPictureActivity and its intent supplies the type.
        initView();
    }

    @SuppressLint("NewApi")
    private void initView() {
        mRootLayout = (RXDragFrameLayout) findViewById(R.id.image_container);
        mRootLayout.setOnDispatchTouchEventListener(new RXDragFrameLayout.OnDispatchTouchEventListener() {
            @Override
            public boolean onDispatchTouchEvent() {
                // Dragging to dismiss is enabled only while the photo is at scale 1, so panning a
                // zoomed image is not taken as a drag.
                return mPhotoView != null && mPhotoView.getScale() == 1.0f;
            }

            @Override
            public void onDispatchMotionEvent(RXDragFrameLayout layout, float alpha) {
                mInterceptClick = true;
                if (mOnAttachListener != null) {
                    mOnAttachListener.onViewDrag(alpha);
                }
            }
        });
        mRootLayout.setOnExitListener(new RXDragFrameLayout.OnExitListener() {
            @Override
            public boolean onExit(RXDragFrameLayout layout, float x, float y, float rotateXAngle, float rotateYAngle, float scale) {
                ((ViewPictureActivity) ViewPictureFragment.this.getActivity()).onFinish();
                mInterceptClick = false;
                // The exit animation is driven by the host's onFinish, so false is returned here.
                return false;
            }
        });
        mRootLayout.setOnTapListener(new RXDragFrameLayout.OnTapListener() {
            @Override
            public void onTap(RXDragFrameLayout frameLayout) {
                ((ViewPictureActivity) ViewPictureFragment.this.getActivity()).onFinish();
                mInterceptClick = false;
            }
        });
        mImageView = (SubsamplingScaleImageView) findViewById(R.id.subscaleview);
        mPhotoView = (PhotoView) findViewById(R.id.image);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        mPhotoView.setVisibility(View.VISIBLE);
        // Only the PhotoView is used for display; the subsampling view stays hidden, and its scale
        // limits and click handler apply only if it is shown.
        mImageView.setVisibility(View.GONE);
        mImageView.setMinScale(1.0f);
        mImageView.setMaxScale(7.0f);
        mImageView.setDoubleTapZoomScale(7.0f);

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterceptClick) {
                    return;
                }
                if (getActivity() != null && getActivity() instanceof ViewPictureActivity) {
                    ((ViewPictureActivity) getActivity()).onFinish();
                }
            }
        });

        mPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (mInterceptClick) {
                    return;
                }
                // The photo is reset to fit-center before the exit animation so the animation
                // starts from the unzoomed image.
                reset();
                if (getActivity() != null && getActivity() instanceof ViewPictureActivity) {
                    ((ViewPictureActivity) getActivity()).onFinish();
                }
            }


        });

        // With no URL, the drawable is generated from the nickname and account at 200 by 200 dp,
        // and no long-press handler is attached.
        if (TextUtil.isEmpty(pictureInfo.getUrl())) {
            Drawable drawable = GlideHelper.getDefaultDrawable(pictureInfo.getNickName(), pictureInfo.getFromAccount(), DensityUtil.dip2px(48.0f), DensityUtil.dip2px(200.0f), DensityUtil.dip2px(200.0f));
            mPhotoView.setImageDrawable(drawable);
            mPhotoView.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);
        } else {
            // downloadOnly fetches the image into Glide's disk cache and returns the file, which
            // the PhotoView then loads by URI.
            Glide.with(getContext()).load(pictureInfo.getUrl()).downloadOnly(new SimpleTarget<File>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResourceReady(File resource, Transition<? super File> transition) {
                    mPhotoView.setImageURI(Uri.fromFile(resource));
                    progressBar.setVisibility(View.GONE);

                    // Long presses are enabled only after a successful download, so a failed or
                    // placeholder image never reaches the callback.
                    mPhotoView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            PictureHelper.getInstance().handleLongClickPicture(getActivity(), pictureInfo.getUrl(), type, pictureInfo.getFromAccount());
                            return true;
                        }
                    });
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    // Avatars fall back to a 40 by 40 dp generated drawable; all other types get a
                    // fixed load-failure image.
                    if(type == PictureHelper.TYPE_AVATAR){
                        Drawable drawable = GlideHelper.getDefaultDrawable(pictureInfo.getNickName(), pictureInfo.getFromAccount(), BackwardSupportUtil.fromDPToPix(ViewPictureFragment.this.getActivity(), 10), DensityUtil.dip2px(40.0f), DensityUtil.dip2px(40.0f));
                        mPhotoView.setImageDrawable(drawable);
                    }else {
                        mPhotoView.setImageResource(R.drawable.circle_image_load_fail);
                    }
                    progressBar.setVisibility(View.GONE);
                }
            });
        }

    }

    public void reset() {
        if (mPhotoView != null) {
            mPhotoView.setScaleFitCenter(ImageView.ScaleType.FIT_CENTER);

        }
    }


    @Override
    public int getImageWidth() {
        // Returns 0 until a drawable is set, and the activity treats 0 as an unknown size.
        if(mPhotoView != null && mPhotoView.getDrawable() != null) {
            return mPhotoView.getDrawable().getIntrinsicWidth();
        }
        return  0;
    }

    @Override
    public int getImageHeight() {
        if(mPhotoView != null && mPhotoView.getDrawable() != null) {
            return mPhotoView.getDrawable().getIntrinsicHeight();
        }
        return 0;
    }


    @Override
    public int getLayoutId() {
        return R.layout.ytx_fragment_picture_gallery;
    }

    /**
     * No presenter is used, so the base class gets null.
     */
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

}
