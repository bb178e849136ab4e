/*
 * Holds and binds the views of a chat row that shows a link preview message: a thumbnail, a title
 * and a description inside one clickable area. initBaseHolder must run first, looking up the views
 * from the inflated row and recording a row type for the side the row sits on. init then fills
 * those views from the message's preview body, hands the row's tag and the page's click handlers
 * to the click area, and starts an asynchronous image load into the thumbnail.
 */
package com.yuntongxun.plugin.im.ui.chatting.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yuntongxun.ecsdk.im.ECPreviewMessageBody;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.model.ViewHolderTag;

public class ShareViewHolder extends BaseHolder {

    public ImageView mThumbImageView;
    public TextView mTitleView;
    public TextView mDescView;
    public View chattingContent;

    public ShareViewHolder(int type) {
        super(type);
    }

    /**
     * Looks up each child view once and returns this holder. Only the non-left branch looks up the
     * upload state icon and progress bar here, so for left rows those fields keep whatever the
     * base class gave them.
     */
    public BaseHolder initBaseHolder(View baseView, boolean isLeft) {
        super.initBaseHolder(baseView);
        this.chattingTime = (TextView) baseView.findViewById(R.id.chatting_time_tv);
        this.chattingUser = (TextView) baseView.findViewById(R.id.chatting_user_tv);
        this.mThumbImageView = (ImageView) baseView.findViewById(R.id.chatting_appmsg_thumb_iv);
        this.mTitleView = (TextView) baseView.findViewById(R.id.chatting_appmsg_top_title_tv);
        this.mDescView = (TextView) baseView.findViewById(R.id.chatting_appmsg_desc_tv);

        this.checkBox = (CheckBox) baseView.findViewById(R.id.chatting_checkbox);
        this.chattingMaskView = baseView.findViewById(R.id.chatting_maskview);
        this.chattingContent = baseView.findViewById(R.id.chatting_click_area);
        // Left and non-left rows record different type codes, 17 and 16, so each holder keeps
        // which layout it was built from.
        if(isLeft) {
            this.type = 17;
        } else {
            this.uploadState = (ImageView) baseView.findViewById(R.id.chatting_state_iv);
            this.progressBar = (ProgressBar) baseView.findViewById(R.id.uploading_pb);
            this.type = 16;
        }
        return this;
    }


    public ImageView getThumbImageView() {
        return mThumbImageView;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getDescView() {
        return mDescView;
    }

    public ImageView getChattingState() {
        return uploadState;
    }

    @Override
    public ProgressBar getUploadProgressBar() {
        return progressBar;
    }

    /**
     * Returns without binding when the message or its body is null. The body is cast to
     * ECPreviewMessageBody, so a body of any other type throws ClassCastException.
     */
    public void init(MessagePageAble able, RXMessage iMsg, int position, ShareViewHolder holder) {
        if(iMsg == null) {
            return;
        }
        // The tag carries the message and its list position. Setting it on the click area lets the
        // listeners, which come from the page rather than this row, read back which message was
        // touched.
        ViewHolderTag tag = ViewHolderTag.createTag(iMsg, 8, position);

        ECPreviewMessageBody messageBody = (ECPreviewMessageBody) iMsg.getBody();
        if(messageBody == null) {
            return;
        }
        holder.getTitleView().setText(messageBody.getTitle());
        holder.getDescView().setText(messageBody.getDescContent());

        View.OnClickListener onClickListener = able.getOnClickListener();
        holder.chattingContent.setTag(tag);
        holder.chattingContent.setOnClickListener(onClickListener);
        holder.chattingContent.setOnLongClickListener(able.getOnLongClickListener());

        // Prefers the thumbnail URL and falls back to the remote URL when the thumbnail is null or
        // empty, since TextUtils.isEmpty treats both alike.
        String imageUrl = TextUtils.isEmpty(messageBody.getThumbnailFileUrl()) ? messageBody.getRemoteUrl()
                : messageBody.getThumbnailFileUrl();
        // Glide shows the launcher icon until the image arrives and skips the fade-in. It first
        // loads a copy at 10% of the target size as a quick preview.
        Glide.with(able.getCurrentActivity()).load(imageUrl).apply(new RequestOptions().dontAnimate()
                .placeholder(DemoUtils.getLauncherIcon(able.getCurrentActivity()))).thumbnail(0.1f)
                .into(holder.getThumbImageView());

    }
}
