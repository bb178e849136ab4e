/*
 * Singleton that opens or closes a view by animating its layout height while its alpha follows the
 * height. Opening runs from 0 to 40 dp, and closing runs from the view's current height to 0
 * before hiding it. Each animator is created on first use and then reused, so it stays bound to
 * the view and start height captured that first time. destroy detaches the update listeners and
 * releases the singleton.
 */
package cn.com.galnevan.ydpt.home.help;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import cn.com.galnevan.ydpt.home.R;

import galnevan.ydpt.base.frame.utils.UiUtil;

public class ViewAnimHelper {

    private static ViewAnimHelper viewAnimHelper;

    private ViewAnimHelper() {
    }

    public static final ViewAnimHelper getInstance() {
        if (viewAnimHelper == null)
            viewAnimHelper = new ViewAnimHelper();
        return viewAnimHelper;
    }

    public void destroy() {
        if (mOpenValueAnimator != null)
            mOpenValueAnimator.removeAllUpdateListeners();
        if (mCloseValueAnimator != null)
            mCloseValueAnimator.removeAllUpdateListeners();
        // The close animator's end listener is added with addListener, so removing the update
        // listeners leaves it attached.
        viewAnimHelper = null;
    }

    private ValueAnimator mOpenValueAnimator, mCloseValueAnimator;
    /**
     * Read from the dimension resource when the instance is constructed. It is both the open
     * target height and the divisor for alpha.
     */
    private int mHiddenViewMeasuredHeight = UiUtil.getDimens(R.dimen.dp_40);

    private void animOpen(final View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0);
        if (mOpenValueAnimator == null)
            mOpenValueAnimator = createDropAnim(view, 0, mHiddenViewMeasuredHeight);
        mOpenValueAnimator.start();
    }

    private void animClose(final View view) {
        int origHeight = view.getHeight();
        view.setAlpha(1);
        if (mCloseValueAnimator == null) {
            // The start height is captured only on the first close, and later closes begin from
            // that same value.
            mCloseValueAnimator = createDropAnim(view, origHeight, 0);
            mCloseValueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The view is hidden only after the shrink has finished, so the animation
                    // stays visible.
                    view.setVisibility(View.GONE);
                }
            });
        }
        mCloseValueAnimator.start();
    }

    private ValueAnimator createDropAnim(final View view, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                // For example, if 40 dp is 120 px, a height of 60 gives alpha 0.5, and a height of
                // 0 makes the view fully transparent.
                float alpha = (float) value / (float) mHiddenViewMeasuredHeight;
                view.setAlpha(alpha);
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

}
