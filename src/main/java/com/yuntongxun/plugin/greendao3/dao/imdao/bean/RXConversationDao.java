/*
 * Maps RXConversation objects to and from the RXCONVERSATION SQLite table through greenDAO's
 * AbstractDao, keyed by the Long id stored in _id. Properties, createTable, both bindValues
 * overloads and both readEntity methods share one column order, from index 0 (_id) to 17
 * (USERDATA). Binding uses that index plus one because SQLite parameters start at 1, while cursor
 * reads use offset plus the index. On insert, SQLite assigns the AUTOINCREMENT key when id is left
 * unbound, and updateKeyAfterInsert copies the new row id back into the entity. Any column change
 * has to be made in all of these places together.
 */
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
 * DAO for table "RXCONVERSATION".
*/
public class RXConversationDao extends AbstractDao<RXConversation, Long> {

    public static final String TABLENAME = "RXCONVERSATION";

    /**
     * Properties of entity RXConversation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column index and must match the createTable comments
         * and the cursor offsets; the true flag marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SessionId = new Property(1, String.class, "sessionId", false, "SESSION_ID");
        public final static Property ContactId = new Property(2, String.class, "contactId", false, "CONTACT_ID");
        public final static Property UnreadCount = new Property(3, int.class, "unreadCount", false, "UNREAD_COUNT");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Username = new Property(5, String.class, "username", false, "USERNAME");
        public final static Property IsNotice = new Property(6, boolean.class, "isNotice", false, "IS_NOTICE");
        public final static Property MsgType = new Property(7, int.class, "msgType", false, "MSG_TYPE");
        public final static Property DateTime = new Property(8, long.class, "dateTime", false, "DATE_TIME");
        public final static Property BoxType = new Property(9, int.class, "boxType", false, "BOX_TYPE");
        public final static Property SendStatus = new Property(10, int.class, "sendStatus", false, "SEND_STATUS");
        public final static Property Type = new Property(11, int.class, "type", false, "TYPE");
        public final static Property Sum = new Property(12, int.class, "sum", false, "SUM");
        public final static Property BurnAfterRead = new Property(13, int.class, "burnAfterRead", false, "BURN_AFTER_READ");
        public final static Property LastMsgId = new Property(14, String.class, "lastMsgId", false, "LAST_MSG_ID");
        public final static Property StickyTop = new Property(15, boolean.class, "stickyTop", false, "STICKY_TOP");
        public final static Property Draft = new Property(16, String.class, "draft", false, "DRAFT");
        public final static Property Userdata = new Property(17, String.class, "userdata", false, "USERDATA");
    }


    public RXConversationDao(DaoConfig config) {
        super(config);
    }
    
    public RXConversationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does
        // nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields map to INTEGER NOT NULL columns and String fields to nullable TEXT
        // columns; booleans are stored as the integers 0 and 1.
        db.execSQL("CREATE TABLE " + constraint + "\"RXCONVERSATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SESSION_ID\" TEXT," + // 1: sessionId
                "\"CONTACT_ID\" TEXT," + // 2: contactId
                "\"UNREAD_COUNT\" INTEGER NOT NULL ," + // 3: unreadCount
                "\"CONTENT\" TEXT," + // 4: content
                "\"USERNAME\" TEXT," + // 5: username
                "\"IS_NOTICE\" INTEGER NOT NULL ," + // 6: isNotice
                "\"MSG_TYPE\" INTEGER NOT NULL ," + // 7: msgType
                "\"DATE_TIME\" INTEGER NOT NULL ," + // 8: dateTime
                "\"BOX_TYPE\" INTEGER NOT NULL ," + // 9: boxType
                "\"SEND_STATUS\" INTEGER NOT NULL ," + // 10: sendStatus
                "\"TYPE\" INTEGER NOT NULL ," + // 11: type
                "\"SUM\" INTEGER NOT NULL ," + // 12: sum
                "\"BURN_AFTER_READ\" INTEGER NOT NULL ," + // 13: burnAfterRead
                "\"LAST_MSG_ID\" TEXT," + // 14: lastMsgId
                "\"STICKY_TOP\" INTEGER NOT NULL ," + // 15: stickyTop
                "\"DRAFT\" TEXT ," + // 16: draft
                "\"USERDATA\" TEXT );"); // 17: userData

    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL raise an SQL
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RXCONVERSATION\"";
        db.execSQL(sql);
    }

    /**
     * Fills the statement's parameters in column order. The SQLiteStatement overload below does
     * the same work for the raw Android statement type, so the two must stay identical.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, RXConversation entity) {
        // Clearing first matters for a reused statement: a null field skips its bind, and without
        // clearing, that slot would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so NULL is passed for _id and SQLite's AUTOINCREMENT chooses
        // the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindString(2, sessionId);
        }
 
        String contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindString(3, contactId);
        }
        // Primitive values are bound unconditionally, which matches their NOT NULL columns.
        stmt.bindLong(4, entity.getUnreadCount());
 
        // This binds the result of getContent, not the raw field. Empty content with a media
        // msgType is stored as its label, so VOICE stores the app_voice string, and
        // burn-after-read rows store the send or receive label.
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(6, username);
        }
        // Booleans are encoded as 1 or 0, and readEntity decodes them with getShort(...) != 0.
        stmt.bindLong(7, entity.getIsNotice() ? 1L: 0L);
        stmt.bindLong(8, entity.getMsgType());
        stmt.bindLong(9, entity.getDateTime());
        stmt.bindLong(10, entity.getBoxType());
        stmt.bindLong(11, entity.getSendStatus());
        stmt.bindLong(12, entity.getType());
        stmt.bindLong(13, entity.getSum());
        stmt.bindLong(14, entity.getBurnAfterRead());
 
        String lastMsgId = entity.getLastMsgId();
        if (lastMsgId != null) {
            stmt.bindString(15, lastMsgId);
        }
        stmt.bindLong(16, entity.isStickyTop() ? 1L: 0L);
 
        String draft = entity.getDraft();
        if (draft != null) {
            stmt.bindString(17, draft);
        }
 
        String userData = entity.getUserData();
        if (userData != null) {
            // Parameter 18 is USERDATA, column index 17, the last column of the table.
            stmt.bindString(18, userData);
        }
    }

    /**
     * Must mirror the DatabaseStatement overload parameter for parameter; a column added to one
     * but not the other would write different rows depending on which statement type is used.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RXConversation entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindString(2, sessionId);
        }
 
        String contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindString(3, contactId);
        }
        stmt.bindLong(4, entity.getUnreadCount());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(6, username);
        }
        stmt.bindLong(7, entity.getIsNotice() ? 1L: 0L);
        stmt.bindLong(8, entity.getMsgType());
        stmt.bindLong(9, entity.getDateTime());
        stmt.bindLong(10, entity.getBoxType());
        stmt.bindLong(11, entity.getSendStatus());
        stmt.bindLong(12, entity.getType());
        stmt.bindLong(13, entity.getSum());
        stmt.bindLong(14, entity.getBurnAfterRead());
 
        String lastMsgId = entity.getLastMsgId();
        if (lastMsgId != null) {
            stmt.bindString(15, lastMsgId);
        }
        stmt.bindLong(16, entity.isStickyTop() ? 1L: 0L);
 
        String draft = entity.getDraft();
        if (draft != null) {
            stmt.bindString(17, draft);
        }
 
        String userData = entity.getUserData();
        if (userData != null) {
            stmt.bindString(18, userData);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only column 0 at the given offset, and checks isNull first so that a NULL _id
        // yields null instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RXConversation readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the row, starting at offset, so the same code can read these
        // columns when other columns come before them in the cursor. Example: with offset 5, _id
        // is read from cursor column 5 and USERDATA from column 22.
        RXConversation entity = new RXConversation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sessionId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // contactId
            cursor.getInt(offset + 3), // unreadCount
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // username
            cursor.getShort(offset + 6) != 0, // isNotice
            cursor.getInt(offset + 7), // msgType
            cursor.getLong(offset + 8), // dateTime
            cursor.getInt(offset + 9), // boxType
            cursor.getInt(offset + 10), // sendStatus
            cursor.getInt(offset + 11), // type
            cursor.getInt(offset + 12), // sum
            cursor.getInt(offset + 13), // burnAfterRead
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // lastMsgId
            cursor.getShort(offset + 15) != 0, // stickyTop
            cursor.getString(offset + 16), // draft
            cursor.getString(offset + 17) // userData
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RXConversation entity, int offset) {
        // Overwrites every persisted field of an existing instance. Fields with no column
        // (topUpdateTime, at, departmentName, showDisplayName) keep whatever values they already
        // had.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSessionId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContactId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUnreadCount(cursor.getInt(offset + 3));
        // Stores the raw column value, which was already the label produced by getContent when the
        // row was bound.
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUsername(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsNotice(cursor.getShort(offset + 6) != 0);
        entity.setMsgType(cursor.getInt(offset + 7));
        entity.setDateTime(cursor.getLong(offset + 8));
        entity.setBoxType(cursor.getInt(offset + 9));
        entity.setSendStatus(cursor.getInt(offset + 10));
        entity.setType(cursor.getInt(offset + 11));
        entity.setSum(cursor.getInt(offset + 12));
        entity.setBurnAfterRead(cursor.getInt(offset + 13));
        entity.setLastMsgId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setStickyTop(cursor.getShort(offset + 15) != 0);
        entity.setDraft(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setUserData(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(RXConversation entity, long rowId) {
        // Writes the SQLite row id into the entity, so hasKey becomes true and later updates or
        // deletes target the new row. For an INTEGER PRIMARY KEY column, the row id and _id are
        // the same value.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RXConversation entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(RXConversation entity) {
        // An entity whose id is still null, for example one built but not yet inserted, reports no
        // key.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    

}
