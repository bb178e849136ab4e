/*
 * Maps RXUserSetting objects to rows of the RXUSER_SETTING SQLite table for greenDAO, keyed by the
 * username text. The column order in createTable has to match the Properties ordinals, the bind
 * indices (ordinal plus one) in both bindValues variants and the cursor offsets in both readEntity
 * variants, so any column change must be made in all of them. Booleans are stored as integer 0 or
 * 1, except newMsgNotification, which is stored inverted. Reading through the constructor keeps
 * the stored update time, and the in-place read puts it back after the restamping setters have
 * run.
 */
package com.yuntongxun.plugin.greendao3.dao.imdao.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alibaba.fastjson.JSON;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.greendao3.bean.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "RXUSER_SETTING".
 */
public class RXUserSettingDao extends AbstractDao<RXUserSetting, String> {

    /**
     * The SQL in createTable and dropTable spells this name literally, so a rename must be made
     * there too.
     */
    public static final String TABLENAME = "RXUSER_SETTING";

    /**
     * Properties of entity RXUserSetting.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position, and Username is the only property flagged as
         * primary key.
         */
        public final static Property Username = new Property(0, String.class, "username", true, "USERNAME");
        public final static Property NewMsgNotification = new Property(1, boolean.class, "newMsgNotification", false, "NEW_MSG_NOTIFICATION");
        public final static Property StickyTop = new Property(2, boolean.class, "stickyTop", false, "STICKY_TOP");
        public final static Property OnScreenName = new Property(3, boolean.class, "onScreenName", false, "ON_SCREEN_NAME");
        public final static Property UpdateTime = new Property(4, String.class, "updateTime", false, "UPDATE_TIME");
        public final static Property AnonymousMode = new Property(5, boolean.class, "anonymousMode", false, "ANONYMOUS_MODE");
        public final static Property BurnAutoDeleteMode = new Property(6, boolean.class, "burnAutoDeleteMode", false, "BURN_AUTO_DELETE_MODE");
        public final static Property DeleteTime = new Property(7, long.class, "deleteTime", false, "DELETE_TIME");
        public final static Property Background = new Property(8, String.class, "background", false, "BACKGROUND");
        public final static Property At = new Property(9, boolean.class, "at", false, "AT");
        /**
         * Its column is spelled SHOW_NIKE_NAME, as in createTable; queries must use that spelling.
         */
        public final static Property ShowNickName = new Property(10, Integer.class, "showNickName", false, "SHOW_NIKE_NAME");
    }


    public RXUserSettingDao(DaoConfig config) {
        super(config);
    }

    public RXUserSettingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the call can run against a database that already has the table
        // without raising an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // NEW_MSG_NOTIFICATION defaults to 0, which readEntity decodes as true and so matches the
        // entity default; AT and SHOW_NIKE_NAME default to 0, meaning false and 0. Columns marked
        // NOT NULL must always be bound on insert.
        db.execSQL("CREATE TABLE " + constraint + "\"RXUSER_SETTING\" (" +
                "\"USERNAME\" TEXT PRIMARY KEY NOT NULL ," + // 0: username
                "\"NEW_MSG_NOTIFICATION\" INTEGER DEFAULT 0 ," + // 1: newMsgNotification
                "\"STICKY_TOP\" INTEGER NOT NULL ," + // 2: stickyTop
                "\"ON_SCREEN_NAME\" INTEGER NOT NULL ," + // 3: onScreenName
                "\"UPDATE_TIME\" TEXT," + // 4: updateTime
                "\"ANONYMOUS_MODE\" INTEGER NOT NULL ," + // 5: anonymousMode
                "\"BURN_AUTO_DELETE_MODE\" INTEGER NOT NULL ," + // 6: burnAutoDeleteMode
                "\"DELETE_TIME\" INTEGER NOT NULL ," + // 7: deleteTime
                "\"BACKGROUND\" TEXT," + // 8: background
                "\"AT\" INTEGER DEFAULT 0," + // 9: at
                "\"SHOW_NIKE_NAME\" INTEGER DEFAULT 0);"); // 10: showNickName
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS keeps the call from failing when the table is already gone.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RXUSER_SETTING\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RXUserSetting entity) {
        // Clearing resets every parameter to NULL first. A null username, updateTime or background
        // is left unbound, so it is written as SQL NULL rather than a previous entity's value. A
        // null username then fails the NOT NULL primary key.
        stmt.clearBindings();

        // Serialises the whole entity to JSON for a debug log on every bind.
        LogUtil.d("RXUserSettingDao", "[bindValues] entity="+ JSON.toJSONString(entity));
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(1, username);
        }
        // The value is inverted: notifications on (true) store 0 and off stores 1. readEntity
        // decodes it with == 0, so both sides must change together.
        stmt.bindLong(2, entity.getNewMsgNotification() ? 0L : 1L);
        stmt.bindLong(3, entity.getStickyTop() ? 1L : 0L);
        stmt.bindLong(4, entity.getOnScreenName() ? 1L : 0L);

        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(5, updateTime);
        }
        stmt.bindLong(6, entity.getAnonymousMode() ? 1L : 0L);
        stmt.bindLong(7, entity.getBurnAutoDeleteMode() ? 1L : 0L);
        // The delete time is stored as the raw long, with no conversion.
        stmt.bindLong(8, entity.getDeleteTime());

        String background = entity.getBackground();
        if (background != null) {
            stmt.bindString(9, background);
        }
        stmt.bindLong(10, entity.isAt() ? 1L : 0L);

        Integer showNickName = entity.getShowNickName();
        if (showNickName != null) {
            stmt.bindLong(11, showNickName);
        }
    }

    /**
     * Binds exactly as the DatabaseStatement variant does, but on a raw Android SQLiteStatement;
     * the two must stay identical index for index.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RXUserSetting entity) {
        stmt.clearBindings();
        LogUtil.d("RXUserSettingDao", "[bindValues] entity="+ JSON.toJSONString(entity));

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(1, username);
        }
        // This is the same inverted encoding as the other variant: true becomes 0.
        stmt.bindLong(2, entity.getNewMsgNotification() ? 0L : 1L);
        stmt.bindLong(3, entity.getStickyTop() ? 1L : 0L);
        stmt.bindLong(4, entity.getOnScreenName() ? 1L : 0L);

        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(5, updateTime);
        }
        stmt.bindLong(6, entity.getAnonymousMode() ? 1L : 0L);
        stmt.bindLong(7, entity.getBurnAutoDeleteMode() ? 1L : 0L);
        stmt.bindLong(8, entity.getDeleteTime());

        String background = entity.getBackground();
        if (background != null) {
            stmt.bindString(9, background);
        }
        stmt.bindLong(10, entity.isAt() ? 1L : 0L);
        Integer showNickName = entity.getShowNickName();
        if (showNickName != null) {
            stmt.bindLong(11, showNickName);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the username column at the row offset, or null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public RXUserSetting readEntity(Cursor cursor, int offset) {
        // Uses the full constructor, which does not restamp, so updateTime keeps the stored text.
        // For example, a row with NEW_MSG_NOTIFICATION 0 and STICKY_TOP 1 yields
        // newMsgNotification true and stickyTop true, and a NULL SHOW_NIKE_NAME yields 0.
        RXUserSetting entity = new RXUserSetting(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // username
                cursor.getShort(offset + 1) == 0, // newMsgNotification
                cursor.getShort(offset + 2) != 0, // stickyTop
                cursor.getShort(offset + 3) != 0, // onScreenName
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // updateTime
                cursor.getShort(offset + 5) != 0, // anonymousMode
                cursor.getShort(offset + 6) != 0, // burnAutoDeleteMode
                cursor.getLong(offset + 7), // deleteTime
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // background
                cursor.getShort(offset + 9) != 0, // at
                cursor.isNull(offset + 10) ? 0 : cursor.getInt(offset + 10)
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, RXUserSetting entity, int offset) {
        // Overwrites every field of an existing entity in place. Most of these setters restamp
        // updateTime along the way, which is why the stored stamp is applied last.
        entity.setUsername(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setNewMsgNotification(cursor.getShort(offset + 1) == 0);
        entity.setStickyTop(cursor.getShort(offset + 2) != 0);
        entity.setOnScreenName(cursor.getShort(offset + 3) != 0);
        entity.setAnonymousMode(cursor.getShort(offset + 5) != 0);
        entity.setBurnAutoDeleteMode(cursor.getShort(offset + 6) != 0);
        entity.setDeleteTime(cursor.getLong(offset + 7));
        entity.setBackground(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAt(cursor.getShort(offset + 9) != 0);
        entity.setShowNickName(cursor.isNull(offset + 10) ? 0 : cursor.getInt(offset + 10));
        // Set last: the other setters restamp UPDATE_TIME, so the stored one is put back after them.
        entity.setUpdateTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final String updateKeyAfterInsert(RXUserSetting entity, long rowId) {
        // The key is the username the entity already holds; the SQLite rowId is not used because
        // the key is text.
        return entity.getUsername();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(RXUserSetting entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getUsername();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(RXUserSetting entity) {
        // An entity counts as keyed only when its username is non-null. The entity itself is
        // dereferenced here, so it must not be null.
        return entity.getUsername() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells greenDAO that entities can be refreshed in place, as
        // readEntity(cursor, entity, offset) does.
        return true;
    }

}
