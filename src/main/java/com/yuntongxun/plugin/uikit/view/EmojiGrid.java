package com.yuntongxun.plugin.uikit.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

/**
 * One page of the emoji panel: the emoji in a grid and a delete key at the end.
 */
public class EmojiGrid extends GridLayout {

    private static final int COLUMNS = 7;
    private OnEmojiItemClickListener mListener;

    public EmojiGrid(Context context, final int page, String[] emojis) {
        super(context);
        setColumnCount(COLUMNS);
        int size = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        for (final String emoji : emojis) {
            addKey(emoji, size, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onEmojiItemClick(page, emoji);
                    }
                }
            });
        }
        addKey("\u232B", size, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onEmojiDelClick();
                }
            }
        });
    }

    private void addKey(String text, int size, OnClickListener listener) {
        TextView key = new TextView(getContext());
        key.setText(text);
        key.setTextSize(22);
        key.setGravity(Gravity.CENTER);
        key.setOnClickListener(listener);
        LayoutParams params = new LayoutParams();
        params.width = size;
        params.height = size;
        addView(key, params);
    }

    public void setOnEmojiItemClickListener(OnEmojiItemClickListener listener) {
        mListener = listener;
    }

    public interface OnEmojiItemClickListener {
        void onEmojiItemClick(int page, String name);

        void onEmojiDelClick();
    }
}
