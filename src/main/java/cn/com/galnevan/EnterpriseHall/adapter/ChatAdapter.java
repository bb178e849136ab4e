package cn.com.galnevan.EnterpriseHall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.GroupDao;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ChatMessage;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ChatSession;
import cn.com.galnevan.EnterpriseHall.xmpp.model.GroupInfo;
import cn.com.galnevan.EnterpriseHall.xmpp.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat sessions of the messages list: partner or group name, the last message and the unread
 * count. Names of people are asked from the OnSenderNameListener.
 */
public class ChatAdapter extends BaseAdapter {

    /** Fills in a sender's name: in a row's title (message null) or in its last-message text. */
    public interface OnSenderNameListener {
        void loadSenderName(String sender, ViewHolder holder, ChatMessage message, ChatAdapter adapter);
    }

    public static class ViewHolder {
        public TextView avatarView;
        public TextView nameText;
        public TextView contentText;
        public TextView timeText;
        public TextView countText;
    }

    private final Context context;
    private final GroupDao groupDao;
    private List<ChatSession> sessions;
    private OnSenderNameListener senderNameListener;

    public ChatAdapter(Context context, ListView listView, List<ChatSession> sessions) {
        this.context = context;
        this.groupDao = new GroupDao(context);
        this.sessions = sessions == null ? new ArrayList<ChatSession>() : sessions;
    }

    public void setSenderNameListener(OnSenderNameListener listener) {
        this.senderNameListener = listener;
    }

    public void setData(List<ChatSession> sessions) {
        this.sessions = sessions;
        notifyDataSetChanged();
    }

    public ChatSession getSession(int position) {
        return position >= 0 && position < sessions.size() ? sessions.get(position) : null;
    }

    /** A message as the list shows it: pictures, voice, video and files by their kind. */
    public String getPreview(ChatMessage message) {
        if (message == null) {
            return "";
        }
        int type = message.getType();
        if (type == ChatMessage.MessageType.PICTURE.ordinal()) {
            return context.getString(R.string.app_pic);
        } else if (type == ChatMessage.MessageType.VOICE.ordinal()) {
            return context.getString(R.string.app_voice);
        } else if (type == ChatMessage.MessageType.VIDEO.ordinal()) {
            return context.getString(R.string.app_video);
        } else if (type == ChatMessage.MessageType.FILE.ordinal()) {
            return context.getString(R.string.app_file);
        }
        return message.getContent();
    }

    /** "name: preview" for a group message from someone else. */
    public String getSenderText(ChatMessage message, String senderName) {
        if (senderName == null || senderName.isEmpty()) {
            return getPreview(message);
        }
        return senderName + ": " + getPreview(message);
    }

    public void setAvatar(TextView avatarView, String name) {
        RowViews.setNameBadge(avatarView, name);
    }

    @Override
    public int getCount() {
        return sessions.size();
    }

    @Override
    public Object getItem(int position) {
        return getSession(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowViews row = RowViews.of(context, convertView, parent);
        ViewHolder holder = new ViewHolder();
        holder.avatarView = row.avatar;
        holder.nameText = row.name;
        holder.contentText = row.content;
        holder.timeText = row.time;
        holder.countText = row.badge;
        row.check.setVisibility(View.GONE);

        ChatSession session = sessions.get(position);
        ChatMessage last = session.getLastMessage();
        holder.timeText.setText(TimeUtil.getChatTime(session.getLastTime()));
        RowViews.setCount(holder.countText, session.getUnreadCount());
        holder.contentText.setText(getPreview(last));
        if (session.isGroup()) {
            GroupInfo group = groupDao.getGroup(session.getSessionId());
            String name = group != null ? group.getName() : session.getSessionId().split("@")[0];
            holder.nameText.setText(name);
            setAvatar(holder.avatarView, name);
            if (last != null && last.getDirection() == ChatMessage.Direction.IN.ordinal()
                    && senderNameListener != null) {
                senderNameListener.loadSenderName(last.getFromWho(), holder, last, this);
            }
        } else {
            String id = session.getSessionId().split("@")[0];
            holder.nameText.setText(id);
            setAvatar(holder.avatarView, id);
            if (senderNameListener != null) {
                senderNameListener.loadSenderName(session.getSessionId(), holder, null, this);
            }
        }
        return row.root;
    }
}
