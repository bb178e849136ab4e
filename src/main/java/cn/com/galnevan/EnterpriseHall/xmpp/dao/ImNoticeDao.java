package cn.com.galnevan.EnterpriseHall.xmpp.dao;

import android.content.Context;

import cn.com.galnevan.EnterpriseHall.xmpp.group.MessageDao2;
import cn.com.galnevan.EnterpriseHall.xmpp.info.ChatMessage2;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ImNotice;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages list's view of the friend and group notices: one row with the newest notice and the
 * unread count, or none when there are no notices.
 */
public class ImNoticeDao {

    private final MessageDao2 notices;

    public ImNoticeDao(Context context) {
        notices = new MessageDao2(context);
    }

    public List<ImNotice> getImNotices() {
        List<ImNotice> list = new ArrayList<ImNotice>();
        List<ChatMessage2> all = notices.queryAll();
        if (!all.isEmpty()) {
            ChatMessage2 newest = all.get(0);
            ImNotice notice = new ImNotice();
            notice.setContent(newest.getMessage());
            notice.setTime(newest.getTime());
            notice.setUnreadCount(notices.getUnreadCount());
            list.add(notice);
        }
        return list;
    }

    public void clearImNotices() {
        notices.deleteAll();
    }
}
