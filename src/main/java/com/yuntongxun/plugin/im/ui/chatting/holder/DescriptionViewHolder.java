/*
 * Binds a plain text message row. The body is shown in an emoji-capable text view with clickable
 * links, and the adapter's preview helper, a tag and the page's listeners are attached.
 * initBaseHolder must run before init: it finds the views and sets the type, 7 for sent rows and 8
 * for received rows. The getters look up their view from the base view only when the cached one is
 * null.
 */
package com.yuntongxun.plugin.im.ui.chatting.holder;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.plugin.emoji.CCPTextView;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.ChattingListAdapter;
import com.yuntongxun.plugin.im.ui.chatting.model.ViewHolderTag;
import com.yuntongxun.plugin.im.ui.history.HistoryMessageListAdapter;

public class DescriptionViewHolder extends BaseHolder {

    private ViewGroup chatting_item;
    private CCPTextView descTextView;

    public CCPTextView getDescTextView() {
        if(descTextView == null) {
            descTextView = (CCPTextView)getBaseView().findViewById(R.id.chatting_content_itv);
        }
        return descTextView;
    }

    public ImageView getChattingState() {
        if(uploadState == null) {
            uploadState = (ImageView) getBaseView().findViewById(R.id.chatting_state_iv);
        }
        return uploadState;
    }

    @Override
    public ProgressBar getUploadProgressBar() {
        if(progressBar==null){
            progressBar = (ProgressBar) getBaseView().findViewById(R.id.uploading_pb);
        }
        return  progressBar;
    }

    public DescriptionViewHolder(int type) {
        super(type);
    }

    public View chattingContent;
    /**
     * Only received rows look up the state icon and progress bar here; for sent rows the getters
     * find them lazily.
     */
    public BaseHolder initBaseHolder(View parentView, boolean currentBySend) {
        super.initBaseHolder(parentView);
        chatting_item = (ViewGroup)parentView.findViewById(R.id.chatting_item);

        chattingTime = (TextView) parentView.findViewById(R.id.chatting_time_tv);
        chattingUser = (TextView) parentView.findViewById(R.id.chatting_user_tv);
        descTextView = (CCPTextView)parentView.findViewById(R.id.chatting_content_itv);
        checkBox = (CheckBox) parentView.findViewById(R.id.chatting_checkbox);
        chattingMaskView = parentView.findViewById(R.id.chatting_maskview);
        chattingContent = parentView.findViewById(R.id.chatting_content_area);
        if(currentBySend) {
            type = 7;
        } else {
            uploadState = (ImageView) parentView.findViewById(R.id.chatting_state_iv);
            progressBar = (ProgressBar) parentView.findViewById(R.id.uploading_pb);
            type = 8;
        }
        return this;
    }

    public void init(MessagePageAble MessagePageAble, RXMessage RXMessage, int position) {
        // A null message leaves the row exactly as it was last bound.
        if(RXMessage == null) {
            return;
        }
        ECTextMessageBody body = (ECTextMessageBody) RXMessage.getBody();
        getDescTextView().setText(body.getMessage());
        // LinkMovementMethod makes link spans respond to touches, and the inherited
        // setUrlClickAction then wires URL handling on this view.
        getDescTextView().setMovementMethod(LinkMovementMethod.getInstance());
        setUrlClickAction(getDescTextView().getContext(), getDescTextView());
        // The preview helper comes from either the chatting or the history adapter; any other
        // adapter leaves the previous listener in place.
        BaseAdapter baseAdapter = MessagePageAble.getBaseAdapter();
        if(baseAdapter instanceof ChattingListAdapter) {
            ChattingListAdapter adapter = (ChattingListAdapter) baseAdapter;
            getDescTextView().setPreviewListener(adapter.getPreviewHelper());
        } else if(baseAdapter instanceof HistoryMessageListAdapter) {
            HistoryMessageListAdapter adapter = (HistoryMessageListAdapter) baseAdapter;
            getDescTextView().setPreviewListener(adapter.getPreviewHelper());
        }

        // The tag (message, 0, position) and the listeners go on the text view itself, so taps on
        // the text reach the page-wide handlers.
        ViewHolderTag tag = ViewHolderTag.createTag(RXMessage, 0, position);
        getDescTextView().setTag(tag);
        getDescTextView().setOnClickListener(MessagePageAble.getOnClickListener());
        getDescTextView().setOnLongClickListener(MessagePageAble.getOnLongClickListener());
    }
}
