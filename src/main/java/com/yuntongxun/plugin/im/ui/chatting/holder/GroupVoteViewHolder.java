/*
 * Shows a group-vote message as a card with an image, a title and two options. initBaseHolder
 * resolves the row views and the card's children from the gourpvote_content container, and sets
 * type 24 for incoming rows and 25 for outgoing ones. Only outgoing rows look up the state icon
 * and progress bar up front; the two getters look them up lazily when asked. init fills the card
 * from the vote fields that IMChattingHelper reads out of the message, and attaches the page's
 * shared listeners through a kind-13 tag.
 */
package com.yuntongxun.plugin.im.ui.chatting.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yuntongxun.plugin.common.common.utils.GlideHelper;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.helper.IMChattingHelper;
import com.yuntongxun.plugin.im.ui.chatting.model.ViewHolderTag;

public class GroupVoteViewHolder extends BaseHolder {

    public View chattingContent , gourpvote_content;
    private TextView cb_option1,cb_option2 ,tv_title;
    private ImageView iv_groupvote;
    private ViewGroup chatting_item ;

    public GroupVoteViewHolder(int offset){
        super(offset);
    }

    public BaseHolder initBaseHolder(View view, boolean isFrom) {
        super.initBaseHolder(view);
        chatting_item = view.findViewById(R.id.chatting_item);
        chattingTime = view.findViewById(R.id.chatting_time_tv);

        chattingUser = view.findViewById(R.id.chatting_user_tv);

        checkBox = view.findViewById(R.id.chatting_checkbox);
        chattingMaskView = view.findViewById(R.id.chatting_maskview);
        chattingContent = view.findViewById(R.id.chatting_content_area);
        gourpvote_content =  view.findViewById(R.id.gourpvote_content);
        iv_groupvote = (ImageView) gourpvote_content.findViewById(R.id.iv_groupvote);
        tv_title = (TextView) gourpvote_content.findViewById(R.id.tv_title);
        cb_option1 = (TextView) gourpvote_content.findViewById(R.id.cb_option1);
        cb_option2 = gourpvote_content.findViewById(R.id.cb_option2);
        if(isFrom){
            type = 24;
        }else{
            uploadState = (ImageView)view.findViewById(R.id.chatting_state_iv);
            progressBar = view.findViewById(R.id.uploading_pb);
            type = 25;
        }
        return this;
    }

    /**
     * Incoming rows skip this lookup in initBaseHolder, so the first call searches the root view
     * and caches the result. It stays null if the layout has no such view.
     */
    public ImageView getChattingState(){
        if(uploadState == null){
            uploadState = (ImageView) getBaseView().findViewById(R.id.chatting_state_iv);
        }
        return uploadState;
    }

    /**
     * Uses the same lazy lookup as getChattingState, so callers can ask for the progress bar on
     * rows of either direction.
     */
    public ProgressBar getUploadProgressBar(){
        if(progressBar == null){
            progressBar = (ProgressBar) getBaseView().findViewById(R.id.uploading_pb);
        }
        return progressBar;
    }

    public void init(MessagePageAble pageAble , RXMessage detail , int position){
        // The item and avatar are made visible before the null check, so a recycled row that
        // something else hid is shown again even when detail is null.
        chatting_item.setVisibility(View.VISIBLE);
        getChattingAvatar().setVisibility(View.VISIBLE);

        // The image, title and both options are each read separately by key from the message. The
        // image request also receives the vote footer drawable.
        if(detail != null ){
            //设置图片
            GlideHelper.displayImage(pageAble.getCurrentActivity(), IMChattingHelper.getGroupVoteMsgInfo(detail, "GroupVoting_ImageUrl"), iv_groupvote,R.drawable.chattingfooter_groupvote_selector);
            //设置标题
            String title = IMChattingHelper.getGroupVoteMsgInfo(detail,"GroupVoting_Title");
            tv_title.setText(title);

            String option1 = IMChattingHelper.getGroupVoteMsgInfo(detail,"GroupVoting_Option1");
            cb_option1.setText(option1);
            String option2 = IMChattingHelper.getGroupVoteMsgInfo(detail,"GroupVoting_Option2");
            cb_option2.setText(option2);
            View.OnClickListener listener =  pageAble.getOnClickListener();
            // Kind 13 on the card's tag lets the shared click and long-click listeners identify a
            // vote row, its message and its position.
            ViewHolderTag viewHolderTag = ViewHolderTag.createTag(detail, 13, position);
            getGroupVotenContent().setTag(viewHolderTag);
            getGroupVotenContent().setOnClickListener(listener);
            View.OnLongClickListener onlClick =  pageAble.getOnLongClickListener();
            getGroupVotenContent().setOnLongClickListener(onlClick);
        }
    }

    private View getGroupVotenContent() {
        return gourpvote_content;
    }
}
