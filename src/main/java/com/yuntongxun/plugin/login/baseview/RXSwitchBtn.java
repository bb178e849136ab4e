/*
 * Draws a two-state toggle by hand: a rounded track whose on colour fades in as the thumb moves
 * right, and a rounded thumb covering about half the track. onLayout sizes track and thumb from
 * the view bounds. onTouchEvent either treats a short press as a tap or, after a mostly horizontal
 * move, drags the thumb and on release settles it to the nearer side. Both paths run
 * SlideBarAnimation, which moves the thumb's left edge each frame, blocks touches until it ends,
 * then commits the state with setSwitch and posts the listener call. setSwitch alone snaps without
 * animating and without notifying the listener.
 */
package com.yuntongxun.plugin.login.baseview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.utils.LogUtil;

/**
 * 开关按钮
 */
public class RXSwitchBtn extends View {

    private static final String TAG = "RongXin.RXSwitchBtn";
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mSlideBarRectF = new RectF();

    /**
     * 开关按钮 ON 或者 Off 背景颜色
     */
    private int mSwitchOffColor;
    private int mSwitchOnColor;
    private RectF mSlipRect = new RectF();
    /**
     * Set in onLayout to a quarter of the width; a released thumb whose left edge lies beyond it
     * settles to on.
     */
    private int mSlideColorChangeWidth;// 滑动结束时 判断开关的分界位置
    /**
     * True while an animation runs; onTouchEvent then swallows every event.
     */
    private boolean mHandlerTouchEvent = false;
    private boolean mSliding = false;// 是否正在滑动
    private OnSwitchChangeListener mSwitchChangeListener;
    // 按钮状态
    private boolean mSwitch;
    // 滑动块颜色
    private int mSlideBarColor;
    /**
     * Milliseconds from down to up below which a release counts as a tap.
     */
    private int mixDuration = 300;  //  小于该时长视为单击
    private float mTouchX, mTouchY;

    private int scaledTouchSlop;  //常用于判断触摸是否不以滑动事件
    private int maxWidth;
    private int maxHeight;
    private int mSlideBarMaxHeight; // 滑动块高度
    private int mSlideBarWidth; // 滑动块宽度
    /**
     * Inset in px between the thumb and the track on each side.
     */
    private int mLeftPadding;
    private float mRadius; // 圆角半径
    private int mSlideBarRadius; // 滑动块圆角半径
    /**
     * Animation duration in ms for a full travel of mSlideBarWidth; shorter travels get
     * proportionally less.
     */
    private int mSpeed = 80; //滑动速度 数值越小速度越快
    /**
     * Elapsed realtime of the last ACTION_DOWN, compared on release.
     */
    private long mTouchTime;
    private SlideBarAnimation mSlideBarAnimation;

    public RXSwitchBtn(Context context) {
        super(context);
        init();
    }

    public RXSwitchBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RXSwitchBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mSlideBarAnimation = new SlideBarAnimation(this);
        Resources resources = getResources();
        mLeftPadding = resources.getDimensionPixelSize(R.dimen.OneDPPadding);
        mRadius = resources.getDimensionPixelSize(R.dimen.SmallerPadding);
        mSlideBarRadius = resources.getDimensionPixelSize(R.dimen.SmallestPadding);

        mSlideBarColor = resources.getColor(R.color.white);
        mSwitchOffColor = resources.getColor(R.color.ytx_switch_btn_off_color);
        mSwitchOnColor = resources.getColor(R.color.ytx_switch_btn_on_color);
        scaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop(); //可以识别为滑动的最小滑动距离
        // Starts described as unchecked, matching mSwitch's default of false.
        setContentDescription(false);
    }

    /**
     * 根据当前状态 切换滑块位置
     */
    private void switchSlideBarPosition() {
        // When the track is capped below the view height it is centred and the thumb sits inside
        // it inset by mLeftPadding; e.g. height 60, cap 40, padding 1 give an offset of 10, top 11
        // and bottom 49.
        if (mSlideBarMaxHeight < maxHeight) {
            int padding = (maxHeight - mSlideBarMaxHeight) / 2;
            mSlideBarRectF.top = padding + mLeftPadding;
            mSlideBarRectF.bottom = mSlideBarRectF.top + mSlideBarMaxHeight - mLeftPadding * 2;
        } else {
            mSlideBarRectF.top = mLeftPadding;
            mSlideBarRectF.bottom = maxHeight - mLeftPadding;
        }
        // Off spans from mLeftPadding to half the width, on from half the width to the right edge
        // less padding; e.g. width 100 and padding 1 give off 1 to 50 and on 50 to 99.
        if (mSwitch) {
            //  打开状态  x 轴居中
            mSlideBarRectF.left = mSlideBarWidth;
            mSlideBarRectF.right = maxWidth - mLeftPadding;
        } else {
            //  左侧紧贴
            mSlideBarRectF.left = mLeftPadding;
            mSlideBarRectF.right = mSlideBarWidth;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final Paint paint = this.mPaint;
        // 绘制轨道 关闭背景颜色
        paint.setColor(mSwitchOffColor);
        // The track is drawn fully opaque in the off colour first, and the on colour is layered
        // over it.
        paint.setAlpha(255);

        canvas.drawRoundRect(mSlipRect, mRadius, mRadius, paint);
        // 绘制轨道 打开背景颜色
        paint.setColor(mSwitchOnColor);
        // 根据滑动距离设置  当前滑动透明度 随着当前滑动进行渐变
        paint.setAlpha(Math.min(255, (int) (mSlideBarRectF.left * 255f / (mSlideBarWidth - mLeftPadding))));
        // The on layer's alpha grows with the thumb's left edge over its travel: with width 100
        // and padding 1, left 1 gives 255/49 → 5, left 25 gives 130, and left 50 gives 260,
        // clamped to 255.
        canvas.drawRoundRect(mSlipRect, mRadius, mRadius, paint);
        // 绘制滑块 滑动块颜色
        paint.setColor(mSlideBarColor);
        // setColor also takes the alpha from the thumb colour, so the thumb is not faded by the
        // track's alpha.
        canvas.drawRoundRect(mSlideBarRectF, mSlideBarRadius, mSlideBarRadius, paint);
        LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "onDraw mSlideBarRectF =" + mSlideBarRectF.left + " "
                + mSlideBarRectF.right + " ,mSlideBarRadius =" + mSlideBarRadius);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        maxWidth = right - left;
        maxHeight = bottom - top;
        // Thumb travel and thumb width both derive from half the view width, and the settle
        // threshold from a quarter of it.
        mSlideBarWidth = maxWidth / 2;
        mSlideColorChangeWidth = mSlideBarWidth / 2;
        mSlideBarMaxHeight = getResources().getDimensionPixelSize(R.dimen.YuntxCheckBoxMaxHeight);
        // The track height is capped by a dimension resource and centred vertically when the view
        // is taller.
        if (mSlideBarMaxHeight < maxHeight) {
            float heightDiff = (maxHeight - mSlideBarMaxHeight) / 2;
            mSlipRect.top = heightDiff;
            mSlipRect.bottom = mSlipRect.top + mSlideBarMaxHeight;
        } else {
            mSlipRect.top = 0;
            mSlipRect.bottom = maxHeight;
        }

        mSlipRect.left = 0;
        mSlipRect.right = maxWidth;
        // Re-placing the thumb here puts it at the resting spot for the current state after each
        // layout pass.
        switchSlideBarPosition();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mSwitchOffColor);

    }


    /**
     * @return true 当前按钮已打开  false 当前按钮未打开
     */
    public boolean getSwitch() {
        return mSwitch;
    }

    /**
     * @param value 如果需要修改 当前按钮为打开状态  则 value 为true
     */
    public void setSwitch(boolean value) {
        // The same value returns early, so nothing is redrawn or re-described.
        if (mSwitch == value) {
            return;
        }
        // Stops a running animation so it cannot overwrite the snapped position; no listener is
        // called from here.
        clearAnimation();  // 停止当前 所有动画
        mSwitch = value;
        switchSlideBarPosition();
        // Re-enables touch handling in case clearAnimation cut off an animation that had blocked
        // it.
        mHandlerTouchEvent = false; //开关可以执行
        setContentDescription(value);
        invalidate();
    }

    private void setContentDescription(boolean isChecked) {
        setContentDescription(isChecked ? getContext().getString(R.string.ytx_common_switch_check_desc)
                : getContext().getString(R.string.ytx_common_switch_un_check_desc));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed but ignored while the thumb animates, so a new gesture cannot
        // fight the animation.
        if (mHandlerTouchEvent) { // 正在执行 动画
            return true;
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                clearAnimation();  //清楚当前动画
                mTouchX = event.getX();
                mTouchY = event.getY();
                mTouchTime = SystemClock.elapsedRealtime();
                // No break: the down event falls through into the move branch, where a zero delta
                // neither starts a slide nor moves the thumb.
                mSliding = false;
            case MotionEvent.ACTION_MOVE: {
                if (mSliding) {
                    // Keeps scrolling parents from taking the gesture while the thumb is dragged.
                    disallowInterceptTouchEvent(true);
                    // The delta is measured from the previous event, since the stored position is
                    // updated at the end of each move.
                    float diff = event.getX() - mTouchX;
                    mSlideBarRectF.left += diff;
                    requestSlideBarRect();
                    LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "MotionEvent.ACTION_MOVE = " + mSlideBarRectF.left);
                } else {
                    float xDiff = event.getX() - mTouchX;
                    float yDiff = event.getY() - mTouchY;
                    // True when horizontal movement is under a tenth of the touch slop. Only
                    // larger moves can start a slide, and then only if |dx| is over three times
                    // |dy|.
                    boolean xMoved = Math.abs(xDiff) < scaledTouchSlop / 10.0f;
                    boolean isSlide = false;  // 是否为滑动状态
                    if (!xMoved) {
                        // A pure horizontal move would divide by zero, so dy becomes 1: dx 6 and
                        // dy 0 give a ratio of 6 and a slide, while dx 6 and dy 3 give 2 and none.
                        if (yDiff == 0) {
                            yDiff = 1;
                        }
                        isSlide = Math.abs(xDiff / yDiff) > 3;
                    }
                    if (isSlide) {
                        mSliding = true;
                        disallowInterceptTouchEvent(true);
                    }
                    LogUtil.v(LogUtil.getLogUtilsTag(getClass()), " dx= " + xDiff + " , dy=" + yDiff);
                }
                mTouchX = event.getX();
                mTouchY = event.getY();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Only a short release toggles; a cancel only settles an ongoing slide.
                long aboveTime = SystemClock.elapsedRealtime() - mTouchTime;
                // A tap toggles to the opposite of mSwitch wherever the thumb is, so a fast drag
                // released within 300 ms also counts as a tap.
                if (action == MotionEvent.ACTION_UP && aboveTime < mixDuration) {
                    /**
                     *  单击事件  切换开关状态
                     */
                    LogUtil.v(LogUtil.getLogUtilsTag(getClass()), "mTouchTime " + (SystemClock.elapsedRealtime() - mTouchTime));
                    repaintSlideBarRect(!mSwitch);
                } else {
                    // A slow release without a slide changes nothing.
                    if (mSliding) {
                        dispatchSlideOver();
                    }
                }
                mSliding = false;
                // Parents may intercept again once the gesture ends.
                disallowInterceptTouchEvent(false);
                break;
            }
            default:
                break;
        }
        // Only a sliding move redraws here; taps and settles redraw through the animation.
        if (mSliding) {
            invalidate();  //更新滑动UI
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    // 设置 滑动快的 矩形范围
    private void requestSlideBarRect() {
        // The left edge is clamped to [mLeftPadding, mSlideBarWidth] and the right edge rebuilt so
        // the thumb width stays mSlideBarWidth − mLeftPadding; e.g. with width 100 and padding 1,
        // left 70 clamps to 50 and right becomes 99.
        if (mSlideBarRectF.left < mLeftPadding) {//最左
            mSlideBarRectF.left = mLeftPadding;
        }
        if (mSlideBarRectF.left > mSlideBarWidth) {//最右
            mSlideBarRectF.left = mSlideBarWidth;
        }
        mSlideBarRectF.right = mSlideBarRectF.left + mSlideBarWidth - mLeftPadding;
        LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "requestSlideBarRect mSlideBarRectF.right = " + mSlideBarRectF.right);
    }

    private void disallowInterceptTouchEvent(boolean isDisallow) {
        ViewParent parent = getParent();
        if (parent == null) {
            return;
        }
        parent.requestDisallowInterceptTouchEvent(isDisallow);
    }

    /**
     * 当 手指 滑动  onTouch 弹开 将被回调此方法
     * 根据当前的位置 选择 关闭 或者 打开
     */
    private void dispatchSlideOver() {
        // With width 100 the threshold is 25, so a thumb left at 30 settles on and one left at 20
        // settles off.
        if (mSlideBarRectF.left > mSlideColorChangeWidth) {
            repaintSlideBarRect(true);
        } else {
            repaintSlideBarRect(false);
            LogUtil.v(LogUtil.getLogUtilsTag(getClass()), "dispatchSlideOver switch " + false);
        }
    }

    private void repaintSlideBarRect(boolean on) {
        // Blocks touch input until the animation listener clears this flag.
        mHandlerTouchEvent = true;
        mSlideBarAnimation.reset();
        if (on) {
            // Distance to travel: up to the on position at mSlideBarWidth, or back towards zero,
            // which requestSlideBarRect clamps at mLeftPadding.
            mSlideBarAnimation.mAvailableSpace = (long) mSlideBarWidth - (long) mSlideBarRectF.left;
            mSlideBarAnimation.direction = 1;
        } else {
            mSlideBarAnimation.mAvailableSpace = (long) mSlideBarRectF.left;
            mSlideBarAnimation.direction = 0;
        }
        LogUtil.v(LogUtil.getLogUtilsTag(getClass()), "mSlideBarAnimation.direction = " +
                mSlideBarAnimation.direction + " ,mAvailableSpace=" + mSlideBarAnimation.mAvailableSpace);
        mSlideBarAnimation.mLeftPadding = mSlideBarRectF.left;
        // Duration scales with distance: with width 100, a thumb at 10 moving on travels 40 px and
        // takes 80 × 40 / 50 = 64 ms.
        mSlideBarAnimation.setDuration(1L * mSpeed * mSlideBarAnimation.mAvailableSpace / mSlideBarWidth);  //控制滑动速度
        startAnimation(mSlideBarAnimation);
    }


    public final class SlideBarAnimation extends Animation {
        /**
         * 0 moves the thumb left towards off; any other value moves it right towards on.
         */
        int direction = 0;
        /**
         * Starting left edge of the thumb; inside this class the name refers to this field, while
         * requestSlideBarRect still uses the outer padding.
         */
        float mLeftPadding = 0;
        RXSwitchBtn view;
        long mAvailableSpace = 0;

        public SlideBarAnimation(RXSwitchBtn view) {
            super();
            this.view = view;
            setInterpolator(new AccelerateDecelerateInterpolator());
            setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Touch is re-enabled before setSwitch, because setSwitch returns early when a
                    // drag ends in the same state and would then leave the flag set.
                    mHandlerTouchEvent = false;
                    // Commits the final state and snaps the thumb to its exact resting rectangle.
                    setSwitch(direction != 0);
                    mTouchTime = 0;
                    // The listener call is posted to the view's queue and reports mSwitch even
                    // when the state did not change.
                    SlideBarAnimation.this.view.post(OnSwitchChangeRunnable);
                }
            });
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            if (direction == 0) {
                // The interpolated fraction, 0 to 1, moves the left edge from the start by that
                // share of the distance; the edge is then clamped and redrawn.
                this.view.mSlideBarRectF.left = mLeftPadding - (interpolatedTime * mAvailableSpace);
            } else {
                this.view.mSlideBarRectF.left = mLeftPadding + (interpolatedTime * mAvailableSpace);
            }
            requestSlideBarRect();
            this.view.mSliding = false;
            this.view.invalidate();
        }
    }


    public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
        mSwitchChangeListener = listener;
    }

    interface OnSwitchChangeListener {
        void onSwitchChanged(boolean isChecked);
    }

    /**
     * Reads mSwitch when it runs, after setSwitch has committed the state.
     */
    private final Runnable OnSwitchChangeRunnable = new Runnable() {
        @Override
        public void run() {
            if (mSwitchChangeListener != null) {
                mSwitchChangeListener.onSwitchChanged(mSwitch);
            }
        }
    };
}
