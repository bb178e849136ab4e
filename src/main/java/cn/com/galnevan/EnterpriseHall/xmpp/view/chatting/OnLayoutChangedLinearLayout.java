/*
 * LinearLayout that calls one optional listener at the end of each of its layout passes, after its
 * children have been placed. The listener is held in a public field and replaced by
 * setOnChattingLayoutChangedListener. A null listener turns the callback off.
 */
package cn.com.galnevan.EnterpriseHall.xmpp.view.chatting;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 布局完成时通知监听器
 */
public class OnLayoutChangedLinearLayout extends LinearLayout {


    public interface LayoutChangedListener {
        public void onLayoutChanged();
    }

    public LayoutChangedListener layoutChangedListener;


    public OnLayoutChangedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public OnLayoutChangedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Fires on every layout pass, whether or not the changed flag is set.
        if (layoutChangedListener != null)
            layoutChangedListener.onLayoutChanged();
    }

    public void setOnChattingLayoutChangedListener(LayoutChangedListener listener) {
        // Holds one listener only; a new one replaces the old one.
        layoutChangedListener = listener;
    }
}
