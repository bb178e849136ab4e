/*
 * Binds one chat-list row that shows either a call-notification or a Wbss-notification message.
 * initBaseHolder must run first, because it finds the icon, text, layout and mask views and sets
 * the holder type from the message direction. init then fills in the text and icon. For call
 * notifications it parses the message's user data as JSON. It also attaches the page's click and
 * long-click listeners to the call layout, with a tag that carries the message and its row
 * position. getDuration turns the JSON start and end times into a formatted call length.
 */
package com.yuntongxun.plugin.im.ui.chatting.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.plugin.common.common.utils.DateUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.model.ViewHolderTag;

import org.json.JSONException;
import org.json.JSONObject;

public class CallViewHolder extends BaseHolder {
    public ImageView callIcon;
    public TextView callText;
    public CallViewHolder(int type) {
        super(type);
    }

    /**
     * Must be called before init, because init writes to callText, callIcon and callLayout, which
     * are only found here. Incoming rows get type 12 and outgoing rows get type 13.
     */
    public CallViewHolder initBaseHolder(View parentView, boolean isInComing) {
        super.initBaseHolder(parentView);
        callIcon = (ImageView) parentView.findViewById(R.id.call_icon);
        callText = (TextView) parentView.findViewById(R.id.call_text);
        callLayout = parentView.findViewById(R.id.call_layout);
        chattingMaskView = parentView.findViewById(R.id.chatting_maskview);
        if(isInComing) {
            this.type = 12;
        }else{
            this.type = 13;
        }
        return this;
    }

    public View callLayout;

    /**
     * For a message of neither kind, the text and icon are left untouched and only the tag and
     * listeners are set.
     */
    public void init(MessagePageAble messagePageAble, RXMessage RXMessage, int position) {
        if(RXMessage.isCallNotifyMessage()) {
            initCallNotify(messagePageAble.getCurrentActivity(), RXMessage);
        }else if(RXMessage.isWbssNotifyMessage()) {
            // A received Wbss message shows the share icon, and a sent one shows the no-share
            // icon.
            boolean isInComing = RXMessage.getDirection() == ECMessage.Direction.RECEIVE;
            ECTextMessageBody body = (ECTextMessageBody) RXMessage.getBody();
            callText.setText(body.getMessage());
            callIcon.setImageResource(isInComing ? R.drawable.teleconf_share_icon : R.drawable.teleconf_no_share_icon);
        }
        View.OnClickListener clickListener = messagePageAble.getOnClickListener();
        // The tag holds the message, the fixed value 17 and the row position, so the page-wide
        // listeners can tell which row and message were acted on.
        ViewHolderTag viewHolderTag = ViewHolderTag.createTag(RXMessage, 17, position);
        callLayout.setTag(viewHolderTag);
        callLayout.setOnClickListener(clickListener);
        View.OnLongClickListener longClickListener = messagePageAble.getOnLongClickListener();
        callLayout.setOnLongClickListener(longClickListener);
    }

    /**
     * Returns without changes when the user data is empty or has no non-empty "status". Malformed
     * JSON or a non-numeric field is caught and logged. The row can then be left partly updated,
     * for example with the text set but the icon not, when callType fails to parse.
     */
    private void initCallNotify(Context context, RXMessage chatting) {
        String userData = chatting.getUserData();
        if(TextUtils.isEmpty(userData)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(userData);
            if(!jsonObject.has("status") || TextUtils.isEmpty(jsonObject.getString("status"))) {
                return;
            }
            int status = Integer.parseInt(jsonObject.getString("status"));
            boolean isSend = chatting.getDirection() == ECMessage.Direction.SEND;
            // Sent rows use white text and received rows use dark text; the missed cases below
            // switch received rows to red.
            callText.setTextColor(context.getResources().getColor(isSend ? R.color.white : R.color.base_text_dark_color));
            // Each status picks a sender-side or receiver-side string from the direction. For
            // example, status 105 on a sent message shows the timeout string, and on a received
            // one shows the missed string in red. Any status not listed shows a fixed literal
            // label.
            switch(status) {
                case 105:
                    callText.setText(isSend ? R.string.ytx_call_notify_message_timeout : R.string.ytx_call_notify_message_missed);
                    if(!isSend) callText.setTextColor(context.getResources().getColor(R.color.red));
                    break;
                case 100:
                    callText.setText(isSend ? R.string.ytx_call_notify_message_cancel : R.string.ytx_call_notify_message_other_cancel);
                    break;
                case 101:
                    callText.setText(isSend ? R.string.ytx_call_notify_message_other_offline : R.string.ytx_call_notify_message_missed);
                    if(!isSend) callText.setTextColor(context.getResources().getColor(R.color.red));
                    break;
                // An empty startTime or endTime falls back to "0", which makes getDuration return
                // an empty duration. A missing key makes getString throw a JSONException, which is
                // caught below and leaves this row's text unchanged.
                case 200:
                    callText.setText(context.getString(R.string.ytx_call_notify_message_duration,
                            getDuration(Long.parseLong(TextUtil.isEmpty(jsonObject.getString("startTime")) ? "0" : jsonObject.getString("startTime")),
                                    Long.parseLong(TextUtil.isEmpty(jsonObject.getString("endTime")) ? "0" : jsonObject.getString("endTime")))));
                    break;
                case 102:
                    callText.setText(isSend ? R.string.ytx_call_notify_message_busy : R.string.ytx_call_notify_message_busy_and_missed);
                    break;
                case 103:
                    callText.setText(isSend ? R.string.ytx_call_notify_message_other_refuse : R.string.ytx_call_notify_message_refuse);
                    break;
                case 104:
                    callText.setText(isSend ? R.string.ytx_call_notify_message_non_response : R.string.ytx_call_notify_message_other_cancel);
                    break;
                case 106:
                    callText.setText(R.string.ytx_call_notify_message_failed);
                    break;
                default:
                    callText.setText("通话");
                    break;
            }

            // Without a callType, the icon keeps whatever it showed before.
            if(!jsonObject.has("callType")) {
                return;
            }
            // The JSON value is one-based and is shifted to compare with CallType's zero-based
            // ordinals. For example, "2" becomes 1 and matches whichever constant has ordinal 1.
            int callType = Integer.parseInt(jsonObject.getString("callType"))-1;
            // VOICE and DIRECT share the voice icon. A value that matches no listed constant
            // leaves the icon as it was.
            if(callType == ECVoIPCallManager.CallType.VOICE.ordinal() || callType == ECVoIPCallManager.CallType.DIRECT.ordinal()) {
                callIcon.setImageResource(isSend ? R.drawable.voice_notify_right_icon : R.drawable.voice_notify_left_icon);
            } else if(callType == ECVoIPCallManager.CallType.VIDEO.ordinal()) {
                callIcon.setImageResource(isSend ? R.drawable.video_notify_right_icon : R.drawable.video_notify_left_icon);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" unless both times are positive and the end is after the start. The difference is
     * divided by 1000 with integer division, so partial units are dropped. For example, start 1000
     * and end 66500 pass 65 to DateUtil.formatCallTime.
     */
    private String getDuration(long startTime, long endTime) {
        String durationStr = "";
        if(startTime > 0 && endTime > 0 && endTime > startTime) {
            durationStr = DateUtil.formatCallTime(((endTime - startTime) / 1000));
        }
        return durationStr;
    }
}
