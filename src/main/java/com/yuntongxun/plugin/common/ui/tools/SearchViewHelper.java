package com.yuntongxun.plugin.common.ui.tools;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The search of a screen's tool bar: a search button that opens a search box in place of the
 * title; typing reports each change, and closing it reports the collapse.
 */
public class SearchViewHelper {

    public interface OnSearchViewListener {
        boolean startSearch(String text);

        void onSearchClear();

        void onSearchTextChange(String text);

        void startExpandSearchView();

        void startCollapseView();
    }

    public OnSearchViewListener mOnSearchViewListener;

    private CharSequence mHint;
    private EditText mEditText;
    private TextView mSearchButton;
    private View mTitleView;
    private boolean mExpanded;

    public void setHint(CharSequence hint) {
        mHint = hint;
        if (mEditText != null) {
            mEditText.setHint(hint);
        }
    }

    /** Puts the search button and the (closed) search box into the tool bar's views. */
    public void attach(ViewGroup actionContainer, ViewGroup titleContainer, View titleView) {
        mTitleView = titleView;
        mEditText = new EditText(actionContainer.getContext());
        mEditText.setHint(mHint);
        mEditText.setSingleLine();
        mEditText.setTextColor(Color.WHITE);
        mEditText.setHintTextColor(0xCCFFFFFF);
        mEditText.setVisibility(View.GONE);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mOnSearchViewListener != null && mExpanded) {
                    if (s.length() == 0) {
                        mOnSearchViewListener.onSearchClear();
                    }
                    mOnSearchViewListener.onSearchTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        titleContainer.addView(mEditText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mSearchButton = new TextView(actionContainer.getContext());
        mSearchButton.setText("搜索");
        mSearchButton.setTextColor(Color.WHITE);
        mSearchButton.setPadding(24, 12, 24, 12);
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExpanded) {
                    doCollapseActionView();
                } else {
                    doExpandActionView(true);
                }
            }
        });
        actionContainer.addView(mSearchButton, 0);
    }

    public void doExpandActionView(boolean showKeyboard) {
        if (mEditText == null || mExpanded) {
            return;
        }
        mExpanded = true;
        mEditText.setVisibility(View.VISIBLE);
        if (mTitleView != null) {
            mTitleView.setVisibility(View.GONE);
        }
        mEditText.requestFocus();
        if (mOnSearchViewListener != null) {
            mOnSearchViewListener.startExpandSearchView();
        }
    }

    public void doCollapseActionView() {
        if (mEditText == null || !mExpanded) {
            return;
        }
        mExpanded = false;
        mEditText.setText("");
        mEditText.setVisibility(View.GONE);
        if (mTitleView != null) {
            mTitleView.setVisibility(View.VISIBLE);
        }
        if (mOnSearchViewListener != null) {
            mOnSearchViewListener.startCollapseView();
        }
    }

    public void clearFocus() {
        if (mEditText != null) {
            mEditText.clearFocus();
        }
    }

    public void onCreateOptionsMenu(Activity activity, Menu menu) {
    }

    public void onPrepareOptionsMenu(Activity activity, Menu menu) {
    }
}
