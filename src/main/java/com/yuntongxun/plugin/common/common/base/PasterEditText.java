package com.yuntongxun.plugin.common.common.base;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The text field of the plug-ins' dialogs; pasted text arrives as plain text.
 */
public class PasterEditText extends AppCompatEditText {

    public PasterEditText(Context context) {
        super(context);
    }

    public PasterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasterEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The length of the text typed. */
    public int getLength() {
        return getText() == null ? 0 : getText().length();
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) id = android.R.id.pasteAsPlainText;
        return super.onTextContextMenuItem(id);
    }
}
