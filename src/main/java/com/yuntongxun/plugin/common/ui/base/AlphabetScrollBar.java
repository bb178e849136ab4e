package com.yuntongxun.plugin.common.ui.base;

import android.content.Context;
import android.util.AttributeSet;

import com.yuntongxun.plugin.common.R;

/**
 * The letter index beside a member list: "↑", A to Z and "#", one row each, with the touched
 * letter shown in a floating box.
 */
public class AlphabetScrollBar extends VerticalScrollBar {

    public AlphabetScrollBar(Context context) {
        super(context);
    }

    public AlphabetScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        letters = new String[]{"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
                "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
        mMultiple = 1.0f;
        mFloatBoxWidth = 79;
    }

    @Override
    protected int getFloatLayoutId() {
        return R.layout.ytx_scroll_bar_float_box;
    }
}
