/*
 * Stores RXReadStatus records, each a message id with a row key, in the two-column RXREAD_STATUS
 * table. bindValues writes the key when set and the message id when non-empty. readEntity builds
 * or refreshes an entity from the _id and MSGID columns at a cursor offset, and after an insert
 * the new rowid is copied back onto the entity. Unlike RXMessageDao, binding here touches no other
 * table.
 */
package com.yuntongxun.plugin.greendao3.dao.imdao.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.greendao3.bean.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "RXREAD_STATUS".
 */
public class RXReadStatusDao extends AbstractDao<RXReadStatus, Long> {

    public static final String TABLENAME = "RXREAD_STATUS";

    /**
     * Properties of entity RXReadStatus.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Position 0 is _id and position 1 is MSGID; bind indexes are these plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MsgId = new Property(1, String.class, "msgId", false, "MSGID");
    }


    public RXReadStatusDao(DaoConfig config) {
        super(config);
    }

    public RXReadStatusDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // MSGID has no UNIQUE constraint, so the same message id can be stored in several rows.
        db.execSQL("CREATE TABLE " + constraint + "\"RXREAD_STATUS\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MSGID\" TEXT);"); // 1: msgId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RXREAD_STATUS\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, RXReadStatus entity) {
        // Clearing first makes any parameter left unbound NULL, rather than a value from the
        // previous entity on the reused statement.
        stmt.clearBindings();

        // A null id leaves _id NULL, so SQLite assigns a new rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String msgId = entity.getMsgId();
        // A null or empty message id is stored as NULL.
        if (!TextUtil.isEmpty(msgId)) {
            stmt.bindString(2, msgId);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's SQLiteStatement; keep the two in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RXReadStatus entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String msgId = entity.getMsgId();
        if (!TextUtil.isEmpty(msgId)) {
            stmt.bindString(2, msgId);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public RXReadStatus readEntity(Cursor cursor, int offset) {
        // Offsets follow Properties: offset+0 is _id and offset+1 is MSGID. A NULL column becomes
        // a null field.
        RXReadStatus entity = new RXReadStatus( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // msgId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RXReadStatus entity, int offset) {
        // Refreshes an existing instance in place from the same two-column layout.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(RXReadStatus entity, long rowId) {
        // Copies the assigned rowid onto the entity so later key-based calls reach this row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(RXReadStatus entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RXReadStatus entity) {
        // Dereferences entity directly, so a null entity is not accepted here, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
