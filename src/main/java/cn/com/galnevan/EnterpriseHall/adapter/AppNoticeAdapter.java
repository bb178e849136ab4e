package cn.com.galnevan.EnterpriseHall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.galnevan.EnterpriseHall.db.NotificationDao;
import cn.com.galnevan.EnterpriseHall.model.AppNotice;

import java.util.List;

/**
 * The app notices of the messages list, as stored by NotificationDao.
 */
public class AppNoticeAdapter extends BaseAdapter {

    private final Context context;
    private final NotificationDao notificationDao;
    private List<AppNotice> notices;

    public AppNoticeAdapter(Context context, List<AppNotice> notices) {
        this.context = context;
        this.notificationDao = new NotificationDao(context);
        this.notices = notices;
        refresh();
    }

    /** Reloads the notices from the store. */
    public void refresh() {
        notices.clear();
        notices.addAll(notificationDao.getNotifications());
        notifyDataSetChanged();
    }

    public AppNotice getNotice(int position) {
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
        AppNotice notice = notices.get(position);
        RowViews.setNameBadge(row.avatar, notice.getTitle());
        row.name.setText(notice.getTitle());
        row.content.setText(notice.getContent());
        row.time.setText(notice.getTime());
        row.badge.setVisibility(View.GONE);
        row.check.setVisibility(View.GONE);
        return row.root;
    }
}
