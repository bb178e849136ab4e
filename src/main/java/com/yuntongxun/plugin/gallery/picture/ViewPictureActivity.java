/*
 * Full-screen pager that shows the pictures passed in the intent, one fragment per picture, and
 * animates from a source rectangle on open and back to it on close. onCreate reads the list and
 * the start index, and finishes at once when the list is empty. onStart reads the source rectangle
 * from extras and runs the enter animation before the first draw. Back presses and the fragments'
 * taps and drag exits all go to onPreviewFinish. It asks ImagePreViewMgr's listener for the
 * current item's on-screen bounds, fits the animation to the shown image, and ends the activity
 * with no window transition once the exit animation ends.
 */
package com.yuntongxun.plugin.gallery.picture;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.view.HackyViewPager;
import com.yuntongxun.plugin.common.ui.RongXinCompatActivity;
import com.yuntongxun.plugin.common.ui.tools.ImagePreViewMgr;
import com.yuntongxun.plugin.gallery.Utils.ImagePreviewAnimation;
import com.yuntongxun.plugin.gallery.widget.RXPageControlView;

import java.util.ArrayList;
import java.util.List;

public class ViewPictureActivity extends RongXinCompatActivity implements OnAttachListener {

    private static final String TAG = "RongXin.ViewPictureActivity";

    private ArrayList<PictureInfo> pictureInfoArrayList;
    private HackyViewPager mPager;
    private ImagePagerAdapter mAdapter;

    private ImagePreviewAnimation mPreviewAnimation;
    private ImageView mPreviewHolder;
    private RXPageControlView mPageControlView;
    private View mPageRootView;
    /**
     * Guards onStart so the enter animation is set up only once, not again each time the activity
     * comes back to the foreground.
     */
    private boolean mStartPreview = false;

    private Handler mHandler = new Handler();

    /**
     * Holds the saved state from onCreate; a non-null value means the activity is being recreated,
     * and onStart then skips the enter animation.
     */
    private Bundle mBundle;
    private int position;

    /**
     * Source rectangle of the thumbnail, taken from intent extras in onStart. onPreviewFinish uses
     * it as the default exit target.
     */
    private int mWidth;
    private int mHeight;
    private int mLeft;
    private int mTop;

    /**
     * Size of the area the animation scales between. It is set from the page root's size, then
     * shrunk to the shown image's aspect on exit.
     */
    private int mPagerHeight;
    private int mPagerWidth;

    /**
     * Intrinsic size of the current fragment's drawable, read on exit; it stays 0 when nothing has
     * loaded.
     */
    private int mImageWidth;
    private int mImageHeight;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreviewAnimation = new ImagePreviewAnimation(this);
        mBundle = savedInstanceState;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setNavigationBarColor(0);
        }

        // initData has already called finish when it returns false, so views are never looked up
        // for an empty list.
        if (!initData()) {
            return;
        }
        initView();

    }

    private boolean initData() {
        pictureInfoArrayList = getIntent().getParcelableArrayListExtra(PictureHelper.EXTRA_SELECTED_PICTURES);
        position = getIntent().getIntExtra(PictureHelper.EXTRA_POSITION, 0);
        // A missing or empty picture list ends the activity; a start index outside the list is not
        // checked here.
        if (pictureInfoArrayList == null || pictureInfoArrayList.size() <= 0) {
            finish();
            return false;
        }
        return true;
    }


    private void initView() {
        mPager = (HackyViewPager) findViewById(R.id.pager);
        mPageRootView = findViewById(R.id.ytx_page_root);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), pictureInfoArrayList);
        mPager.setAdapter(mAdapter);
        mPageControlView = (RXPageControlView) findViewById(R.id.ytx_page_control);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mPageControlView.scrollToIndex(position);
                LogUtil.v(TAG, "jorstin position " + position + " mOnPreviewImageListener "
                        + ImagePreViewMgr.mOnPreviewImageListener);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The page indicator is set up after this call, so the starting position comes from the
        // intent index, not from a page-change callback.
        mPager.setCurrentItem(position);

        // The indicator is shown only for two or more pictures; a single picture hides it.
        if (mPager.getAdapter().getCount() > 1) {
            mPageControlView.init(mPager.getAdapter().getCount(), position);
            mPageControlView.setVisibility(View.VISIBLE);
        } else {
            mPageControlView.setVisibility(View.GONE);
        }
        mPreviewHolder = (ImageView) findViewById(R.id.ytx_preview_holder);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down event is consumed, and the exit animation runs instead of the default
        // back handling; the activity finishes when that animation ends.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            LogUtil.d("dispatchKeyEvent");
            onPreviewFinish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Local copies shadow the fields, so bounds from the listener override the intent rectangle
     * for this exit only and the fields stay unchanged.
     */
    private void onPreviewFinish() {
        int mWidth = this.mWidth;
        int mHeight = this.mHeight;
        int mLeft = this.mLeft;
        int mTop = this.mTop;
        if (ImagePreViewMgr.mOnPreviewImageListener != null) {
            int position = mPager.getCurrentItem();
            LogUtil.v(TAG, "jorstin onPreviewImage position " + position);
            // The listener maps the current page to the thumbnail's present bounds, so the exit
            // animation returns to the right thumbnail even after swiping to another page; a null
            // entry keeps the intent rectangle.
            ImagePreViewMgr.ImageEntry imageEntry = ImagePreViewMgr.mOnPreviewImageListener.onPreviewImage(position);
            if (imageEntry != null) {
                mLeft = imageEntry.left;
                mTop = imageEntry.top;
                mWidth = imageEntry.width;
                mHeight = imageEntry.height;

                LogUtil.v(TAG, "jorstin position " + position + " ImageEntry " + imageEntry.toString());

            }
            // The static listener is cleared after one use, so a later preview never asks a stale
            // listener.
            ImagePreViewMgr.mOnPreviewImageListener = null;
            LogUtil.v(TAG, "jorstin set mOnPreviewImageListener nil ");
        } else {
            LogUtil.v(TAG, "jorstin mOnPreviewImageListener nil ");
        }

        mPagerWidth = mPageRootView.getWidth();
        mPagerHeight = mPageRootView.getHeight();
        try{
            // For the current position this returns the fragment the pager already holds, which
            // lets the activity read the loaded image size. Any exception is ignored, and the
            // sizes then keep their earlier values.
            Fragment fragment = (Fragment) mAdapter.instantiateItem(mPager, mPager.getCurrentItem());
            if(fragment!= null && fragment instanceof  OnImageViewCallBack){
                mImageWidth = ((ViewPictureActivity.OnImageViewCallBack)fragment).getImageWidth();
                mImageHeight = ((ViewPictureActivity.OnImageViewCallBack)fragment).getImageHeight();
                LogUtil.d(TAG,"onImageSize mImageWidth "+mImageWidth+" mImageHeight "+mImageHeight);
            }
        }catch (Exception ignored){

        }


        // Fit the image to the page width. Example: page 1080x1920 and image 500x2000 give scale
        // 2.16 and a height of 4320, which is above 1920. Because 4320 is below 4800 (2.5 times
        // 1920) and there is one picture, a 300-pixel target height becomes 300*1920/4320 = 133 in
        // integer math. The animation height is then clamped to 1920. Without a known image size
        // the full page size is used.
        if(mImageWidth > 0&& mImageHeight > 0){
            float scale = (float)mPagerWidth/ mImageWidth;
            mPagerHeight = (int)(mImageHeight*scale);
            if(mPagerHeight > mPageRootView.getHeight()){
                if(mPagerHeight < mPageRootView.getHeight() * 2.5 && mAdapter.getCount()==1){
                    mHeight = mHeight * mPageRootView.getHeight()/mPagerHeight;
                }
                mPagerHeight = mPageRootView.getHeight();
            }
        }

        mPreviewAnimation.setImageViewSize(mPagerWidth, mPagerHeight);
        mPreviewAnimation.setPreviewParams(mLeft, mTop, mWidth, mHeight);
        mPreviewAnimation.startExitAnimation(mPageRootView, mPreviewHolder, new ImagePreviewAnimation.OnImagePreviewAnimationListener() {
            @Override
            public void onAnimationStart() {
                mPageControlView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd() {
                ((ViewGroup) mPageRootView.getParent()).setVisibility(View.GONE);
                // Finishing is posted to the handler so it runs after the animation callback has
                // returned. The zero transition stops the system from playing a second animation
                // on top of the custom one.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewPictureActivity.this.finish();
                        ViewPictureActivity.this.overridePendingTransition(0, 0);
                    }
                });
            }
        }, new ImagePreviewAnimation.OnImagePreviewBackListener() {
            @Override
            public void onFinalBounds(int l, int t, int r, int b) {
                // View.setClipBounds exists only from API 18, so older devices animate without
                // clipping.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mPageRootView.setClipBounds(new Rect(l, t, r, b));
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (!mStartPreview) {
            mStartPreview = true;
            // The enter animation needs API 12 or later; on older devices the pager shows with no
            // animation, and the exit animation starts from a zero rectangle.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                mTop = getIntent().getIntExtra("img_gallery_top", 0);
                mLeft = getIntent().getIntExtra("img_gallery_left", 0);
                mWidth = getIntent().getIntExtra("img_gallery_width", 0);
                mHeight = getIntent().getIntExtra("img_gallery_height", 0);
                mPreviewAnimation.setPreviewParams(mLeft, mTop, mWidth, mHeight);
                if (mBundle == null) {
                    mPageRootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself so the enter animation starts once, on
                            // the first pre-draw pass, when the root view has its measured size.
                            mPageRootView.getViewTreeObserver().removeOnPreDrawListener(this);

                            mPagerWidth = mPageRootView.getWidth();
                            mPagerHeight = mPageRootView.getHeight();

                            mPreviewAnimation.setImageViewSize(mPagerWidth, mPagerHeight);
                            mPreviewAnimation.startEnterAnimation(mPageRootView, mPreviewHolder, null);
                            return true;
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPager = null;
        System.gc();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ytx_activity_picture_gallery;
    }

    public void onFinish() {
        onPreviewFinish();
    }

    @Override
    public void onViewDrag(float alpha) {
        LogUtil.d(TAG, "alpha , %f", alpha);
        // Alpha is floored at 0.2, so the backdrop never fades out fully while the user drags.
        if (alpha <= 0.2) {
            alpha = 0.2f;
        }
        if (mPreviewHolder != null) {
            mPreviewHolder.setAlpha(alpha);
        }
    }

    @Override
    public void onViewAnimationEnd(float scale1, float scale2,float rotateXAngle, float rotateYAngle,float alpha) {
        mPageRootView.setScaleX(alpha);
        mPageRootView.setScaleY(alpha);
        mPageRootView.setTranslationX(scale1);
        mPageRootView.setTranslationY(scale2);
    }

    @Override
    public boolean enableConvertFromTranslucent() {
        return true;
    }

    /**
     * Pager adapter that builds a new ViewPictureFragment for each position from the shared
     * picture list.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private List<PictureInfo> infoList;

        public ImagePagerAdapter(FragmentManager fm, List<PictureInfo> pictureInfos) {
            super(fm);
            this.infoList = pictureInfos;
        }

        @Override
        public int getCount() {
            return infoList == null ? 0 : infoList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page fragment whenever the data
            // set changes.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return ViewPictureFragment.newInstance(getPictureInfo(position));
        }

        public PictureInfo getPictureInfo(int position) {
            return infoList.get(position);
        }
    }

    @Override
    public boolean hasActionBar() {
        return false;
    }

    @Override
    protected boolean isEnableSwipe() {
        return false;
    }


    /**
     * Moves the activity layout from its current parent to index 0 of the window's decor view, so
     * it sits behind the decor view's other children.
     */
    @Override
    public boolean onDealWithContentViewAttach(View rootView) {
        View activityRootView = getActivityLayoutView();

        ((ViewGroup) activityRootView.getParent()).removeView(activityRootView);
        ((ViewGroup) this.getWindow().getDecorView()).addView(activityRootView, 0);

        return super.onDealWithContentViewAttach(rootView);
    }

    /**
     * Implemented by page fragments so the activity can read the intrinsic size of the shown image
     * when it builds the exit animation.
     */
    public interface OnImageViewCallBack {
        int getImageWidth();

        int getImageHeight();
    }

}
