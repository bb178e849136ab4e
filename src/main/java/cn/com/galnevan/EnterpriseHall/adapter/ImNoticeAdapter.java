package cn.com.galnevan.EnterpriseHall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ImNotice;
import cn.com.galnevan.EnterpriseHall.xmpp.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend and group notices row of the messages list.
 */
public class ImNoticeAdapter extends BaseAdapter {

    private final Context context;
    private List<ImNotice> notices;

    public ImNoticeAdapter(Context context, List<ImNotice> notices) {
        this.context = context;
        this.notices = notices == null ? new ArrayList<ImNotice>() : notices;
    }

    public void setData(List<ImNotice> notices) {
        this.notices = notices;
        notifyDataSetChanged();
    }

    public ImNotice getNotice(int position) {
        return position >= 0 && position < notices.size() ? notices.get(position) : null;
    }

    @Override
    public int getCount() {
        return notices.size();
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
        RowViews row = RowViews.of(context, convertView, parent);
        ImNotice notice = notices.get(position);
        String title = context.getString(R.string.notice_title);
        RowViews.setNameBadge(row.avatar, title);
        row.name.setText(title);
        row.content.setText(notice.getContent());
        row.time.setText(TimeUtil.getChatTime(notice.getTime()));
        RowViews.setCount(row.badge, notice.getUnreadCount());
        row.check.setVisibility(View.GONE);
        return row.root;
    }
}
