/*
 * Adapts a search result, a map from a sender or group id to the messages found for it, into one
 * list row per key. setDatas stores the map and copies its keys into senderList, and every other
 * lookup turns a row position into a key through that list. getView reuses or builds a
 * conversation_item row and fills it with the match count, the id or cached group name, and an
 * avatar. The remaining helpers turn an RXConversation into time text, snippet text or a
 * send-status icon.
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
import com.yuntongxun.plugin.common.common.utils.DateUtil;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.emoji.CCPTextView;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXConversation;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.ui.group.GroupNoticeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchedConsListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Each key becomes one row, and its value is the list of messages that matched for that key.
     */
    private Map<String, List<ECMessage>> mData;
    int padding ;
    /**
     * Holds mData's keys in the map's own iteration order, so a row's position maps to a key by
     * index; only setDatas rebuilds it.
     */
    List<String> senderList = new ArrayList<>();

    public SearchedConsListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * A null map leaves senderList untouched, but getCount then returns 0, so no stale key is ever
     * asked for.
     */
    public void setDatas(Map<String, List<ECMessage>> datas) {
        this.mData = datas;
        if(this.mData != null){
            senderList.clear();
            senderList.addAll(mData.keySet());
        }
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public List<ECMessage> getItem(int position) {
        // Positions outside 0..size-1, or any position before data is set, give null rather than
        // throwing; getView relies on this to skip filling the row.
        if(position < 0 || null == mData  || mData.size() <= position){
            return null ;
        }
        return mData == null ? null:mData.get(this.senderList.get(position));
    }

    /**
     * Returns the row's key, which is a raw sender or group id, and returns null for an
     * out-of-range position by catching the list's index exception.
     */
    public String getMobleNumber(int position){
        try {
            return this.senderList.get(position) ;
        }catch (Exception e){
            return null ;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view without a ViewHolder tag is treated like a missing one and inflated
        // again, so the cast in the else branch always finds a holder.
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

        // Recycled rows may have shown this icon before, so it is hidden on every bind.
        holder.image_input_text.setVisibility(View.GONE);
        List<ECMessage> msgList = getItem(position);
        if (msgList != null) {
            // Shows the number of matched messages for this key followed by a fixed label, e.g. 3
            // matches give "3条相关的聊天记录".
            holder.last_msg_tv.setText(msgList.size() + "条相关的聊天记录");
            String sender = senderList.get(position);
            holder.nickname_tv.setText(sender);
            // An id starting with "g" in any case is handled as a group: the fixed group icon is
            // shown, and the raw id stays as the title unless the group is cached locally.
            if (sender.toLowerCase(Locale.getDefault()).startsWith("g")) {
                holder.user_avatar.setImageResource(R.drawable.group_head);

                ECGroup group = DBECGroupTools.getInstance().getECGroup(sender);
                if (group != null) {
                    holder.nickname_tv.setText(group.getName());
                }
            } else {
                // Any other id is passed to the plugin helper, which binds that user's avatar to
                // the ImageView.
                IMPluginHelper.initAvatarBindCallBack(mContext,holder.user_avatar,this.senderList.get(position));
            }
        }
        return convertView;
    }

    /**
     * A SENDING status takes priority over the time; a time of zero or less gives empty text, and
     * any other time goes through DateUtil format mode 3 with surrounding whitespace trimmed.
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

    protected final CharSequence getConversationSnippet(RXConversation conv) {
        if(conv == null){
            return "";
        }
        // The session id "10089" gets its snippet from GroupNoticeHelper, and voice, file, image
        // and video messages get a fixed label. Every other type shows the raw content.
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
     * Status values are compared with enum ordinals. Only FAILED and SENDING get an icon, and
     * every other status returns null, meaning no drawable.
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
     * Caches the row's child views on the row's tag so recycled rows skip the findViewById
     * lookups.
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
