package com.ralnebex.redpacketui.utils;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the plain forms of the red-packet screens: a column of texts, fields and buttons.
 */
public final class RPViews {
    public static final int RED = 0xFFD24F44;
    public static final int DARK = 0xFF333333;
    public static final int GREY = 0xFF888888;

    private RPViews() {
    }

    public static LinearLayout column(Context context) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(context, 16);
        column.setPadding(pad, pad, pad, pad);
        column.setBackgroundColor(0xFFF6F6F6);
        return column;
    }

    public static TextView text(LinearLayout parent, CharSequence text, int sp, int color) {
        TextView view = new TextView(parent.getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setPadding(0, dp(parent.getContext(), 6), 0, dp(parent.getContext(), 6));
        parent.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /** A field; numberPassword and numberDecimal fields take only digits. */
    public static EditText field(LinearLayout parent, CharSequence hint, int inputType) {
        EditText view = new EditText(parent.getContext());
        view.setHint(hint);
        view.setInputType(inputType);
        view.setSingleLine(true);
        view.setTextColor(DARK);
        view.setBackgroundColor(0xFFFFFFFF);
        int pad = dp(parent.getContext(), 10);
        view.setPadding(pad, pad, pad, pad);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(parent.getContext(), 8);
        parent.addView(view, lp);
        return view;
    }

    public static EditText amountField(LinearLayout parent, CharSequence hint) {
        return field(parent, hint, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    public static EditText passwordField(LinearLayout parent, CharSequence hint) {
        return field(parent, hint, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    /** A red button with white text. */
    public static Button button(LinearLayout parent, CharSequence text, View.OnClickListener listener) {
        Button view = new Button(parent.getContext());
        view.setText(text);
        view.setTextColor(0xFFFFFFFF);
        view.setBackgroundColor(RED);
        view.setOnClickListener(listener);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(parent.getContext(), 12);
        parent.addView(view, lp);
        return view;
    }

    public static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
