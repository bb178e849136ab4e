package com.yuntongxun.plugin.gallery.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The "original picture" check of the picture preview: a tap turns it on or off and reports it.
 */
public class RippleChoiceView extends TextView {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RippleChoiceView view, boolean checked);
    }

    private boolean mChecked;
    private OnCheckedChangeListener mListener;

    public RippleChoiceView(Context context) {
        this(context, null);
    }

    public RippleChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setPadding(16, 8, 16, 8);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setmChecked(!mChecked);
                if (mListener != null) {
                    mListener.onCheckedChanged(RippleChoiceView.this, mChecked);
                }
            }
        });
        setmChecked(false);
    }

    public void setmChecked(boolean checked) {
        mChecked = checked;
        setText(checked ? "● 原图" : "○ 原图");
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }
}
