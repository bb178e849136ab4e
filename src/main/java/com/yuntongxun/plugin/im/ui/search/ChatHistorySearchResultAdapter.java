/*
 * Backs the result list with a database cursor of text messages in one conversation that match a
 * keyword. notifyDataChanged closes the previous cursor, runs a new query, refreshes the list and
 * reports through CallBack.onSearchEnd whether anything matched. Position 0 is a header row naming
 * the conversation. Every later position p maps to cursor row p-1, which is read into a new
 * RXMessage, and the first occurrence of the keyword in its text is coloured. The adapter owns the
 * cursor: it is closed on the next query or in onDestroy, and onDestroy also drops the context.
 */
package com.yuntongxun.plugin.im.ui.search;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.utils.RongXinTimeUtils;
import com.yuntongxun.plugin.emoji.EmojiconTextView;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXConversation;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroup;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessageDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXConversationTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.common.base.RongXinPortraitureUtils;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;

/**
 * 搜索到的消息结果适配器
 */
public class ChatHistorySearchResultAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Null before the first query and whenever the keyword is null or empty.
     */
    private Cursor mCursor;
    private CallBack callBack;
    private String keyword;
    private String sessionId;

    public ChatHistorySearchResultAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType returns 0 only for position 0, so only the header uses the title layout.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.ytx_layout_chat_history_result_list_title, parent, false);
            return new ChatHistoryResultTitleViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.ytx_layout_chat_history_result_item, parent, false);
            return new ChatHistoryResultViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            ChatHistoryResultTitleViewHolder textView = (ChatHistoryResultTitleViewHolder) holder;
            // Compared after lowercasing, so ids starting with "g" or "G" get the group header and
            // the session portrait.
            if (sessionId.toLowerCase().startsWith("g")) {
                //群组 显示聊天群 显示会话ID
                RXGroup group = DBECGroupTools.getInstance().getECGroup(sessionId);
                textView.searchTitleTv.setText(context.getString(R.string.ytx_related_message_session,
                        group == null ? sessionId : group.getName()));
                RongXinPortraitureUtils.initRongxinPortraiture(context, textView.avatar, sessionId);
            } else if ("~ytxfa".equals(sessionId)) {
                textView.searchTitleTv.setText(context.getString(R.string.ytx_related_message_session,
                        context.getString(R.string.transfer_file_name)));
                textView.avatar.setImageResource(R.drawable.transfer_file_icon);
            } else {
                textView.searchTitleTv.setText(context.getString(R.string.ytx_related_message_session,
                        IMPluginHelper.initNickName(context, sessionId)));
                IMPluginHelper.initAvatarBindCallBack(context, textView.avatar, sessionId);
            }
            return;
        }
        // Shifts by one for the header: position 1 reads cursor row 0.
        final RXMessage message = getItem(position - 1);
        ChatHistoryResultViewHolder holder1 = (ChatHistoryResultViewHolder) holder;
        if (message != null) {
            // The avatar and nickname both come from the sender value that getItem stored with
            // setFrom.
            IMPluginHelper.initAvatarBindCallBack(context, holder1.avatar, message.getForm());
            holder1.nameTV.setText(IMPluginHelper.initNickName(context, message.getForm()));
            holder1.descriptionTv.setText(setHighLight(message.getText()));
            holder1.timeTv.setText(RongXinTimeUtils.getChattingItemTime(context, message.getMsgTime(), true));
            // The listener is set again on every bind, so a recycled row opens the message it
            // currently shows.
            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.onChatHistory(message);
                    }
                }
            });
        }
    }


    /**
     * Builds a new RXMessage from column values looked up by name; it returns null when
     * moveToPosition fails, for example when the row is out of range.
     */
    private RXMessage getItem(int position) {
        if (mCursor.moveToPosition(position)) {
            RXMessage message = new RXMessage();
            message.setId(mCursor.getLong(mCursor.getColumnIndex(RXMessageDao.Properties.Id.columnName)));
            message.setMsgId(mCursor.getString(mCursor.getColumnIndex(RXMessageDao.Properties.MsgId.columnName)));
            message.setMsgType(mCursor.getInt(mCursor.getColumnIndex(RXMessageDao.Properties.MsgType.columnName)));
            message.setSid(mCursor.getInt(mCursor.getColumnIndex(RXMessageDao.Properties.Sid.columnName)));
            message.setFrom(mCursor.getString(mCursor.getColumnIndex(RXMessageDao.Properties.Sender.columnName)));
            message.setTo(mCursor.getString(mCursor.getColumnIndex(RXMessageDao.Properties.Receiver.columnName)));
            message.setText(mCursor.getString(mCursor.getColumnIndex(RXMessageDao.Properties.Text.columnName)));
            message.setCreatedTime(mCursor.getLong(mCursor.getColumnIndex(RXMessageDao.Properties.CreatedTime.columnName)));
            // The time shown in the row is the server time, not the created time.
            message.setMsgTime(mCursor.getLong(mCursor.getColumnIndex(RXMessageDao.Properties.ServerTime.columnName)));
            return message;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header. For example, 3 matches give 4 rows, while no cursor or an
        // empty cursor gives 0, so the header is hidden too.
        return (mCursor == null || mCursor.getCount() <= 0) ? 0 : (mCursor.getCount() + 1);
    }

    public void notifyDataChanged(String sessionId, String keyword) {
        // The old cursor is closed before it is replaced, so repeated searches leave only one
        // cursor open.
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }

        this.keyword = keyword;
        this.sessionId = sessionId;

        // With a null or empty keyword no query runs, the count stays 0 and onSearchEnd receives
        // true.
        if (!BackwardSupportUtil.isNullOrNil(keyword)) {
            RXConversation conversation = DBRXConversationTools.getInstance().queryConversionBySessionId(sessionId);
            // The query is limited to the conversation whose row is looked up from sessionId,
            // using that row's id.
            mCursor = DBECMessageTools.getInstance().queryTextMessage(keyword, conversation.getId());
        }

        // The list is refreshed before the callback, so the caller sees the new row count when it
        // switches views.
        ChatHistorySearchResultAdapter.super.notifyDataSetChanged();
        if (callBack != null) {
            callBack.onSearchEnd(((mCursor == null || mCursor.getCount() <= 0)));
        }
    }

    private SpannableStringBuilder setHighLight(String sourceStr) {
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(sourceStr);
        // 判断一下关键字是否为null
        if (keyword == null) {
            return style;
        }
        // 如果字符串中没有关键字
        if (!sourceStr.contains(keyword)) {
            return style;
        }
        // 字符串中第一个关键字的位置
        int start = sourceStr.indexOf(keyword);

        // 字符串中第一个关键字的结束位置
        int end = start + keyword.length();

        // 关键字颜色
        int keyWordColor = context.getResources().getColor(R.color.ytx_color);

        // 定义高亮的颜色Span
        ForegroundColorSpan span = new ForegroundColorSpan(keyWordColor);
        style.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return style;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Called from the activity's onDestroy; it releases the cursor and the context reference.
     */
    public void onDestroy() {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        this.context = null;
    }

    /**
     * Type 0 is the header at position 0, and type 1 is every message row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    public class ChatHistoryResultViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView nameTV;
        public TextView descriptionTv;
        private TextView timeTv;
        public View itemView;

        public ChatHistoryResultViewHolder(View view) {
            super(view);
            this.itemView = view;
            avatar = (ImageView) this.itemView.findViewById(R.id.avatar);
            nameTV = (TextView) this.itemView.findViewById(R.id.name_tv);
            timeTv = (TextView) this.itemView.findViewById(R.id.time_tv);
            descriptionTv = (TextView) this.itemView.findViewById(R.id.description_tv);
        }
    }

    public class ChatHistoryResultTitleViewHolder extends RecyclerView.ViewHolder {
        private EmojiconTextView searchTitleTv;
        private ImageView avatar;
        public View itemView;

        public ChatHistoryResultTitleViewHolder(View view) {
            super(view);
            this.itemView = view;
            avatar = (ImageView) this.itemView.findViewById(R.id.avatar);
            searchTitleTv = (EmojiconTextView) this.itemView.findViewById(R.id.search_result_title_tv);
        }
    }

    /**
     * onChatHistory fires on a row tap with the message built from the cursor; onSearchEnd fires
     * after every notifyDataChanged, with true when no rows matched.
     */
    public interface CallBack {
        public void onChatHistory(RXMessage rxImMessage);
        public void onSearchEnd(boolean emptyResult);
    }
}
