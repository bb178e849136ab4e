package com.yuntongxun.plugin.common.ui.base;

import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup of the plug-in's views (the floating letter of an index bar).
 */
public class RXPopupWindow extends PopupWindow {

    public RXPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
