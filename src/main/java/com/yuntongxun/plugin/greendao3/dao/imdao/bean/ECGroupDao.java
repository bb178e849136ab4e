/*
 * Maps RXGroup entities to the ECGROUP table for greenDAO. The static helpers create and drop the
 * table, the two bindValues overloads write an entity into statement parameters 1 to 17, and
 * buildEntity reads a cursor row back into an entity. The group id string is the primary key, and
 * getKey and updateKeyAfterInsert both return it, so the SQLite row id never serves as the key.
 * Columns are positional, so the Properties ordinals, the CREATE TABLE column order, the bind
 * indexes (ordinal plus one) and the cursor offsets must all change together.
 */
package com.yuntongxun.plugin.greendao3.dao.imdao.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupOption;
import com.yuntongxun.plugin.greendao3.bean.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ECGROUP".
*/
public class ECGroupDao extends AbstractDao<RXGroup, String> {

    public static final String TABLENAME = "ECGROUP";

    /**
     * Properties of entity RXGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal. Only GroupId is flagged as the primary key.
         */
        public final static Property GroupId = new Property(0, String.class, "groupId", true, "GROUP_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Province = new Property(2, String.class, "province", false, "PROVINCE");
        public final static Property City = new Property(3, String.class, "city", false, "CITY");
        public final static Property Declare = new Property(4, String.class, "declare", false, "DECLARE");
        public final static Property GroupType = new Property(5, Integer.class, "groupType", false, "GROUP_TYPE");
        public final static Property Scope = new Property(6, String.class, "scope", false, "SCOPE");
        public final static Property Permission = new Property(7, String.class, "permission", false, "PERMISSION");
        public final static Property Count = new Property(8, Integer.class, "count", false, "COUNT");
        public final static Property DateCreated = new Property(9, Long.class, "dateCreated", false, "DATE_CREATED");
        public final static Property Owner = new Property(10, String.class, "owner", false, "OWNER");
        public final static Property IsNotice = new Property(11, Boolean.class, "isNotice", false, "IS_NOTICE");
        public final static Property IsDismiss = new Property(12, Boolean.class, "isDismiss", false, "IS_DISMISS");
        public final static Property IsDiscuss = new Property(13, Boolean.class, "isDiscuss", false, "IS_DISCUSS");
        public final static Property GroupDomain = new Property(14, String.class, "groupDomain", false, "GROUP_DOMAIN");
        public final static Property IsAnonymity = new Property(15, Boolean.class, "isAnonymity", false, "IS_ANONYMITY");
        public final static Property Joined = new Property(16, Integer.class, "joined", false, "JOINED");
    }


    /**
     * Builds the DAO without a session; the second constructor also links it to a DaoSession.
     */
    public ECGroupDao(DaoConfig config) {
        super(config);
    }
    
    public ECGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table is kept and the statement succeeds; with false,
        // creating over an existing table fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ECGROUP' (" + //
                "'GROUP_ID' TEXT PRIMARY KEY NOT NULL UNIQUE ," + // 0: groupId
                "'NAME' TEXT," + // 1: name
                "'PROVINCE' TEXT," + // 2: province
                "'CITY' TEXT," + // 3: city
                "'DECLARE' TEXT," + // 4: declare
                "'GROUP_TYPE' INTEGER," + // 5: groupType
                "'SCOPE' INTEGER," + // 6: scope
                "'PERMISSION' INTEGER," + // 7: permission
                "'COUNT' INTEGER," + // 8: count
                "'DATE_CREATED' INTEGER," + // 9: dateCreated
                "'OWNER' TEXT," + // 10: owner
                "'IS_NOTICE' INTEGER," + // 11: isNotice
                "'IS_DISMISS' INTEGER," + // 12: isDismiss
                "'IS_DISCUSS' INTEGER," + // 13: isDiscuss
                "'GROUP_DOMAIN' TEXT," + // 14: groupDomain
                "'IS_ANONYMITY' INTEGER," + // 15: isAnonymity
                "'JOINED' INTEGER);"); // 16: joined
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist fails in execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ECGROUP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RXGroup entity) {
        // The statement is reused between entities, so bindings are cleared first. Any parameter
        // skipped below for a null field is then NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(1, groupId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(3, province);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(4, city);
        }
 
        String declare = entity.getDeclare();
        if (declare != null) {
            stmt.bindString(5, declare);
        }
 
        Integer groupType = entity.getGroupType();
        if (groupType != null) {
            stmt.bindLong(6, groupType);
        }
 
        // Scope and permission are written as text. buildEntity passes that text to valueOf, so it
        // must match a constant name of the same enum.
        String scope = entity.getScope().toString();
        if (scope != null) {
            stmt.bindString(7, scope);
        }
 
        String permission = entity.getPermission().toString();
        if (permission != null) {
            stmt.bindString(8, permission);
        }
 
        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(9, count);
        }
 
        try {
            // The entity holds the date as a string. A null or non-numeric value makes parseLong
            // throw NumberFormatException, which is swallowed, so DATE_CREATED stays NULL. For
            // example, "1500" binds 1500, while "abc" binds nothing.
            Long dateCreated = Long.parseLong(entity.getDateCreated());
            if (dateCreated != null) {
                stmt.bindLong(10, dateCreated);
            }
        } catch (NumberFormatException e) {

        }

        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(11, owner);
        }

        // IS_NOTICE stores the ordinal of the rule that isNotice selects, not a plain 1 or 0.
        // buildEntity treats a stored 1, or NULL, as notice on.
        stmt.bindLong(12, (entity.isNotice() ? ECGroupOption.Rule.NORMAL : ECGroupOption.Rule.SILENCE).ordinal());

        stmt.bindLong(13, entity.isDismiss() ? 1L: 0L);

        stmt.bindLong(14, entity.isDiscuss() ? 1L: 0L);
 
        String groupDomain = entity.getGroupDomain();
        if (groupDomain != null) {
            stmt.bindString(15, groupDomain);
        }

        stmt.bindLong(16, entity.isAnonymity() ? 1L: 0L);

        // JOINED is written as 1 for every saved group, and buildEntity does not read it back.
        int joined = 1;
        stmt.bindLong(17, joined);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the GROUP_ID column at the row's offset; a NULL column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public RXGroup readEntity(Cursor cursor, int offset) {
        // A fresh entity is filled by the shared buildEntity, which the overload below also uses
        // to refill an existing entity.
        RXGroup entity = new RXGroup();
        buildEntity(cursor, offset, entity);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RXGroup entity, int offset) {
        buildEntity(cursor, offset, entity);
     }

    /**
     * Takes an ECGroup, so RXGroup must be a subtype of it. Reads columns 0 to 15 starting at
     * offset. When a column is NULL, scope and permission become NONE, count becomes 0, notice
     * becomes true, and dismiss, discuss and anonymity become false. For example, a stored date of
     * 1500 becomes the string "1500".
     */
    private void buildEntity(Cursor cursor, int offset, ECGroup entity) {
        entity.setGroupId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProvince(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCity(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDeclare(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGroupType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        // valueOf throws IllegalArgumentException when the stored text is not a constant name of
        // the enum.
        entity.setScope(ECGroup.Scope.valueOf(cursor.isNull(offset + 6) ? "NONE" : cursor.getString(offset + 6)));
        entity.setPermission(ECGroup.Permission.valueOf(cursor.isNull(offset + 7) ? "NONE" : cursor.getString(offset + 7)));
        entity.setCount(cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8));
        entity.setDateCreated(cursor.isNull(offset + 9) ? null : ""+cursor.getLong(offset + 9));
        entity.setOwner(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIsNotice(cursor.isNull(offset + 11) || (cursor.getShort(offset + 11) == 1));
        entity.setIsDismiss(!cursor.isNull(offset + 12) && cursor.getShort(offset + 12) != 0);
        entity.setIsDiscuss(!cursor.isNull(offset + 13) && cursor.getShort(offset + 13) != 0);
        entity.setGroupDomain(!cursor.isNull(offset + 14) ? cursor.getString(offset + 14) : null);
        entity.setAnonymity(!cursor.isNull(offset + 15) && cursor.getShort(offset + 15) != 0);
    }


    /** @inheritdoc */
    @Override
    protected void bindValues(DatabaseStatement stmt, RXGroup entity) {
        // Makes the same bindings as the SQLiteStatement overload above, for greenDAO's Database
        // statement type. Keep both overloads in step whenever a column changes.
        stmt.clearBindings();
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(1, groupId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(3, province);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(4, city);
        }
 
        String declare = entity.getDeclare();
        if (declare != null) {
            stmt.bindString(5, declare);
        }
 
        Integer groupType = entity.getGroupType();
        if (groupType != null) {
            stmt.bindLong(6, groupType);
        }
 
        String scope = entity.getScope().toString();
        if (scope != null) {
            stmt.bindString(7, scope);
        }
 
        String permission = entity.getPermission().toString();
        if (permission != null) {
            stmt.bindString(8, permission);
        }
 
        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(9, count);
        }
 
        try {
            Long dateCreated = Long.parseLong(entity.getDateCreated());
            if (dateCreated != null) {
                stmt.bindLong(10, dateCreated);
            }
        } catch (NumberFormatException e) {

        }

        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(11, owner);
        }

        stmt.bindLong(12, (entity.isNotice() ? ECGroupOption.Rule.NORMAL : ECGroupOption.Rule.SILENCE).ordinal());

        stmt.bindLong(13, entity.isDismiss() ? 1L: 0L);

        stmt.bindLong(14, entity.isDiscuss() ? 1L: 0L);
 
        String groupDomain = entity.getGroupDomain();
        if (groupDomain != null) {
            stmt.bindString(15, groupDomain);
        }

        stmt.bindLong(16, entity.isAnonymity() ? 1L: 0L);

        int joined = 1;
        stmt.bindLong(17, joined);
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(RXGroup entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getGroupId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean hasKey(RXGroup entity) {
        return false;
    }
    
    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Allows greenDAO to refill existing entity objects, which goes through the readEntity
        // overload that takes an entity.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(RXGroup entity, long rowId) {
        // The inserted row id is ignored; the entity's own group id remains its key.
        return entity.getGroupId();
    }

}
