/*
 * Holds and binds the views of a chat row for a short video message: a thumbnail with a play icon,
 * size and length labels, and stop and continue buttons. initBaseHolder runs first to find the
 * views and record a type code by side. init then attaches the row's tag and the page's listeners
 * and picks a local or remote thumbnail. It also keeps the play icon hidden until the thumbnail
 * view reports its bitmap is ready. A private helper derives image view dimensions from the
 * video's reported width and height, scaled by screen density.
 */
package com.yuntongxun.plugin.im.ui.chatting.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.utils.FileUtils;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.base.RongXinImageView;
import com.yuntongxun.plugin.im.ui.chatting.fragment.ChattingFragment;
import com.yuntongxun.plugin.im.ui.chatting.model.ViewHolderTag;

import java.io.File;

public class SightViewHolder extends BaseHolder {

    public View chattingContent;
    public TextView mSightSize;
    public TextView mSightLength;
    public ImageView mRongXinImageView;
    public ImageView mSightStop;

    ImageView mPlayView;

    public SightViewHolder(int type) {
        super(type);
    }

    /**
     * The continue button is stored in the base class's uploadState field, which is why
     * getSightContinue returns uploadState. The download progress bar likewise goes into the base
     * progressBar field.
     */
    public SightViewHolder initBaseHolder(View baseView, boolean isLeft) {
        super.initBaseHolder(baseView);
        this.chattingTime = (TextView) baseView.findViewById(R.id.chatting_time_tv);
        this.chattingUser = (TextView) baseView.findViewById(R.id.chatting_user_tv);

        this.mSightSize = (TextView) baseView.findViewById(R.id.chatting_size_iv);
        this.mSightLength = (TextView) baseView.findViewById(R.id.chatting_length_iv);
        this.checkBox = (CheckBox) baseView.findViewById(R.id.chatting_checkbox);
        this.chattingMaskView = baseView.findViewById(R.id.chatting_maskview);
        this.chattingContent = baseView.findViewById(R.id.chatting_click_area);

        this.mRongXinImageView = (ImageView) baseView.findViewById(R.id.chatting_content_iv);
        this.mSightStop = (ImageView) baseView.findViewById(R.id.chatting_stop_btn);
        this.progressBar = (ProgressBar) baseView.findViewById(R.id.chatting_download_progress);
        this.uploadState = (ImageView) baseView.findViewById(R.id.chatting_continue_btn);
        this.mPlayView = (ImageView) baseView.findViewById(R.id.ytx_play);
        // Left rows record type 15 and all others 14.
        this.type = isLeft ? 15 : 14;
        return this;
    }

    public ImageView getSightStop() {
        return mSightStop;
    }

    public ImageView getSightContinue() {
        return uploadState;
    }

    /**
     * Only a null message is checked. The body is cast to ECVideoMessageBody without a null check,
     * so it must be a non-null video body.
     */
    public void init(MessagePageAble able, RXMessage iMsg, int position, SightViewHolder holder) {

        if(iMsg == null) {
            return;
        }

        ViewHolderTag tag = ViewHolderTag.createTag(iMsg, 9, position);
        ECVideoMessageBody messageBody = (ECVideoMessageBody) iMsg.getBody();

        View.OnClickListener onClickListener = able.getOnClickListener();
        // Every status branch hides both the continue and the stop button, so after binding
        // neither is visible whatever the status.
        if(iMsg.getMsgStatus() == ECMessage.MessageStatus.FAILED) {
            holder.getSightContinue().setVisibility(View.GONE);
            holder.getSightStop().setVisibility(View.GONE);
        } else if(iMsg.getMsgStatus() == ECMessage.MessageStatus.SENDING) {
            holder.getSightContinue().setVisibility(View.GONE);
            holder.getSightStop().setVisibility(View.GONE);
        } else {
            holder.getSightContinue().setVisibility(View.GONE);
            holder.getSightStop().setVisibility(View.GONE);
        }

        holder.chattingContent.setTag(tag);
        holder.chattingContent.setOnClickListener(onClickListener);
        holder.chattingContent.setOnLongClickListener(able.getOnLongClickListener());

        String videoPath = messageBody.getLocalUrl();
        //不管自己发送还是接收，都先看本地有没有视频缩略图,如果有则加载
        RongXinImageView imageView = (RongXinImageView) holder.mRongXinImageView;
        // The play icon is hidden on each bind and the listener is replaced, so the icon appears
        // only once this bind's thumbnail bitmap is ready. If no thumbnail is requested, for
        // example when there is no local video and the remote thumbnail URL is null, it stays
        // hidden.
        mPlayView.setVisibility(View.GONE);
        imageView.setOnImageBitmapReadyListener(new RongXinImageView.OnImageBitmapReadyListener() {
            @Override
            public void onBitmapReady() {
                mPlayView.setVisibility(View.VISIBLE);
            }
        });

        // Only received messages set the size label. A length of 0 hides it; otherwise
        // FileUtils.formatSizeMb formats the byte length.
        if(iMsg.getDirection() == ECMessage.Direction.RECEIVE) {
            holder.mSightSize.setText(FileUtils.formatSizeMb(messageBody.getLength()));
            holder.mSightSize.setVisibility(messageBody.getLength() != 0 ? View.VISIBLE : View.GONE);
        }
        if (TextUtil.isEmpty(videoPath) || !(new File(videoPath).exists())) {
            // 本地无视频，加载远程缩略图
            if (messageBody.getThumbnailUrl() != null) {
                imageView.displayMask(able.getCurrentActivity(), messageBody.getThumbnailUrl());
            }
        } else {
            // The local thumbnail path is the video path with "_thum" appended. When that file is
            // missing it is generated first, and the display call below then loads the same path.
            String thumbPath = messageBody.getLocalUrl() + "_thum";
            File file = new File(thumbPath);
            if (!file.exists()) {
                BackwardSupportUtil.generateThumbnail(messageBody.getLocalUrl());
            }

            // 本地有视频，加载本地缩略图
            imageView.displayMask(able.getCurrentActivity(), messageBody.getLocalUrl() + "_thum");
        }
    }

    /**
     * Sizes the image view from the video's dimensions. It returns early, leaving the layout
     * untouched, when either dimension is -1. Example at density 2: the default is 400 px and the
     * maximum height 460 px. A 320×240 video gives width max(320,400)=400, height min(240,400)=240
     * and realHeight 400*240/400=240, so the minimum height becomes 240. The closing assignments
     * then replace the layout size with 640×480 px before it is applied, so only the minimum sizes
     * and the scale type set earlier remain in effect.
     */
    private void initVideoLayoutParams(ECVideoMessageBody body, ChattingFragment mMessagePageAble, RongXinImageView mRongXinImageView) {
        Context context = mMessagePageAble.getContext();
        // Fragment.getContext returns null when the fragment is not attached, so the application
        // context supplies the display metrics instead.
        if (context == null) {
            context = RongXinApplicationContext.getContext();
        }
        ViewGroup.LayoutParams layoutParams = mRongXinImageView.getLayoutParams();
        if (body.getWidth() == -1 || body.getHeight() == -1) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        int defaultWidthAndHeight = Math.round(200 * density);

        int ecWidth = body.getWidth();
        int ecHeight = body.getHeight();

        // 宽度与默认值中的较大值
        int width = Math.max(ecWidth, defaultWidthAndHeight);
        // 高度与默认值中的较小值
        int height = Math.min(ecHeight, defaultWidthAndHeight);

        mRongXinImageView.setMinimumWidth(defaultWidthAndHeight);
        layoutParams.width = defaultWidthAndHeight;
        // 比例
        int realHeight = defaultWidthAndHeight * height / width;
        // 最大高度
        int maxHeight = Math.round(230 * density);

        // A computed height above 230 dp is clipped to 230 dp, and center-crop fills the shorter
        // box.
        if (realHeight > maxHeight) {
            realHeight = maxHeight;
            mRongXinImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        if (width == 0) {
            mRongXinImageView.setMinimumHeight(defaultWidthAndHeight);
            layoutParams.height = defaultWidthAndHeight;
        } else {
            mRongXinImageView.setMinimumHeight(realHeight);
            layoutParams.height = realHeight;
        }

        // 默认显示
        layoutParams.width = 640;
        layoutParams.height = 480;
        mRongXinImageView.setLayoutParams(layoutParams);
    }
}
