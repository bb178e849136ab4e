/*
 * Maps RXDepartment entities to the RXDEPARTMENT SQLite table for greenDAO. The Properties class
 * fixes each field's column and ordinal. createTable builds the columns in that same order,
 * bindValues writes fields to statement parameters at ordinal plus one, and readEntity reads them
 * back at cursor offset plus ordinal, so all four must change together. The did field is the row
 * key: it is stored in the _id column, read by readKey and getKey, and filled in from the new row
 * id after an insert.
 */
package com.yuntongxun.plugin.greendao3.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.yuntongxun.plugin.greendao3.bean.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
* DAO for table {@link RXDepartment}.
*/
public class RXDepartmentDao extends AbstractDao<RXDepartment, Long> {

    /**
     * The SQL in createTable, dropTable and the index statement spells this name out literally, so
     * renaming the table means editing all of them too.
     */
    public static final String TABLENAME = "RXDEPARTMENT";

    /**
     * Properties of entity RXDepartment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only ordinal 0 is flagged as the primary key and maps to column _id. Every other
         * property is a nullable non-key column. Each ordinal equals the column's position in
         * createTable and its offset in readEntity.
         */
        public final static Property Did = new Property(0, Long.class, "did", true, "_id");
        public final static Property Dnm = new Property(1, String.class, "dnm", false, "DNM");
        public final static Property DshortName = new Property(2, String.class, "dshortName", false, "DSHORT_NAME");
        public final static Property Dpid = new Property(3, Integer.class, "dpid", false, "DPID");
        public final static Property Order = new Property(4, Integer.class, "order", false, "ORDER");
        public final static Property OrderField = new Property(5, String.class, "orderField", false, "ORDER_FIELD");
        public final static Property DeptNum = new Property(6, Integer.class, "deptNum", false, "DEPT_NUM");
        public final static Property Type = new Property(7, Integer.class, "type", false, "TYPE");
        public final static Property DepNo = new Property(8, String.class, "depNo", false, "DEP_NO");
    }


    /**
     * Passes only the table configuration to AbstractDao; the overload below also hands over the
     * DaoSession.
     */
    public RXDepartmentDao(DaoConfig config) {
        super(config);
    }
    
    public RXDepartmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, both the table and the index statement get IF NOT EXISTS, so
        // running this against an existing schema leaves it as it is instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it the SQLite row id, so an insert with a
        // null did still gets a key, which updateKeyAfterInsert copies back. Column names are
        // quoted because ORDER is an SQL keyword.
        db.execSQL("CREATE TABLE " + constraint + "\"RXDEPARTMENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: did
                "\"DNM\" TEXT," + // 1: dnm
                "\"DSHORT_NAME\" TEXT," + // 2: dshortName
                "\"DPID\" INTEGER," + // 3: dpid
                "\"ORDER\" INTEGER," + // 4: order
                "\"ORDER_FIELD\" TEXT," + // 5: orderField
                "\"DEPT_NUM\" INTEGER," + // 6: deptNum
                "\"TYPE\" INTEGER," + // 7: type
                "\"DEP_NO\" TEXT);"); // 8: depNo
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "indexDpid ON RXDEPARTMENT" +
                " (_id , DPID)");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false, dropping a table that is not there makes execSQL fail; true
        // turns that case into a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RXDEPARTMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RXDepartment entity) {
        // Statements are reused across entities, so parameters are cleared first. A field that is
        // null below is then left unbound and stored as SQL NULL, rather than keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        // Parameter indexes are one-based, so each field binds at its Properties ordinal plus one:
        // did at 1, depNo at 9. Integer fields are widened and bound with bindLong.
        Long did = entity.getDid();
        if (did != null) {
            stmt.bindLong(1, did);
        }
 
        String dnm = entity.getDnm();
        if (dnm != null) {
            stmt.bindString(2, dnm);
        }
 
        String dshortName = entity.getDshortName();
        if (dshortName != null) {
            stmt.bindString(3, dshortName);
        }
 
        Integer dpid = entity.getDpid();
        if (dpid != null) {
            stmt.bindLong(4, dpid);
        }
 
        Integer order = entity.getOrder();
        if (order != null) {
            stmt.bindLong(5, order);
        }
 
        String orderField = entity.getOrderField();
        if (orderField != null) {
            stmt.bindString(6, orderField);
        }
 
        Integer deptNum = entity.getDeptNum();
        if (deptNum != null) {
            stmt.bindLong(7, deptNum);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(8, type);
        }
 
        String depNo = entity.getDepNo();
        if (depNo != null) {
            stmt.bindString(9, depNo);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but for a raw Android SQLiteStatement; the
     * two must keep an identical index order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RXDepartment entity) {
        stmt.clearBindings();
 
        Long did = entity.getDid();
        if (did != null) {
            stmt.bindLong(1, did);
        }
 
        String dnm = entity.getDnm();
        if (dnm != null) {
            stmt.bindString(2, dnm);
        }
 
        String dshortName = entity.getDshortName();
        if (dshortName != null) {
            stmt.bindString(3, dshortName);
        }
 
        Integer dpid = entity.getDpid();
        if (dpid != null) {
            stmt.bindLong(4, dpid);
        }
 
        Integer order = entity.getOrder();
        if (order != null) {
            stmt.bindLong(5, order);
        }
 
        String orderField = entity.getOrderField();
        if (orderField != null) {
            stmt.bindString(6, orderField);
        }
 
        Integer deptNum = entity.getDeptNum();
        if (deptNum != null) {
            stmt.bindLong(7, deptNum);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(8, type);
        }
 
        String depNo = entity.getDepNo();
        if (depNo != null) {
            stmt.bindString(9, depNo);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index where this entity's columns start, so the row can share a
        // cursor with other columns placed before it. A NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public RXDepartment readEntity(Cursor cursor, int offset) {
        // Column offset+n feeds constructor argument n, so the RXDepartment constructor's
        // parameter order must match the Properties ordinals. Each NULL column becomes a null
        // wrapper, not 0 or an empty string.
        RXDepartment entity = new RXDepartment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // did
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // dnm
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // dshortName
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // dpid
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // order
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // orderField
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // deptNum
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // type
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // depNo
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RXDepartment entity, int offset) {
        // Fills an existing instance in place, using the same column-to-field mapping as the
        // constructor path above and overwriting every field, nulls included.
        entity.setDid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDnm(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDshortName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDpid(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setOrder(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setOrderField(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDeptNum(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setType(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setDepNo(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(RXDepartment entity, long rowId) {
        // rowId is the id SQLite gave the inserted row. Because _id aliases the row id, this
        // equals the stored did, and writing it back keeps the in-memory entity in step with the
        // table.
        entity.setDid(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(RXDepartment entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getDid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RXDepartment entity) {
        // True once did is set, either by the caller or by updateKeyAfterInsert after an insert.
        return entity.getDid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Declares RXDepartment as updateable to AbstractDao, consistent with updateKeyAfterInsert
        // changing the entity after an insert.
        return true;
    }
    
}
