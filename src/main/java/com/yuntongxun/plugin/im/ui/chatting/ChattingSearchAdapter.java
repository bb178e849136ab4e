/*
 * Lists the messages of one conversation, identified by mSid, that match a keyword, backed by a
 * database cursor. query stores the keyword and reloads only when it is non-empty. The reload runs
 * a new database query, reports the result count to the listener and refreshes the list. Each row
 * shows the sender's avatar and nickname, the message text and its time.
 */
package com.yuntongxun.plugin.im.ui.chatting;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.utils.RongXinTimeUtils;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.ui.CCPListAdapter;

public class ChattingSearchAdapter extends CCPListAdapter<RXMessage> {

    private OnSearchResultListener mOnSearchResultListener;
    /**
     * Last keyword passed to query; every reload searches with this value, not with the argument
     * notifyChange receives.
     */
    String mKeywords;
    long mSid;

    public ChattingSearchAdapter(Context context, long sid) {
        super(context, new RXMessage());
        this.mSid = sid;
    }

    public void query(String keywords) {
        mKeywords = keywords;
        if(!BackwardSupportUtil.isNullOrNil(mKeywords)) {
            closeCursor();
            initCursor();
        }
    }


    @Override
    protected void notifyChange(String keyword, boolean force) {
        // The keyword and force arguments are ignored; the cursor is rebuilt from mKeywords and
        // mSid on every call.
        setCursor(DBECMessageTools.getInstance().queryTextMessage(mKeywords, mSid));
        // The count is reported only for a non-empty keyword, so the empty-keyword reload from
        // initCursor never reaches the listener.
        if(mOnSearchResultListener != null && !BackwardSupportUtil.isNullOrNil(mKeywords)) {
            mOnSearchResultListener.onResult(getCount());
        }
        super.notifyDataSetChanged();
    }

    @Override
    protected void initCursor() {
        // Closes any old cursor before notifyChange opens a new one, so only one cursor is held at
        // a time.
        closeCursor();
        notifyChange("", false);
    }



    @Override
    protected RXMessage getItem(RXMessage RXMessage, Cursor cursor) {
        // Builds a new message from the cursor's current row on each call; rows are not cached.
        RXMessage msg = new RXMessage();
        msg.setCursor(cursor);
        return msg;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row keeps its ViewHolder in its tag, so the inflate and findViewById lookups
        // run only for new rows.
        if(convertView != null && convertView.getTag() != null)
            holder = (ViewHolder) convertView.getTag();
        else  {
            convertView = View.inflate(mContext, R.layout.ytx_chatting_search_list_item, null);
            holder = new ViewHolder();
            holder.mAvatar = (ImageView) convertView.findViewById(R.id.ytx_avatar);
            holder.mNickName = (TextView) convertView.findViewById(R.id.ytx_name);
            holder.mContent = (TextView) convertView.findViewById(R.id.ytx_tips);
            holder.mTimeView = (TextView) convertView.findViewById(R.id.ytx_time);
            convertView.setTag(holder);
        }

        RXMessage msg = getItem(position);
        IMPluginHelper.initAvatarBindCallBack(mContext, holder.mAvatar, msg.getForm());
        holder.mNickName.setText(IMPluginHelper.initNickName(RongXinApplicationContext.getContext(), msg.getForm()));
        // The cast assumes each matched row holds a text body.
        holder.mContent.setText(((ECTextMessageBody) msg.getBody()).getMessage());
        holder.mTimeView.setText(RongXinTimeUtils.getChattingItemTime(mContext, msg.getMsgTime(), false));
        return convertView;
    }

    public void setOnSearchResultListener(OnSearchResultListener onSearchResultListener) {
        this.mOnSearchResultListener = onSearchResultListener;
    }



    public static class ViewHolder {
        public ImageView mAvatar;
        public TextView mNickName;
        public TextView mContent;
        public TextView mTimeView;
    }

    public interface OnSearchResultListener {
        void onResult(int results);
    }
}
