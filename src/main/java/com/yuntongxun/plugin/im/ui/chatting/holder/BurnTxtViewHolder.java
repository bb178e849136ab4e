/*
 * Binds a burn-after-reading text message to a chat row. `initBaseHolder` finds the row's views
 * and sets the type to 36 for left rows and 37 for right rows. Only right rows get the
 * upload-state icon and progress bar. `init` chooses between two displays. A received message not
 * yet opened shows a placeholder and a burn icon instead of its text. Any other message shows its
 * text with clickable links, and an opened received message also shows its remaining countdown
 * from `CountDownManager`. The text view's getters fall back to `findViewById` when a field is
 * unset, and `init` tags the text view with type 19 for the shared click handlers.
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

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.emoji.CCPTextView;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.ChattingListAdapter;
import com.yuntongxun.plugin.im.ui.chatting.CountDownManager;
import com.yuntongxun.plugin.im.ui.chatting.model.ViewHolderTag;

public class BurnTxtViewHolder extends BaseHolder {

    private ViewGroup chatting_item;
    private CCPTextView descTextView;
    private TextView countDownTv;
    public View chattingContent;

    public BurnTxtViewHolder(int isLeft) {
        super(isLeft);
    }

    public BaseHolder initBaseHolder(View baseView, boolean isLeft) {
        super.initBaseHolder(baseView);
        chatting_item = (ViewGroup)baseView.findViewById(R.id.chatting_item);
        chattingTime = (TextView) baseView.findViewById(R.id.chatting_time_tv);
        chattingUser = (TextView) baseView.findViewById(R.id.chatting_user_tv);
        descTextView = (CCPTextView) baseView.findViewById(R.id.chatting_content_itv);
        checkBox = (CheckBox) baseView.findViewById(R.id.chatting_checkbox);
        chattingMaskView = baseView.findViewById(R.id.chatting_maskview);
        chattingContent = baseView.findViewById(R.id.chatting_content_area);

        if (isLeft) {
            type = 36;
        } else {
            // The upload-state icon and progress bar exist only on right-hand rows, so they stay
            // null for left rows.
            uploadState = (ImageView) baseView.findViewById(R.id.chatting_state_iv);
            progressBar = (ProgressBar)baseView.findViewById(R.id.uploading_pb);
            type = 37;
        }
        return this;
    }

    /**
     * Looks the view up in the base view on first use when `initBaseHolder` has not already set
     * it.
     */
    public CCPTextView getDescTextView() {
        if(descTextView == null ) {
            descTextView = (CCPTextView) getBaseView().findViewById(R.id.chatting_content_itv);
        }
        return descTextView;
    }
    /**
     * `countDownTv` is never set in `initBaseHolder`, so the first call always looks it up.
     */
    public TextView getCountDownText() {
        if(countDownTv == null ) {
            countDownTv = (TextView) getBaseView().findViewById(R.id.count_down);
        }
        return countDownTv;
    }
    @Override
    public void init(MessagePageAble pageAble, RXMessage msg, int position) {
        // A null message leaves the row showing whatever it was last bound to.
        if(msg != null) {
            // A received message that has not been opened shows only the placeholder string, with
            // the burn icon and no countdown.
            if(msg.getMessageType() == UserData.messagType.BurnMsg &&  msg.getDirection() == ECMessage.Direction.RECEIVE){
                getDescTextView().setText(pageAble.getCurrentActivity().getString(R.string.ytx_view_burn_image));
                getCountDownText().setBackgroundResource(R.drawable.burn_icon);
                getCountDownText().setText("");
            }else{
                // An opened received message shows the seconds left. For example, `getSecond`
                // returning 7 displays "7".
                if(msg.getMessageType() == UserData.messagType.BurnMsg_OPEN && msg.getDirection() == ECMessage.Direction.RECEIVE){
                    getCountDownText().setBackgroundResource(R.drawable.burn_icon_bg);
                    int count = CountDownManager.getInstance().getSecond(msg.getMsgId());
                    // A count of 0 or less clears the countdown text.
                    if(count > 0) {
                        getCountDownText().setText(count + "");
                    } else {
                        getCountDownText().setText("");
                    }
                }
                // Every case except an unopened received message reads the body as
                // `ECTextMessageBody`; any other body type throws `ClassCastException` here.
                ECTextMessageBody msgBody = (ECTextMessageBody) msg.getBody();
                getDescTextView().setText(msgBody.getMessage());
                // `LinkMovementMethod` makes link spans in the text respond to taps.
                // `setUrlClickAction` then attaches the URL handling to the same view.
                getDescTextView().setMovementMethod(LinkMovementMethod.getInstance());
                setUrlClickAction(getDescTextView().getContext(),getDescTextView());
            }

            // The preview listener is attached only when the page's adapter is a
            // `ChattingListAdapter`.
            BaseAdapter baseAdapter = pageAble.getBaseAdapter();
            if (baseAdapter instanceof ChattingListAdapter) {
                ChattingListAdapter adapter = (ChattingListAdapter)baseAdapter;
                getDescTextView().setPreviewListener(adapter.getPreviewHelper());
            }
            // Tag type 19 and the position are read back by the page's shared click and long-click
            // listeners.
            ViewHolderTag tag = ViewHolderTag.createTag(msg,19,position);
            getDescTextView().setTag(tag);
            getDescTextView().setOnClickListener(pageAble.getOnClickListener());
            getDescTextView().setOnLongClickListener(pageAble.getOnLongClickListener());
        }
    }
}
