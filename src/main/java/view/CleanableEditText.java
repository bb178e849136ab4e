package view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Search box of the platform home's pickers: every change of its text is reported as the new
 * search key; clear() empties it.
 */
public class CleanableEditText extends AppCompatEditText {

    public interface OnSearchKeyListener {
        void updateSearchKey(String text);
    }

    private OnSearchKeyListener mOnSearchKeyListener;

    public CleanableEditText(Context context) {
        this(context, null);
    }

    public CleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mOnSearchKeyListener != null) {
                    mOnSearchKeyListener.updateSearchKey(s.toString().trim());
                }
            }
        });
    }

    public void setOnSearchKeyListener(OnSearchKeyListener listener) {
        mOnSearchKeyListener = listener;
    }

    public void clear() {
        setText("");
    }
}
