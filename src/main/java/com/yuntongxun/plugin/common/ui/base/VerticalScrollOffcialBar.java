/*
 * Renders a letter index as a vertical strip of text and turns presses on it into the selected
 * string. setLetters stores the given keywords with "↑" prepended. init(), supplied by the
 * subclass and run first in the constructors, must fill in mMultiple and mFloatBoxWidth, because
 * the popup and its text view are created right after it. onDraw derives mTextSize and the top
 * offset coordinate; onTouchEvent depends on those values from the latest draw to locate the
 * pressed row. Down and move events show that row's text in a centered popup and report it to the
 * listener; up or cancel clears the background and hides the popup after a 600 ms delay.
 */
package com.yuntongxun.plugin.common.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.utils.DensityUtil;

public abstract class VerticalScrollOffcialBar extends View {

    private Paint mPaint = null;
    private TextView mTextView = null;
    private float mLetterY;
    protected String[] letters;
    /**
     * Multiplier between text size and row pitch; onDraw and onTouchEvent both divide or step by
     * mTextSize * mMultiple.
     */
    protected float mMultiple;

    private OnLettersTouchListener mLetterListener;

    private RXPopupWindow mPopupWindow;

    public VerticalScrollOffcialBar(Context context) {
        super(context);
        InitializeCanvas(context);
    }

    public VerticalScrollOffcialBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitializeCanvas(context);
    }

    /**
     * 初始化参数
     */
    private void InitializeCanvas(Context context) {
        init();
        setFocusable(true);
        setFocusableInTouchMode(true);
        View popView = inflate(context, getFloatLayoutId(), null);
        // mFloatBoxWidth must already hold the subclass's value here, which is why init() runs
        // first.
        int size = DensityUtil.getDisplayMetrics(context, mFloatBoxWidth);
        mPopupWindow = new RXPopupWindow(popView,
                size, size);
        mTextView = (TextView) popView.findViewById(R.id.show_head_toast_text);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xff858c94);
        mPaint.setTextAlign(Paint.Align.CENTER);

    }

    public interface OnLettersTouchListener {
        void onLetter(String s);
    }

    /**
     * 设置字母触摸监听
     */
    public void setOnLettersTouchListener(OnLettersTouchListener listener) {
        this.mLetterListener = listener;
    }

    /**
     * 释放对监听对象的引用
     */
    public void releaseLetterTouchListener() {
        mLetterListener = null;
    }

    public void setLetters(String[] keywords) {
        this.letters = insertElement(keywords);
    }

    protected abstract void init();

    protected abstract int getFloatLayoutId();

    private float mTextSize;
    private int mIndex;
    private float coordinate;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        // Computed before the null check, so a size exists even when no letters are set; 27 rows
        // of height 810 with mMultiple 1.5 give 20 px text.
        mTextSize = (float) height / (mMultiple * 27);
        if (letters == null) {
            return;
        }
        // Half the rows left unused, times the text size, become the top margin; 27 entries give
        // 0.
        coordinate = ((27 - letters.length) / 2f)
                * mTextSize;
        mPaint.setTextSize(mTextSize);
        for (int i = 0; i < letters.length; i++) {
            canvas.drawText(letters[i], width / 2f,
                    coordinate + mTextSize
                            + (i * mTextSize * mMultiple), mPaint);
        }
    }

    protected int mFloatBoxWidth;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE) {
            if (letters == null) {
                // Returning false when nothing is set leaves the gesture unconsumed.
                return false;
            }
            mLetterY = event.getY() - coordinate;
            if (mLetterY < 0) {
                mLetterY = 0;
            }
            if (mLetterY > getMeasuredHeight()) {
                mLetterY = getMeasuredHeight();
            }
            setBackgroundDrawable(getContext().getResources().getDrawable(
                    R.drawable.ytx_scrollbar_bg));
            // Subtracting coordinate first makes row 0 start at the first drawn entry; e.g. y 70
            // with coordinate 10, 20 px text and mMultiple 1.5 gives 60 / 30 = index 2.
            mIndex = (int) (mLetterY / (mTextSize * mMultiple));
            if (mIndex >= letters.length) {
                mIndex = letters.length - 1;
            }
            if (-1 != mIndex) {
                mTextView.setText(letters[mIndex]);
            } else {
                mTextView.setText(R.string.ytx_scroll_bar_search);
            }

            // Removing the queued runnable keeps an earlier lift's delayed dismiss from closing
            // the popup during this new press.
            handler.removeCallbacks(dismissRunnable);
            mPopupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
            if (mLetterListener != null) {
                if (-1 != mIndex) {
                    mLetterListener.onLetter(letters[mIndex]);
                } else {
                    mLetterListener.onLetter(getContext().getString(
                            R.string.ytx_scroll_bar_search));
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setBackgroundResource(0);
            dismissPopup();
        }

        invalidate();
        // Returning true keeps the following move and up events coming to this view.
        return true;
    }

    /**
     * 首位插入点字
     */
    private static String[] insertElement(String[] a) {
        // Copies each keyword one slot later behind the arrow; passing a null array throws
        // NullPointerException on a.length.
        String[] r = new String[a.length + 1];
        r[0] = "↑";
        for (int i = 0, offset = 1; i < a.length; i++) {
            r[i + offset] = a[i];
        }
        return r;
    }

    private Handler handler = new Handler();

    private void dismissPopup() {

        // The dismissal is delayed rather than immediate so that the last chosen letter stays
        // visible briefly after the finger lifts.
        handler.postDelayed(dismissRunnable, 600);
    }

    Runnable dismissRunnable = new Runnable() {

        @Override
        public void run() {

            if (null != mPopupWindow && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }
    };


}
