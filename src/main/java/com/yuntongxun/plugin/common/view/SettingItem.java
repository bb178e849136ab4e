package com.yuntongxun.plugin.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yuntongxun.plugin.common.R;

/**
 * One row of a settings page: a title on the left and, on the right, either a value text (with
 * an optional icon) or an on/off switch (attribute item_switch).
 */
public class SettingItem extends LinearLayout {

    private final TextView mTitleView;
    private final TextView mCheckText;
    private final CheckedTextView mCheckedTextView;

    public SettingItem(Context context) {
        this(context, null);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        setBackgroundColor(Color.WHITE);
        setClickable(true);

        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.BLACK);
        addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mCheckText = new TextView(context);
        mCheckText.setTextColor(Color.GRAY);
        mCheckText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        addView(mCheckText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mCheckedTextView = new CheckedTextView(context);
        mCheckedTextView.setPadding(pad / 2, 0, 0, 0);
        addView(mCheckedTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        boolean isSwitch = false;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
            mTitleView.setText(a.getString(R.styleable.SettingItem_item_title));
            isSwitch = a.getBoolean(R.styleable.SettingItem_item_switch, false);
            a.recycle();
        }
        mCheckedTextView.setVisibility(isSwitch ? VISIBLE : GONE);
        mCheckText.setVisibility(isSwitch ? GONE : VISIBLE);
        setChecked(false);
    }

    public void setTitleText(int resId) {
        mTitleView.setText(resId);
    }

    public void setTitleText(CharSequence text) {
        mTitleView.setText(text);
    }

    public CharSequence getTitleText() {
        return mTitleView.getText();
    }

    public void setCheckText(CharSequence text) {
        mCheckText.setText(text);
    }

    public CharSequence getCheckText() {
        return mCheckText.getText();
    }

    public void setCheckTextDrawable(int resId) {
        mCheckText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    /** The switch of a switch row; a tap on it is the caller's to handle. */
    public CheckedTextView getCheckedTextView() {
        return mCheckedTextView;
    }

    public boolean isChecked() {
        return mCheckedTextView.isChecked();
    }

    public void setChecked(boolean checked) {
        mCheckedTextView.setChecked(checked);
        mCheckedTextView.setText(checked ? "ON" : "OFF");
        mCheckedTextView.setTextColor(checked ? Color.parseColor("#2E7D32") : Color.GRAY);
    }

    public void toggle() {
        setChecked(!isChecked());
    }
}
