package cn.com.galnevan.EnterpriseHall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.galnevan.EnterpriseHall.model.AppNotice;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.ChatDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app notices last fetched from the server, per app (bundle id).
 */
public class NotificationDao {

    private final ChatDbHelper helper;

    public NotificationDao(Context context) {
        helper = ChatDbHelper.get(context);
    }

    /** Keeps the notice as the app's only one. */
    public void saveNotification(AppNotice notice) {
        deleteByBundleId(notice.getBundleId());
        insert(helper.getWritableDatabase(), notice);
    }

    /** Replaces the notices of each app named in the list. */
    public void saveNotifications(List<AppNotice> notices) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (AppNotice n : notices) {
                db.delete("app_notice", "bundle_id = ?", new String[]{n.getBundleId()});
            }
            for (AppNotice n : notices) {
                insert(db, n);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void insert(SQLiteDatabase db, AppNotice n) {
        ContentValues v = new ContentValues();
        v.put("bundle_id", n.getBundleId());
        v.put("notice_id", n.getNoticeId());
        v.put("title", n.getTitle());
        v.put("content", n.getContent());
        v.put("open_url", n.getOpenUrl());
        v.put("request_params", n.getRequestParams());
        v.put("time", n.getTime());
        db.insert("app_notice", null, v);
    }

    public void deleteByBundleId(String bundleId) {
        helper.getWritableDatabase().delete("app_notice", "bundle_id = ?", new String[]{bundleId});
    }

    public List<AppNotice> getNotifications() {
        List<AppNotice> list = new ArrayList<AppNotice>();
        Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT bundle_id, notice_id, title, content, open_url, request_params, time FROM app_notice"
                        + " ORDER BY time DESC", null);
        while (c.moveToNext()) {
            AppNotice n = new AppNotice();
            n.setBundleId(c.getString(0));
            n.setNoticeId(c.getString(1));
            n.setTitle(c.getString(2));
            n.setContent(c.getString(3));
            n.setOpenUrl(c.getString(4));
            n.setRequestParams(c.getString(5));
            n.setTime(c.getString(6));
            list.add(n);
        }
        c.close();
        return list;
    }
}
