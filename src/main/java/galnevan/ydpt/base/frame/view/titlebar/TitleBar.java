package galnevan.ydpt.base.frame.view.titlebar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Title bar of the platform home's screens: a back button on the left, a centred title and an
 * optional text action on the right.
 */
public class TitleBar extends FrameLayout {

    private TextView mLeftView;
    private TextView mTitleView;
    private LinearLayout mRightView;
    private TextView mRightTextView;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setBackgroundColor(Color.parseColor("#1E88E5"));
        mLeftView = newText(context, "<", pad);
        addView(mLeftView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));
        mTitleView = newText(context, null, pad);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(mTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mRightView = new LinearLayout(context);
        mRightView.setGravity(Gravity.CENTER_VERTICAL);
        mRightTextView = newText(context, null, pad);
        mRightView.addView(mRightTextView);
        mRightView.setVisibility(GONE);
        addView(mRightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
    }

    private static TextView newText(Context context, String text, int pad) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(pad, 0, pad, 0);
        tv.setText(text);
        return tv;
    }

    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public CharSequence getTitle() {
        return mTitleView.getText();
    }

    public void setRightText(int resId) {
        setRightText(getContext().getString(resId));
    }

    public void setRightText(CharSequence text) {
        mRightTextView.setText(text);
        mRightView.setVisibility(VISIBLE);
    }

    public void setRightTextClickListener(View.OnClickListener listener) {
        mRightView.setOnClickListener(listener);
        mRightTextView.setOnClickListener(listener);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        mLeftView.setOnClickListener(listener);
    }

    public View getRightView() {
        return mRightView;
    }

    public TextView getRightTextView() {
        return mRightTextView;
    }
}
