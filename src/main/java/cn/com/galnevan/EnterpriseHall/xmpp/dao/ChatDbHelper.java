package cn.com.galnevan.EnterpriseHall.xmpp.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The chat database: messages, sessions, roster, groups, notices, app notices and the
 * organisation cache. All DAOs of the chat and contacts screens share it.
 */
public class ChatDbHelper extends SQLiteOpenHelper {

    private static ChatDbHelper instance;
    private static Context owner;

    /** The helper of the running application (a new one when the application is another). */
    public static synchronized ChatDbHelper get(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || owner != app) {
            instance = new ChatDbHelper(app);
            owner = app;
        }
        return instance;
    }

    private ChatDbHelper(Context context) {
        super(context, "eh_chat.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE message (packet_id TEXT, session_id TEXT, resource TEXT, from_who TEXT,"
                + " content TEXT, type INTEGER, direction INTEGER, state INTEGER, time INTEGER, receipt TEXT,"
                + " file_path TEXT, file_size TEXT, voice_time INTEGER)");
        db.execSQL("CREATE TABLE session (session_id TEXT PRIMARY KEY, unread INTEGER, last_time INTEGER)");
        db.execSQL("CREATE TABLE friend (jid TEXT PRIMARY KEY, name TEXT, presence INTEGER, focus INTEGER)");
        db.execSQL("CREATE TABLE grp (jid TEXT PRIMARY KEY, name TEXT, title TEXT, description TEXT, owners TEXT,"
                + " managers TEXT, members TEXT, guests TEXT, notify INTEGER, blocked INTEGER)");
        db.execSQL("CREATE TABLE notice (_id INTEGER PRIMARY KEY AUTOINCREMENT, from_user TEXT, to_user TEXT,"
                + " group_id TEXT, group_name TEXT, message TEXT, type INTEGER, read_state INTEGER, time INTEGER)");
        db.execSQL("CREATE TABLE app_notice (bundle_id TEXT, notice_id TEXT, title TEXT, content TEXT, open_url TEXT,"
                + " request_params TEXT, time TEXT)");
        db.execSQL("CREATE TABLE org (id TEXT PRIMARY KEY, parent_id TEXT, name TEXT, node_type INTEGER,"
                + " im_login_id TEXT, icon_id TEXT, status INTEGER, focus INTEGER, sort INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
