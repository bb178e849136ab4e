/*
 * Holds and binds the views of a voice message row. The row has a bubble whose width grows with
 * clip length, a duration label, play animations, upload and loading indicators and, for
 * burn-after-reading messages, a count-down badge. initBaseHolder runs first, finding views and
 * picking a type code from side and burn mode. initVoiceRow then reads the duration and attaches
 * the tag and the page's listeners. It chooses a display state from whether this position is the
 * one MediaPlayTools is playing and from the message status. getTimeWidth maps seconds to a bubble
 * width in dp, and uploadVoiceStatus sets the shared indicator visibility.
 */
package com.yuntongxun.plugin.im.ui.chatting.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.common.common.utils.DensityUtil;
import com.yuntongxun.plugin.common.common.utils.MediaPlayTools;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.CountDownManager;
import com.yuntongxun.plugin.im.ui.chatting.model.ViewHolderTag;
import com.yuntongxun.plugin.im.ui.chatting.view.CCPAnimImageView;

public class VoiceRowViewHolder extends BaseHolder {



    public CCPAnimImageView voiceAnim;
    public CCPAnimImageView voiceLoading;
    public ImageView voicePlayAnim;
/**
 * A TextView used as the bubble itself. Its width is set from the duration, and it carries the
 * row's tag and listeners.
 */
public TextView voiceChattingBg;

    public FrameLayout voicePlayFrameLayout;
    public TextView contentTv;
    private TextView countDownTv;
    public VoiceRowViewHolder(int type) {
        super(type);
    }

    /**
     * Looked up from the base view on the first call and cached for later calls.
     */
    public TextView getCountDownText() {
        if (countDownTv == null)
            countDownTv = (TextView) getBaseView().findViewById(R.id.count_down);
        return countDownTv;
    }

    /**
     * Type codes: non-left rows get 39 in burn mode and 6 otherwise, left rows 38 or 5. Only left
     * rows look up voiceLoading, and only non-left rows look up progressBar here.
     */
    public VoiceRowViewHolder initBaseHolder(View baseView, boolean isLeft, boolean burnMode){
        super.initBaseHolder(baseView);
        this.chattingTime = (TextView) baseView.findViewById(R.id.chatting_time_tv);
        this.chattingUser = (TextView) baseView.findViewById(R.id.chatting_user_tv);
        this.voiceChattingBg = (TextView) baseView.findViewById(R.id.chatting_voice_bg);
        this.voicePlayAnim = (ImageView) baseView.findViewById(R.id.chatting_voice_play_anim_tv);
        this.checkBox = (CheckBox) baseView.findViewById(R.id.chatting_checkbox);
        this.chattingMaskView = baseView.findViewById(R.id.chatting_maskview);
        this.uploadState = (ImageView) baseView.findViewById(R.id.chatting_state_iv);
        this.contentTv = (TextView) baseView.findViewById(R.id.chatting_content_itv);
        this.voicePlayFrameLayout = (FrameLayout) baseView.findViewById(R.id.chatting_voice_play_content);
        this.voiceAnim = (CCPAnimImageView) baseView.findViewById(R.id.chatting_voice_anim);
        if(!isLeft) {
            this.progressBar = (ProgressBar)baseView.findViewById(R.id.uploading_pb);
            voiceAnim.setVoiceFrom(false);
            this.type = burnMode ? 39 : 6;
        } else {
            this.type = burnMode ? 38 : 5;
            voiceAnim.setVoiceFrom(true);
            this.voiceLoading = (CCPAnimImageView) baseView.findViewById(R.id.chatting_voice_loading);
            this.voiceLoading.setVoiceFrom(true);
        }
        return this;
    }

    /**
     * Returns a bubble width in dp for a duration in seconds. Up to 2 s it is 80. Below 10 s it
     * adds 9 dp per second, so 5 s gives 80+9*3=107 and 9 s gives 143. From 10 to 59 s it adds 9
     * dp per started ten seconds, so 10 s gives 80+9*8=152 and 59 s gives 188. From 60 s it is
     * capped at 204. The width never shrinks as duration grows, and durations of zero or below
     * also give 80.
     */
    public static int getTimeWidth(int totalTime) {
        if (totalTime <= 2) {
            return 80;
        } else if (totalTime >= 60) {
            return 204;
        } else if (totalTime < 10) {
            return 80 + 9 * (totalTime - 2);
        }
        return 80 + 9 * (7 + totalTime / 10);
    }


    /**
     * The upload state icon is hidden only for a read message on the left side. voiceLoading is
     * touched only when isToUser is true, because initBaseHolder assigns it only in the left
     * branch.
     */
    private static void uploadVoiceStatus(VoiceRowViewHolder holder,int uploadVisible,int durationVisible,boolean isToUser,boolean isRead){
        holder.uploadState.setVisibility((isToUser&&isRead)?View.GONE:View.VISIBLE);
        holder.contentTv.setVisibility(durationVisible);
        holder.voicePlayFrameLayout.setVisibility(durationVisible);
        if(isToUser){
            holder.voiceLoading.setVisibility(uploadVisible);
        }
    }

    /**
     * Only a null holder is checked. iMsg must be non-null and carry an ECVoiceMessageBody.
     */
    public void initVoiceRow(VoiceRowViewHolder holder, RXMessage iMsg, int position, MessagePageAble able, boolean isLeft){
        if(holder == null) {
            return;
        }
        ECVoiceMessageBody messageBody = (ECVoiceMessageBody) iMsg.getBody();

        // A zero duration is recomputed from the local file, and anything still below 1 is raised
        // to 1. For example, a result of 0 becomes 1 s, so the label never shows 0 and the width
        // is 80 dp.
        int totalTime = messageBody.getDuration();
        if(totalTime == 0){
            totalTime = DemoUtils.calculateVoiceTime(messageBody.getLocalUrl());
        }
        if(totalTime < 1) {
            totalTime = 1;
        }

        // The animation is hidden up front and shown again only in the branch for the row that is
        // currently playing.
        holder.voiceAnim.setVisibility(View.GONE);

        // The tag records the message, position, holder type and side, so the listeners set on the
        // bubble can read this row's state from the view.
        ViewHolderTag tag = ViewHolderTag.createTag(iMsg, 2, position, holder.type, isLeft);
        holder.voiceChattingBg.setTag(tag);
        holder.voiceChattingBg.setOnClickListener(able.getOnClickListener());
        holder.voiceChattingBg.setOnLongClickListener(able.getOnLongClickListener());

        UserData.messagType msgType = iMsg.getMessageType();
        if (isLeft) {

            // The count-down applies only to received burn messages. An opened one shows the
            // remaining seconds only while they are positive; otherwise the text is cleared.
            // An unopened one shows the icon with empty text.
            if (msgType == UserData.messagType.BurnMsg_OPEN) {
                getCountDownText().setBackgroundResource(R.drawable.burn_icon_bg);

                int seconds = CountDownManager.getInstance().getSecond(iMsg.getMsgId());
                getCountDownText().setText(seconds > 0 ? "" + seconds : "");
            } else if (msgType == UserData.messagType.BurnMsg) {
                getCountDownText().setBackgroundResource(R.drawable.burn_icon);

                getCountDownText().setText("");
            }
        }
        // The row is matched to the player by list position, not by message id. The matching row
        // shows the running animation, the duration label and its sized bubble.
        if( MediaPlayTools.getInstance().mVoicePosition == position){
            uploadVoiceStatus(holder, View.GONE, View.VISIBLE,isLeft, iMsg.getMsgStatus() == ECMessage.MessageStatus.READ);
            holder.voicePlayAnim.setVisibility(View.GONE);
            holder.voiceAnim.setVisibility(View.VISIBLE);
            holder.voiceAnim.startVoiceAnimation();
            holder.contentTv.setVisibility(View.VISIBLE);
            holder.contentTv.setText(able.getCurrentActivity().getString(R.string.im_fmt_time_length, totalTime));
            holder.voiceChattingBg.setWidth(DensityUtil.fromDPToPix(able.getCurrentActivity(), getTimeWidth(totalTime)));
        }else{
            holder.voicePlayAnim.setVisibility(View.VISIBLE);
            holder.voiceAnim.stopVoiceAnimation();
            holder.voiceAnim.setVisibility(View.GONE);

            // Sent or read messages show the duration. Failed ones hide the label but still size
            // the bubble. Any other status, such as still sending, hides the duration and play
            // frame, and uploadVoiceStatus shows the loading indicator on left rows.
            if(iMsg.getMsgStatus() == ECMessage.MessageStatus.SUCCESS || iMsg.getMsgStatus() == ECMessage.MessageStatus.READ){
                holder.contentTv.setVisibility(View.VISIBLE);
                holder.contentTv.setText(able.getCurrentActivity().getString(R.string.im_fmt_time_length, totalTime));
                holder.voiceChattingBg.setWidth(DensityUtil.fromDPToPix(able.getCurrentActivity(), getTimeWidth(totalTime)));
                uploadVoiceStatus(holder, View.GONE, View.VISIBLE,isLeft, iMsg.getMsgStatus() == ECMessage.MessageStatus.READ);
            }else if(iMsg.getMsgStatus() == ECMessage.MessageStatus.FAILED) {
                uploadVoiceStatus(holder, View.GONE, View.VISIBLE,isLeft, iMsg.getMsgStatus() == ECMessage.MessageStatus.READ);
                holder.contentTv.setVisibility(View.GONE);
                holder.contentTv.setText(able.getCurrentActivity().getString(R.string.im_fmt_time_length, totalTime));
                holder.voiceChattingBg.setWidth(DensityUtil.fromDPToPix(able.getCurrentActivity(), getTimeWidth(totalTime)));
            } else {
                uploadVoiceStatus(holder, View.VISIBLE, View.GONE,isLeft, iMsg.getMsgStatus() == ECMessage.MessageStatus.READ);
                holder.contentTv.setVisibility(View.GONE);
                holder.contentTv.setText(able.getCurrentActivity().getString(R.string.im_fmt_time_length, totalTime));
                holder.voiceChattingBg.setWidth(DensityUtil.fromDPToPix(able.getCurrentActivity(), getTimeWidth(totalTime)));
            }
            // Colour value 0 is fully transparent, clearing any background on the label.
            holder.contentTv.setBackgroundColor(0);
        }
    }





}
