package cn.com.galnevan.EnterpriseHall.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.xmpp.info.ChatMessage2;
import cn.com.galnevan.EnterpriseHall.xmpp.util.TimeUtil;

import java.util.List;

/**
 * The friend and group notices: who, what, when. A friend request row has accept and refuse
 * buttons, which tell Home by broadcast (ACTION_SEND_SUBSCRIBED / ACTION_SEND_UNSUBSCRIBED).
 */
public class NoticeAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(ChatMessage2 message);
    }

    /** Asked for the name and unit of the person a row is about. */
    public interface OnNameLoadListener {
        void onNameLoad(String userId, ViewHolder holder);
    }

    public static class ViewHolder {
        public TextView nameView;
        public TextView companyView;
        public TextView contentView;
        public TextView timeView;
        public Button acceptButton;
        public Button refuseButton;
    }

    private final Context context;
    private List<ChatMessage2> notices;
    private OnItemClickListener itemClickListener;
    private OnNameLoadListener nameLoadListener;

    public NoticeAdapter(Context context, List<ChatMessage2> notices) {
        this.context = context;
        this.notices = notices;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnNameLoadListener(OnNameLoadListener listener) {
        this.nameLoadListener = listener;
    }

    public void setData(List<ChatMessage2> notices) {
        this.notices = notices;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public ChatMessage2 getNotice(int position) {
        return position >= 0 && position < notices.size() ? notices.get(position) : null;
    }

    @Override
    public int getCount() {
        return notices == null ? 0 : notices.size();
    }

    @Override
    public Object getItem(int position) {
        return getNotice(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.eh_notice_row, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.notice_name);
            holder.companyView = (TextView) convertView.findViewById(R.id.notice_company);
            holder.contentView = (TextView) convertView.findViewById(R.id.notice_content);
            holder.timeView = (TextView) convertView.findViewById(R.id.notice_time);
            holder.acceptButton = (Button) convertView.findViewById(R.id.notice_accept);
            holder.refuseButton = (Button) convertView.findViewById(R.id.notice_refuse);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ChatMessage2 notice = notices.get(position);
        String other = notice.getFrom();
        holder.nameView.setText(TextUtils.isEmpty(notice.getGroupName()) ? other : notice.getGroupName());
        holder.companyView.setText("");
        holder.contentView.setText(notice.getMessage());
        holder.timeView.setText(TimeUtil.getChatTime(notice.getTime()));
        boolean request = notice.getType() == ChatMessage2.MessageType.RECEIVED_SUBSCRIBE_USER.ordinal();
        holder.acceptButton.setVisibility(request ? View.VISIBLE : View.GONE);
        holder.refuseButton.setVisibility(request ? View.VISIBLE : View.GONE);
        holder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer("ACTION_SEND_SUBSCRIBED", notice);
            }
        });
        holder.refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer("ACTION_SEND_UNSUBSCRIBED", notice);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(notice);
                }
            }
        });
        if (TextUtils.isEmpty(notice.getGroupId()) && nameLoadListener != null && !TextUtils.isEmpty(other)) {
            nameLoadListener.onNameLoad(other.split("@")[0], holder);
        }
        return convertView;
    }

    private void answer(String action, ChatMessage2 notice) {
        Intent intent = new Intent(action);
        intent.putExtra("user", notice.getFrom());
        intent.putExtra("name", notice.getFrom().split("@")[0]);
        context.sendBroadcast(intent);
        notice.setType(ChatMessage2.MessageType.NONE.ordinal());
        notifyDataSetChanged();
    }
}
