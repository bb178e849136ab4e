/*
 * Draws a horizontal bottom bar of three image buttons: forward, favorite and delete. The buttons
 * share one LayoutParams of zero width and weight 1, so they split the width equally at
 * SmallListHeight tall. Callers attach click handlers by position and enable or disable all three
 * together from a selected-message count.
 */
package com.yuntongxun.plugin.im.ui.chatting;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.im.R;

public class ChattingFooterMoreBtnBar extends LinearLayout {

    private static final String TAG = "RongXin.ChattingFooterMoreBtnBar";
    private LayoutParams layoutParams;
    private ImageButton mForwardView;

    private ImageButton mFavoriteView;

    private ImageButton mDelView;

    public ChattingFooterMoreBtnBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.ytx_bottom_menu_bg);
        // The same zero-width, weight-1 instance is reused for all three buttons, so each gets a
        // third of the width.
        layoutParams = new LayoutParams(0, this.getResources().getDimensionPixelSize(R.dimen.SmallListHeight), 1);
        layoutParams.topMargin = BackwardSupportUtil.fromDPToPix(this.getContext(), 0);

        mForwardView = new ImageButton(getContext());
        mForwardView.setImageResource(R.drawable.more_forward_icon_selector);
        mForwardView.setScaleType(ImageView.ScaleType.CENTER);
        // Resource 0 removes the button's default background, leaving only the selector icon.
        mForwardView.setBackgroundResource(0);
        mForwardView.setContentDescription(context.getString(R.string.app_forward));

        mFavoriteView = new ImageButton(getContext());
        mFavoriteView.setImageResource(R.drawable.more_favorite_icon_selector);
        mFavoriteView.setScaleType(ImageView.ScaleType.CENTER);
        mFavoriteView.setBackgroundResource(0);
        mFavoriteView.setContentDescription(context.getString(R.string.app_favorite));


        mDelView = new ImageButton(getContext());
        mDelView.setImageResource(R.drawable.more_delete_icon_selector);
        mDelView.setScaleType(ImageView.ScaleType.CENTER);
        mDelView.setBackgroundResource(0);
        mDelView.setContentDescription(context.getString(R.string.app_delete));

        initBar();
    }

    public final void initBar() {
        // Removing the children first means a repeated call rebuilds the same three buttons
        // instead of appending duplicates.
        removeAllViews();
        addView(mForwardView, layoutParams);
        addView(mFavoriteView, layoutParams);
        addView(mDelView, layoutParams);
    }

    /**
     * Index 0 is forward, 1 is favorite and 2 is delete, matching the order initBar adds them. Any
     * other value only logs a warning.
     */
    public void setViewOnClickListener(int index, View.OnClickListener listener) {
        switch (index) {
            case 0:
                mForwardView.setOnClickListener(listener);
                break;
            case 1:
                mFavoriteView.setOnClickListener(listener);
                break;
            case 2:
                mDelView.setOnClickListener(listener);
                break;
            default:
                LogUtil.w(TAG, "set button listener error button index " + index);
                break;
        }
    }

    public final void canDisableBar(int msgCount) {

        // A count of zero or below disables all three buttons; for example, 0 selected messages
        // disables forward, favorite and delete at once.
        boolean enable = msgCount > 0;

        mForwardView.setClickable(enable);
        mForwardView.setEnabled(enable);
        mDelView.setClickable(enable);
        mDelView.setEnabled(enable);
        mFavoriteView.setClickable(enable);
        mFavoriteView.setEnabled(enable);
    }
}
