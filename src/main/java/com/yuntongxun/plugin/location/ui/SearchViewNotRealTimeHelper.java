/*
 * A search bar that inflates a layout with a text field and a back control, and passes user
 * actions to the one OnSearchViewActionListener set through setCallBack. Each text edit reports
 * the current text through onSearchAction, the keyboard's search action reports it through
 * onSearchViewChange, and a tap on the back control calls onHomeActionClick. Each callback is
 * skipped while no listener is set, so setCallBack may be called at any time after construction.
 * Both constructors run initView first, because every other method reads mSearchView.
 */
package com.yuntongxun.plugin.location.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.utils.LogUtil;

/**
 * <p/>
 * 非实时搜索帮助类
 */
public class SearchViewNotRealTimeHelper extends LinearLayout {
    public static final String TAG = "RongXin.SearchViewNotRealTimeHelper";
    private OnSearchViewActionListener mOnSearchViewActionListener;
    public EditText mSearchView;
    private View mBackView;
    private Button mSearchButton;

    public SearchViewNotRealTimeHelper(Context context) {
        super(context);
        initView();
    }

    /**
     * Used when the view is inflated from XML; like the other constructor it builds the child
     * views at once, so the setters work right after construction.
     */
    public SearchViewNotRealTimeHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 初始化布局文件
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.rx_actionbar_searchview_with_searchbtn, this, true);
        mSearchView = (EditText) findViewById(R.id.edittext);
        mBackView = findViewById(R.id.cancel_btn);
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This fires for programmatic changes too, so setSearchContent reports twice:
                // first the emptied text, then the new text.
                if (mOnSearchViewActionListener != null) {
                    mOnSearchViewActionListener.onSearchAction(getSearchContent());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null != mSearchView && mSearchView.length() > 0) {
                    return;
                }
            }
        });
        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; the listener's return value tells
                // the framework whether the action was consumed, and false lets default handling
                // go on.
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    if (null != mOnSearchViewActionListener) {
                        return mOnSearchViewActionListener.onSearchViewChange(getSearchContent());
                    }
                }
                return false;
            }
        });

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "home btn click");
                if (null != mOnSearchViewActionListener) {
                    mOnSearchViewActionListener.onHomeActionClick();
                }
            }
        });

    }

    /**
     * 获取搜索框中内容
     *
     * @return the content of search view
     */
    public String getSearchContent() {
        // A null editable becomes an empty string, so callers and listener callbacks always get a
        // non-null string.
        Editable content = mSearchView.getEditableText();
        if (null == content) {
            return "";
        }
        return content.toString();
    }

    /**
     * 清除搜索框焦点
     */
    public void clearSearchViewFocus() {
        mSearchView.clearFocus();
    }


    public void setHint(CharSequence hint) {
        setSearchHint(hint);
    }

    public void setSearchColor(int color) {
        mSearchView.setTextColor(color);
    }

    /**
     * 设置搜索框中的内容
     *
     * @param text 文本内容
     */
    public void setSearchContent(CharSequence text) {
        // Clearing and then appending replaces the whole content, and this raises two text-change
        // callbacks.
        mSearchView.setText("");
        mSearchView.append(text);
    }

    /**
     * 设置搜索框中的内容
     *
     * @param text 文本内容
     */
    public void setSearchContent(String text) {
        // The cast selects the CharSequence overload; without it this method would call itself.
        setSearchContent((CharSequence) text);
    }

    /**
     * 设置搜索框hint提示语
     *
     * @param hint 文本内容
     */
    public void setSearchHint(CharSequence hint) {
        mSearchView.setHint(hint);
    }

    public void setSearchHintColor(int color) {
        mSearchView.setHintTextColor(color);
    }

    public void setSearchIcon(int resId) {
        // The resource goes on the left side only; the zeros leave the top, right and bottom sides
        // with no drawable.
        mSearchView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /**
     * 设置回调函数
     *
     * @param callback callback
     */
    public void setCallBack(OnSearchViewActionListener callback) {
        mOnSearchViewActionListener = callback;
    }

    public void setSearchBtnText(CharSequence text) {
    }

    /**
     * onSearchAction gets the text after every edit, while onSearchViewChange gets it only on the
     * search key, and its result decides whether that key press is consumed.
     */
    public interface OnSearchViewActionListener {
        void onSearchAction(String content);

        boolean onSearchViewChange(String content);

        void onSearchClear();

        void onHomeActionClick();
    }
}
