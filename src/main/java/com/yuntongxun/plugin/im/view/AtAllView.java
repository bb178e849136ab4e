package com.yuntongxun.plugin.im.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The "@ everyone" row at the top of the member picker of a group @-mention.
 */
public class AtAllView extends LinearLayout {

    public AtAllView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        setBackgroundColor(Color.WHITE);
        TextView tv = new TextView(context);
        tv.setText("@所有人");
        tv.setTextColor(Color.parseColor("#FF1E88E5"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(tv);
    }
}
