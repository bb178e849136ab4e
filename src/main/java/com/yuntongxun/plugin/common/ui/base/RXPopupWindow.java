package com.yuntongxun.plugin.common.ui.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The plug-ins' pop-up window: transparent background, closes on an outside touch.
 */
public class RXPopupWindow extends PopupWindow {

    public RXPopupWindow(View contentView, int width, int height) {
        this(contentView, width, height, false);
    }

    public RXPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }
}
