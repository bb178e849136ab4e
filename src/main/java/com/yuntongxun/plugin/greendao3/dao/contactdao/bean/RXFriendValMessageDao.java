package com.yuntongxun.plugin.greendao3.dao.contactdao.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.yuntongxun.plugin.greendao3.bean.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FRIEND_VAL_MESSAGE".
 */
public class RXFriendValMessageDao extends AbstractDao<RXFriendValMessage, Long> {

    public static final String TABLENAME = "FRIEND_VAL_MESSAGE";

    /**
     * Properties of entity RXFriendValMessage; the ordinal is the column index.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Account = new Property(1, String.class, "account", false, "ACCOUNT");
        public final static Property Message = new Property(2, String.class, "message", false, "MESSAGE");
        public final static Property Time = new Property(3, String.class, "time", false, "TIME");
        public final static Property UserName = new Property(4, String.class, "userName", false, "USER_NAME");
        public final static Property Sex = new Property(5, String.class, "sex", false, "SEX");
        public final static Property Url = new Property(6, String.class, "url", false, "URL");
        public final static Property PhotoMD5 = new Property(7, String.class, "photoMD5", false, "PHOTO_MD5");
        public final static Property Status = new Property(8, int.class, "status", false, "STATUS");
        public final static Property IsRead = new Property(9, int.class, "isRead", false, "IS_READ");
    }

    public RXFriendValMessageDao(DaoConfig config) {
        super(config);
    }

    public RXFriendValMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FRIEND_VAL_MESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT" + ", " +
                "\"ACCOUNT\" TEXT" + ", " +
                "\"MESSAGE\" TEXT" + ", " +
                "\"TIME\" TEXT" + ", " +
                "\"USER_NAME\" TEXT" + ", " +
                "\"SEX\" TEXT" + ", " +
                "\"URL\" TEXT" + ", " +
                "\"PHOTO_MD5\" TEXT" + ", " +
                "\"STATUS\" INTEGER NOT NULL" + ", " +
                "\"IS_READ\" INTEGER NOT NULL" + ");");
    }

    /** Drops the table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FRIEND_VAL_MESSAGE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RXFriendValMessage entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(2, account);
        }
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(3, message);
        }
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(4, time);
        }
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(5, userName);
        }
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(6, sex);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }
        String photoMD5 = entity.getPhotoMD5();
        if (photoMD5 != null) {
            stmt.bindString(8, photoMD5);
        }
        stmt.bindLong(9, entity.getStatus());
        stmt.bindLong(10, entity.getIsRead());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RXFriendValMessage entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(2, account);
        }
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(3, message);
        }
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(4, time);
        }
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(5, userName);
        }
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(6, sex);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }
        String photoMD5 = entity.getPhotoMD5();
        if (photoMD5 != null) {
            stmt.bindString(8, photoMD5);
        }
        stmt.bindLong(9, entity.getStatus());
        stmt.bindLong(10, entity.getIsRead());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RXFriendValMessage readEntity(Cursor cursor, int offset) {
        RXFriendValMessage entity = new RXFriendValMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RXFriendValMessage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSex(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPhotoMD5(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStatus(cursor.getInt(offset + 8));
        entity.setIsRead(cursor.getInt(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(RXFriendValMessage entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RXFriendValMessage entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(RXFriendValMessage entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
