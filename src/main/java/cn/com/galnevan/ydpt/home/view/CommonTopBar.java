package cn.com.galnevan.ydpt.home.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Top bar of the platform home's proxy screens: back on the left, a centred title and an image
 * action on the right.
 */
public class CommonTopBar extends FrameLayout {

    public interface OnLeftClickListener {
        void onLeftClick();
    }

    public interface OnRightClickListener {
        void onRightClick();
    }

    private TextView mLeftView;
    private TextView mCenterTitle;
    private ImageView mRightImage;
    private OnLeftClickListener mOnLeftClickListener;
    private OnRightClickListener mOnRightClickListener;

    public CommonTopBar(Context context) {
        this(context, null);
    }

    public CommonTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setBackgroundColor(Color.parseColor("#1E88E5"));
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
        mLeftView = new TextView(context);
        mLeftView.setText("<");
        mLeftView.setTextColor(Color.WHITE);
        mLeftView.setGravity(Gravity.CENTER);
        mLeftView.setPadding(pad, 0, pad, 0);
        addView(mLeftView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
        mCenterTitle = new TextView(context);
        mCenterTitle.setTextColor(Color.WHITE);
        mCenterTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(mCenterTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mRightImage = new ImageView(context);
        mRightImage.setPadding(pad, pad / 2, pad, pad / 2);
        mRightImage.setVisibility(GONE);
        addView(mRightImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        mLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnLeftClickListener != null) mOnLeftClickListener.onLeftClick();
            }
        });
        mRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRightClickListener != null) mOnRightClickListener.onRightClick();
            }
        });
    }

    public void setCenterTitle(int resId) {
        mCenterTitle.setText(resId);
    }

    public void setCenterTitle(CharSequence title) {
        mCenterTitle.setText(title);
    }

    public void setRightImage(int resId) {
        mRightImage.setImageResource(resId);
        mRightImage.setVisibility(VISIBLE);
    }

    public View getRightView() {
        return mRightImage;
    }

    public void setOnLeftClickListener(OnLeftClickListener listener) {
        mOnLeftClickListener = listener;
    }

    public void setOnRightClickListener(OnRightClickListener listener) {
        mOnRightClickListener = listener;
    }
}
