package com.yuntongxun.plugin.im.common.base;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yuntongxun.plugin.emoji.CCPTextView;
import com.yuntongxun.plugin.im.ui.MessagePageAble;

/**
 * Shows the text of a message full screen when its text is double-tapped; a tap closes it.
 */
public class ViewPreviewHelper implements CCPTextView.OnPreviewListener {

    private final MessagePageAble mPageAble;
    private Dialog mDialog;

    public ViewPreviewHelper(MessagePageAble pageAble) {
        mPageAble = pageAble;
    }

    @Override
    public void onPreview(CCPTextView view, CharSequence text) {
        Activity activity = mPageAble == null ? null : mPageAble.getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismiss();
        mDialog = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        ScrollView scrollView = new ScrollView(activity);
        TextView textView = new TextView(activity);
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(24);
        textView.setTextIsSelectable(true);
        textView.setText(text);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        scrollView.addView(textView);
        mDialog.setContentView(scrollView);
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
