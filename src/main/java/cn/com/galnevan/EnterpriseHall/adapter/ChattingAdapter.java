package cn.com.galnevan.EnterpriseHall.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.db.UserDao;
import cn.com.galnevan.EnterpriseHall.fragment.ChattingFragment;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ChatMessage;
import cn.com.galnevan.EnterpriseHall.xmpp.util.TimeUtil;
import cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.emoji.EmojiconTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The messages of a chat: received ones on the left with the sender's name badge, sent ones on the
 * right with their delivery state. A failed message offers a resend; a voice message plays on tap.
 */
public class ChattingAdapter extends BaseAdapter {

    private static final long TIME_GAP = 5 * 60 * 1000L;

    private final ChattingFragment fragment;
    private final UserDao userDao;
    private final String username;
    private final List<ChatMessage> messages = new ArrayList<ChatMessage>();
    /** The ids of the messages shown. */
    public final Set<String> packetIds = new HashSet<String>();
    private MediaPlayer player;

    public ChattingAdapter(ChattingFragment fragment, ListView listView, List<ChatMessage> messages,
                           UserDao userDao, String username) {
        this.fragment = fragment;
        this.userDao = userDao;
        this.username = username;
        addMessages(messages);
    }

    public void addMessages(List<ChatMessage> list) {
        for (ChatMessage m : list) {
            messages.add(m);
            packetIds.add(m.getPacketId());
        }
        notifyDataSetChanged();
    }

    public void clearMessages() {
        messages.clear();
        packetIds.clear();
    }

    public ChatMessage getMessage(int position) {
        return position >= 0 && position < messages.size() ? messages.get(position) : null;
    }

    public void removeMessage(int position) {
        ChatMessage m = getMessage(position);
        if (m != null) {
            messages.remove(position);
            packetIds.remove(m.getPacketId());
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private String stateText(ChatMessage m) {
        if (m.getState() == ChatMessage.DeliveryState.DS_SENDING.ordinal()) {
            return fragment.getString(R.string.chatting_state_sending);
        } else if (m.getState() == ChatMessage.DeliveryState.DS_FAILED.ordinal()) {
            return fragment.getString(R.string.chatting_state_failed);
        } else if (m.getState() == ChatMessage.DeliveryState.DS_READ.ordinal()) {
            return fragment.getString(R.string.chatting_state_read);
        }
        return "";
    }

    private String bodyText(ChatMessage m) {
        int type = m.getType();
        if (type == ChatMessage.MessageType.VOICE.ordinal()) {
            return fragment.getString(R.string.app_voice) + " " + m.getVoiceTime() + "\"";
        } else if (type == ChatMessage.MessageType.FILE.ordinal() || type == ChatMessage.MessageType.VIDEO.ordinal()) {
            String size = m.getFileSize() == null ? "" : " (" + m.getFileSize() + ")";
            String kind = fragment.getString(type == ChatMessage.MessageType.FILE.ordinal() ? R.string.app_file : R.string.app_video);
            return kind + " " + m.getContent() + size;
        }
        return m.getContent();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.eh_chatting_row, parent, false);
        }
        final ChatMessage m = messages.get(position);
        boolean in = m.getDirection() == ChatMessage.Direction.IN.ordinal();
        TextView timeView = (TextView) convertView.findViewById(R.id.chatting_time_tv);
        ChatMessage prev = getMessage(position - 1);
        boolean showTime = prev == null || m.getTime() - prev.getTime() > TIME_GAP;
        timeView.setVisibility(showTime ? View.VISIBLE : View.GONE);
        timeView.setText(TimeUtil.getChatTime(m.getTime()));

        LinearLayout row = (LinearLayout) convertView.findViewById(R.id.chatting_content_area);
        row.setGravity(in ? Gravity.LEFT : Gravity.RIGHT);
        TextView avatar = (TextView) convertView.findViewById(R.id.chatting_avatar);
        String sender = in ? (m.getFromWho() != null ? m.getFromWho() : username) : null;
        if (in && userDao != null && sender != null) {
            sender = userDao.getNameById(sender);
        }
        avatar.setVisibility(in ? View.VISIBLE : View.GONE);
        RowViews.setNameBadge(avatar, sender);

        EmojiconTextView body = (EmojiconTextView) convertView.findViewById(R.id.chatting_body);
        ImageView image = (ImageView) convertView.findViewById(R.id.chatting_image);
        if (m.getType() == ChatMessage.MessageType.PICTURE.ordinal() && m.getFilePath() != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            Bitmap bitmap = BitmapFactory.decodeFile(m.getFilePath(), options);
            image.setImageBitmap(bitmap);
            image.setVisibility(View.VISIBLE);
            body.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.GONE);
            body.setVisibility(View.VISIBLE);
            body.setText(bodyText(m));
        }
        body.setOnClickListener(m.getType() == ChatMessage.MessageType.VOICE.ordinal() ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(m.getFilePath());
            }
        } : null);

        TextView state = (TextView) convertView.findViewById(R.id.chatting_state);
        state.setVisibility(in ? View.GONE : View.VISIBLE);
        state.setText(stateText(m));
        View retry = convertView.findViewById(R.id.btn_retry);
        boolean failed = !in && m.getState() == ChatMessage.DeliveryState.DS_FAILED.ordinal();
        retry.setVisibility(failed ? View.VISIBLE : View.GONE);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.showResendDialog(m, position);
            }
        });
        return convertView;
    }

    private void play(String path) {
        onPause();
        if (path == null) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
            onPause();
        }
    }

    /** Stops a voice message that is playing. */
    public void onPause() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
    }

    public void onDestroy() {
        onPause();
        clearMessages();
    }
}
