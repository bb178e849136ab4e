package com.yuntongxun.plugin.greendao3.dao.imdao.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.yuntongxun.plugin.greendao3.bean.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "RXGROUP_NOTICE".
 */
public class RXGroupNoticeDao extends AbstractDao<RXGroupNotice, Long> {

    public static final String TABLENAME = "RXGROUP_NOTICE";

    /**
     * Properties of entity RXGroupNotice; the ordinal is the column index.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GroupId = new Property(1, String.class, "groupId", false, "GROUP_ID");
        public final static Property GroupName = new Property(2, String.class, "groupName", false, "GROUP_NAME");
        public final static Property Member = new Property(3, String.class, "member", false, "MEMBER");
        public final static Property NickName = new Property(4, String.class, "nickName", false, "NICK_NAME");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property DateCreate = new Property(6, String.class, "dateCreate", false, "DATE_CREATE");
        public final static Property Type = new Property(7, int.class, "type", false, "TYPE");
        public final static Property Read = new Property(8, boolean.class, "read", false, "READ");
    }

    public RXGroupNoticeDao(DaoConfig config) {
        super(config);
    }

    public RXGroupNoticeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"RXGROUP_NOTICE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT" + ", " +
                "\"GROUP_ID\" TEXT" + ", " +
                "\"GROUP_NAME\" TEXT" + ", " +
                "\"MEMBER\" TEXT" + ", " +
                "\"NICK_NAME\" TEXT" + ", " +
                "\"CONTENT\" TEXT" + ", " +
                "\"DATE_CREATE\" TEXT" + ", " +
                "\"TYPE\" INTEGER NOT NULL" + ", " +
                "\"READ\" INTEGER NOT NULL" + ");");
    }

    /** Drops the table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RXGROUP_NOTICE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RXGroupNotice entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(2, groupId);
        }
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(3, groupName);
        }
        String member = entity.getMember();
        if (member != null) {
            stmt.bindString(4, member);
        }
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(5, nickName);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }
        String dateCreate = entity.getDateCreate();
        if (dateCreate != null) {
            stmt.bindString(7, dateCreate);
        }
        stmt.bindLong(8, entity.getType());
        stmt.bindLong(9, entity.isRead() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RXGroupNotice entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(2, groupId);
        }
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(3, groupName);
        }
        String member = entity.getMember();
        if (member != null) {
            stmt.bindString(4, member);
        }
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(5, nickName);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }
        String dateCreate = entity.getDateCreate();
        if (dateCreate != null) {
            stmt.bindString(7, dateCreate);
        }
        stmt.bindLong(8, entity.getType());
        stmt.bindLong(9, entity.isRead() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RXGroupNotice readEntity(Cursor cursor, int offset) {
        RXGroupNotice entity = new RXGroupNotice();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RXGroupNotice entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroupName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMember(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNickName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDateCreate(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setType(cursor.getInt(offset + 7));
        entity.setRead(cursor.getShort(offset + 8) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(RXGroupNotice entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RXGroupNotice entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(RXGroupNotice entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
