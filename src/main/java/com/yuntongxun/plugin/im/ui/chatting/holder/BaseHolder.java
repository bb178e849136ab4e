package com.yuntongxun.plugin.im.ui.chatting.holder;

import android.content.Context;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yuntongxun.plugin.common.view.CircularProgressView;
import com.yuntongxun.plugin.common.view.webview.WebOpenHelper;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;

/**
 * The views of one chat row that every kind of message has: time header, sender name, avatar,
 * select box and mask, send state, progress, read label. The row kinds add their own views.
 * Transfer progress of the row's message is reported through onProgress, done and onUpdateSpeed.
 */
public class BaseHolder {

    /** Row kind; a recycled view is reused only by a row of the same kind. */
    public int type;
    public View baseView;
    public TextView chattingTime;
    public TextView chattingUser;
    public CheckBox checkBox;
    public View chattingMaskView;
    public ImageView uploadState;
    public ProgressBar progressBar;
    public ImageView chattingAvatar;
    public TextView readedView;
    public TextView specialFocusTv;
    /** Marks where the history the user jumped to begins. */
    public View mHistoryView;

    public BaseHolder(int type) {
        this.type = type;
    }

    public BaseHolder initBaseHolder(View baseView) {
        this.baseView = baseView;
        chattingTime = (TextView) baseView.findViewById(R.id.chatting_time_tv);
        chattingAvatar = (ImageView) baseView.findViewById(R.id.chatting_avatar_iv);
        readedView = (TextView) baseView.findViewById(R.id.chatting_read_tv);
        specialFocusTv = (TextView) baseView.findViewById(R.id.chatting_special_focus_tv);
        mHistoryView = baseView.findViewById(R.id.chatting_history_tv);
        return this;
    }

    /** isLeft: the row of a received message. */
    public BaseHolder initBaseHolder(View baseView, boolean isLeft) {
        return initBaseHolder(baseView);
    }

    public int getType() {
        return type;
    }

    public View getBaseView() {
        return baseView;
    }

    public View getConvertView() {
        return baseView;
    }

    public TextView getChattingTime() {
        return chattingTime;
    }

    public TextView getChattingUser() {
        return chattingUser;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public View getChattingMaskView() {
        return chattingMaskView;
    }

    public ImageView getChattingAvatar() {
        return chattingAvatar;
    }

    /** The send-state icon (failed: tap to resend); rows that did not look it up find it here. */
    public ImageView getUploadState() {
        if (uploadState == null && baseView != null) {
            View view = baseView.findViewById(R.id.chatting_state_iv);
            if (view instanceof ImageView) {
                uploadState = (ImageView) view;
            }
        }
        return uploadState;
    }

    public ProgressBar getUploadProgressBar() {
        return progressBar;
    }

    public TextView getReadedView() {
        return readedView;
    }

    public TextView getSpecialFocusTv() {
        return specialFocusTv;
    }

    /** The picture of an image row, or null. */
    public ImageView getChattingContentIv() {
        View view = baseView == null ? null : baseView.findViewById(R.id.chatting_content_iv);
        return view instanceof ImageView ? (ImageView) view : null;
    }

    /** The round upload progress of an image row, or null. */
    public View getUploadCp() {
        View view = baseView == null ? null : baseView.findViewById(R.id.uploading_cp);
        return view instanceof CircularProgressView ? view : null;
    }

    /** The state label of a file row, or null. */
    public TextView getFileState() {
        View view = baseView == null ? null : baseView.findViewById(R.id.file_state_tv);
        return view instanceof TextView ? (TextView) view : null;
    }

    /** The burn-after-reading count-down label of the row, or null. */
    public TextView getCountDown() {
        View view = baseView == null ? null : baseView.findViewById(R.id.count_down);
        return view instanceof TextView ? (TextView) view : null;
    }

    /** Fills the row's own views from the message; the row kinds that bind here override it. */
    public void init(MessagePageAble pageAble, RXMessage msg, int position) {
    }

    public void setProgressBarVisibility(int visibility) {
        ProgressBar bar = getUploadProgressBar();
        if (bar != null) {
            bar.setVisibility(visibility);
        }
    }

    /** In select mode the row shows its select box and the mask that takes the taps. */
    public void setEditMode(boolean editMode) {
        if (checkBox != null) {
            checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        }
        if (chattingMaskView != null) {
            chattingMaskView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Links in the text open in the in-app browser instead of the system one.
     */
    protected void setUrlClickAction(final Context context, TextView textView) {
        if (!(textView.getText() instanceof Spannable)) {
            return;
        }
        Spannable spannable = (Spannable) textView.getText();
        for (final URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            int flags = spannable.getSpanFlags(span);
            spannable.removeSpan(span);
            spannable.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void onClick(View widget) {
                    WebOpenHelper.startOpenUrl(context, getURL());
                }
            }, start, end, flags);
        }
    }

    public void onProgress(String msgId, int totalByte, int progressByte) {
    }

    public void done(String msgId, boolean isSuccess, String filePath) {
    }

    public void onUpdateSpeed(String msgId, long speed) {
    }
}
