package com.yuntongxun.plugin.common.ui.tools;

import android.content.Context;

import com.yuntongxun.plugin.common.common.helper.RXContentMenuHelper;
import com.yuntongxun.plugin.common.common.menu.ActionMenu;

/**
 * The overflow menu of a screen's tool bar, filled by the screen each time it opens.
 */
public class OverflowSubMenuHelper {

    private final RXContentMenuHelper mMenuHelper;

    public OverflowSubMenuHelper(Context context) {
        mMenuHelper = new RXContentMenuHelper(context);
    }

    public void setOnCreateActionMenuListener(ActionMenu.OnCreateActionMenuListener listener) {
        mMenuHelper.setOnCreateActionMenuListener(listener);
    }

    public void setOnActionMenuItemSelectedListener(ActionMenu.OnActionMenuItemSelectedListener listener) {
        mMenuHelper.setOnActionMenuItemSelectedListener(listener);
    }

    public void tryShow() {
        mMenuHelper.show();
    }

    public void dismiss() {
        mMenuHelper.dismiss();
    }
}
