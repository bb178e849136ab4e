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
 * DAO for table "RXIMG_INFO".
 */
public class RXImgInfoDao extends AbstractDao<RXImgInfo, Long> {

    public static final String TABLENAME = "RXIMG_INFO";

    /**
     * Properties of entity RXImgInfo; the ordinal is the column index.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MsgLocalId = new Property(1, String.class, "msgLocalId", false, "MSG_LOCAL_ID");
        public final static Property BigImgPath = new Property(2, String.class, "bigImgPath", false, "BIG_IMG_PATH");
        public final static Property ThumbImgPath = new Property(3, String.class, "thumbImgPath", false, "THUMB_IMG_PATH");
        public final static Property CreateTime = new Property(4, String.class, "createTime", false, "CREATE_TIME");
        public final static Property TotalLen = new Property(5, int.class, "totalLen", false, "TOTAL_LEN");
        public final static Property IsGif = new Property(6, boolean.class, "isGif", false, "IS_GIF");
        public final static Property OriginalImg = new Property(7, boolean.class, "originalImg", false, "ORIGINAL_IMG");
    }

    public RXImgInfoDao(DaoConfig config) {
        super(config);
    }

    public RXImgInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"RXIMG_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT" + ", " +
                "\"MSG_LOCAL_ID\" TEXT" + ", " +
                "\"BIG_IMG_PATH\" TEXT" + ", " +
                "\"THUMB_IMG_PATH\" TEXT" + ", " +
                "\"CREATE_TIME\" TEXT" + ", " +
                "\"TOTAL_LEN\" INTEGER NOT NULL" + ", " +
                "\"IS_GIF\" INTEGER NOT NULL" + ", " +
                "\"ORIGINAL_IMG\" INTEGER NOT NULL" + ");");
    }

    /** Drops the table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RXIMG_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RXImgInfo entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String msgLocalId = entity.getMsgLocalId();
        if (msgLocalId != null) {
            stmt.bindString(2, msgLocalId);
        }
        String bigImgPath = entity.getBigImgPath();
        if (bigImgPath != null) {
            stmt.bindString(3, bigImgPath);
        }
        String thumbImgPath = entity.getThumbImgPath();
        if (thumbImgPath != null) {
            stmt.bindString(4, thumbImgPath);
        }
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(5, createTime);
        }
        stmt.bindLong(6, entity.getTotalLen());
        stmt.bindLong(7, entity.isIsGif() ? 1L : 0L);
        stmt.bindLong(8, entity.isOriginalImg() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RXImgInfo entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String msgLocalId = entity.getMsgLocalId();
        if (msgLocalId != null) {
            stmt.bindString(2, msgLocalId);
        }
        String bigImgPath = entity.getBigImgPath();
        if (bigImgPath != null) {
            stmt.bindString(3, bigImgPath);
        }
        String thumbImgPath = entity.getThumbImgPath();
        if (thumbImgPath != null) {
            stmt.bindString(4, thumbImgPath);
        }
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(5, createTime);
        }
        stmt.bindLong(6, entity.getTotalLen());
        stmt.bindLong(7, entity.isIsGif() ? 1L : 0L);
        stmt.bindLong(8, entity.isOriginalImg() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RXImgInfo readEntity(Cursor cursor, int offset) {
        RXImgInfo entity = new RXImgInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RXImgInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgLocalId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBigImgPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setThumbImgPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTotalLen(cursor.getInt(offset + 5));
        entity.setIsGif(cursor.getShort(offset + 6) != 0);
        entity.setOriginalImg(cursor.getShort(offset + 7) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(RXImgInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RXImgInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(RXImgInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
