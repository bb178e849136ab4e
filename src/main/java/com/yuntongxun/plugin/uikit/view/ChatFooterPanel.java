package com.yuntongxun.plugin.uikit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A panel shown under the chat input in place of the keyboard.
 */
public abstract class ChatFooterPanel extends LinearLayout {

    protected EmojiGrid.OnEmojiItemClickListener mItemClickListener;

    public ChatFooterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEmojiItemClickListener(EmojiGrid.OnEmojiItemClickListener listener) {
        mItemClickListener = listener;
    }

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();

    /** Back to the first page. */
    public abstract void reset();
}
