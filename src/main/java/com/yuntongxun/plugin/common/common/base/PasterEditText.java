package com.yuntongxun.plugin.common.common.base;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * An input box that reports the length of what was typed or pasted into it.
 */
public class PasterEditText extends AppCompatEditText {

    public PasterEditText(Context context) {
        super(context);
    }

    public PasterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getLength() {
        return getText() == null ? 0 : getText().length();
    }
}
