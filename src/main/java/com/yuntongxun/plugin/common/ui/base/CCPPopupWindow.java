package com.yuntongxun.plugin.common.ui.base;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Popup of the chat screens (recent-picture bubble, multi-device panel).
 */
public class CCPPopupWindow extends PopupWindow {

    public CCPPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    public CCPPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
