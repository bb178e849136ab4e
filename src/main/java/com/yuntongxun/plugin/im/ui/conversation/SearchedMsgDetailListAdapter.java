/*
 * Lists individual ECMessage search hits for a single contact or group, one row per message,
 * reusing the conversation_item layout. The activity sets the contact id in the constructor and
 * the message list through setDatas, and both are read by getView. Each row shows the message's
 * text and either a group icon with the cached group name or the contact's avatar. The
 * RXConversation helpers mirror those of the conversation-level search adapter.
 */
package com.yuntongxun.plugin.im.ui.conversation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.plugin.common.common.utils.DateUtil;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.emoji.CCPTextView;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXConversation;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.ui.group.GroupNoticeHelper;

import java.util.List;

public class SearchedMsgDetailListAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Despite its name, this holds the messages themselves; positions index straight into it, and
     * the list is kept as given rather than copied.
     */
    List<ECMessage> senderList;
    /**
     * This contact id is used for every non-group row's avatar, whatever the message's own
     * recipient is.
     */
    String mobileNumber;

    public SearchedMsgDetailListAdapter(Context context,String sender) {
        this.mobileNumber = sender ;
        this.mContext = context;
    }

    public void setDatas(List<ECMessage> datas) {
        this.senderList = datas;
    }

    @Override
    public int getCount() {
        return senderList == null ? 0 : senderList.size();
    }

    @Override
    public ECMessage getItem(int position) {
        // Out-of-range positions, or any position before setDatas is called, give null, and
        // getView then leaves the row unfilled.
        if(position < 0 || senderList == null || senderList.size() <= position){
            return null ;
        }
        return senderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view without a ViewHolder tag is inflated again, so the cast in the else
        // branch is always safe to make.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(mContext, R.layout.conversation_item, null);
            holder = new ViewHolder();
            holder.user_avatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
            holder.prospect_iv = (ImageView) convertView.findViewById(R.id.avatar_prospect_iv);
            holder.nickname_tv = (TextView) convertView.findViewById(R.id.nickname_tv);
            holder.tipcnt_tv = (TextView) convertView.findViewById(R.id.tipcnt_tv);
            holder.update_time_tv = (TextView) convertView.findViewById(R.id.update_time_tv);
            holder.last_msg_tv = (CCPTextView) convertView.findViewById(R.id.last_msg_tv);
            holder.image_input_text = (ImageView) convertView.findViewById(R.id.image_input_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset on every bind because recycled rows may have left this icon showing.
        holder.image_input_text.setVisibility(View.GONE);
        ECMessage msg = getItem(position);
        if (msg != null) {
            try{
                // Only text bodies can be shown; any other body type fails this cast, is logged by
                // the catch, and the rest of the row is still filled.
                ECTextMessageBody msgBody = (ECTextMessageBody)msg.getBody() ;
                holder.last_msg_tv.setText(msgBody.getMessage());
            }catch (Exception e){
                e.printStackTrace();
            }


            String sender = msg.getTo();
            // Cleared first so a recycled row does not keep a previous name; only a cached group
            // name replaces it, and non-group rows stay blank.
            holder.nickname_tv.setText("");
            // The message's recipient decides the row kind: an id starting with "g" in any case
            // gets the group icon and a name lookup in the local group table.
            if (sender.toLowerCase().startsWith("g")) {
                holder.user_avatar.setImageResource(R.drawable.group_head);

                ECGroup group = DBECGroupTools.getInstance().getECGroup(sender);
                if (group != null) {
                    holder.nickname_tv.setText(group.getName());
                }
            } else {
                // The avatar always comes from the adapter's contact id, so every non-group row
                // shows the same avatar.
                IMPluginHelper.initAvatarBindCallBack(mContext,holder.user_avatar,this.mobileNumber);
            }
        }
        return convertView;
    }

    /**
     * SENDING shows a status string in place of a time, a non-positive time gives empty text, and
     * other times use DateUtil format mode 3, trimmed.
     */
    protected final CharSequence getConversationTime(RXConversation conv) {
        if(conv.getSendStatus() == ECMessage.MessageStatus.SENDING.ordinal()){
            return mContext.getString(R.string.conv_msg_sending);
        }
        if (conv.getDateTime() <= 0) {
            return "";
        }
        return DateUtil.getDateString(conv.getDateTime(), 3).trim();
    }

    /**
     * A null conversation gives empty text. The session id "10089" is routed through
     * GroupNoticeHelper, the four media types map to fixed labels, and anything else returns the
     * stored content.
     */
    protected final CharSequence getConversationSnippet(RXConversation conv) {
        if(conv == null){
            return "";
        }
        if("10089".equals(conv.getSessionId())){
            return GroupNoticeHelper.getNoticeContent(conv.getContent());
        }
        if(conv.getMsgType() == ECMessage.Type.VOICE.ordinal()){
            return mContext.getString(R.string.app_voice);
        }
        if(conv.getMsgType() == ECMessage.Type.FILE.ordinal()){
            return mContext.getString(R.string.app_file);
        }
        if(conv.getMsgType() == ECMessage.Type.IMAGE.ordinal()){
            return mContext.getString(R.string.app_pic);
        }
        if(conv.getMsgType() == ECMessage.Type.VIDEO.ordinal()){
            return mContext.getString(R.string.app_video);
        }
        return conv.getContent();
    }

    /**
     * Compares the status with enum ordinals and returns an icon only for FAILED or SENDING, and
     * null otherwise.
     */
    public static Drawable getChattingSnippentCompoundDrawables(Context context ,RXConversation conv){
        if(conv.getSendStatus() == ECMessage.MessageStatus.FAILED.ordinal()){
            return DemoUtils.getDrawables(context, R.drawable.msg_state_failed);
        }else if(conv.getSendStatus() == ECMessage.MessageStatus.SENDING.ordinal()){
            return DemoUtils.getDrawables(context, R.drawable.msg_state_sending);
        }
        return null;
    }

    /**
     * Holds the row's child views on its tag so getView skips the findViewById lookups on recycled
     * rows.
     */
    static class ViewHolder {
        ImageView user_avatar;
        ImageView prospect_iv;
        TextView nickname_tv;
        TextView tipcnt_tv;
        TextView update_time_tv;
        CCPTextView last_msg_tv;
        ImageView image_input_text;
    }
}
