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
 * DAO for table "RXGROUP_MEMBER".
 */
public class RXGroupMemberDao extends AbstractDao<RXGroupMember, Long> {

    public static final String TABLENAME = "RXGROUP_MEMBER";

    /**
     * Properties of entity RXGroupMember; the ordinal is the column index.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property VoipAccount = new Property(1, String.class, "voipAccount", false, "VOIP_ACCOUNT");
        public final static Property DisplayName = new Property(2, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property Tel = new Property(3, String.class, "tel", false, "TEL");
        public final static Property Email = new Property(4, String.class, "email", false, "EMAIL");
        public final static Property Remark = new Property(5, String.class, "remark", false, "REMARK");
        public final static Property Belong = new Property(6, String.class, "belong", false, "BELONG");
        public final static Property Ban = new Property(7, boolean.class, "ban", false, "BAN");
        public final static Property Role = new Property(8, int.class, "role", false, "ROLE");
        public final static Property Sex = new Property(9, int.class, "sex", false, "SEX");
        public final static Property EmployeeName = new Property(10, String.class, "employeeName", false, "EMPLOYEE_NAME");
        public final static Property Level = new Property(11, String.class, "level", false, "LEVEL");
        public final static Property Mtel = new Property(12, String.class, "mtel", false, "MTEL");
        public final static Property AvaterUrl = new Property(13, String.class, "avaterUrl", false, "AVATER_URL");
        public final static Property AvaterMd5 = new Property(14, String.class, "avaterMd5", false, "AVATER_MD5");
        public final static Property Dnm = new Property(15, String.class, "dnm", false, "DNM");
        public final static Property Up = new Property(16, String.class, "up", false, "UP");
    }

    public RXGroupMemberDao(DaoConfig config) {
        super(config);
    }

    public RXGroupMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"RXGROUP_MEMBER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT" + ", " +
                "\"VOIP_ACCOUNT\" TEXT" + ", " +
                "\"DISPLAY_NAME\" TEXT" + ", " +
                "\"TEL\" TEXT" + ", " +
                "\"EMAIL\" TEXT" + ", " +
                "\"REMARK\" TEXT" + ", " +
                "\"BELONG\" TEXT" + ", " +
                "\"BAN\" INTEGER NOT NULL" + ", " +
                "\"ROLE\" INTEGER NOT NULL" + ", " +
                "\"SEX\" INTEGER NOT NULL" + ", " +
                "\"EMPLOYEE_NAME\" TEXT" + ", " +
                "\"LEVEL\" TEXT" + ", " +
                "\"MTEL\" TEXT" + ", " +
                "\"AVATER_URL\" TEXT" + ", " +
                "\"AVATER_MD5\" TEXT" + ", " +
                "\"DNM\" TEXT" + ", " +
                "\"UP\" TEXT" + ");");
    }

    /** Drops the table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RXGROUP_MEMBER\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RXGroupMember entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String voipAccount = entity.getVoipAccount();
        if (voipAccount != null) {
            stmt.bindString(2, voipAccount);
        }
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(3, displayName);
        }
        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(4, tel);
        }
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }
        String belong = entity.getBelong();
        if (belong != null) {
            stmt.bindString(7, belong);
        }
        stmt.bindLong(8, entity.isBan() ? 1L : 0L);
        stmt.bindLong(9, entity.getRole());
        stmt.bindLong(10, entity.getSex());
        String employeeName = entity.getEmployeeName();
        if (employeeName != null) {
            stmt.bindString(11, employeeName);
        }
        String level = entity.getLevel();
        if (level != null) {
            stmt.bindString(12, level);
        }
        String mtel = entity.getMtel();
        if (mtel != null) {
            stmt.bindString(13, mtel);
        }
        String avaterUrl = entity.getAvaterUrl();
        if (avaterUrl != null) {
            stmt.bindString(14, avaterUrl);
        }
        String avaterMd5 = entity.getAvaterMd5();
        if (avaterMd5 != null) {
            stmt.bindString(15, avaterMd5);
        }
        String dnm = entity.getDnm();
        if (dnm != null) {
            stmt.bindString(16, dnm);
        }
        String up = entity.getUp();
        if (up != null) {
            stmt.bindString(17, up);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RXGroupMember entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String voipAccount = entity.getVoipAccount();
        if (voipAccount != null) {
            stmt.bindString(2, voipAccount);
        }
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(3, displayName);
        }
        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(4, tel);
        }
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }
        String belong = entity.getBelong();
        if (belong != null) {
            stmt.bindString(7, belong);
        }
        stmt.bindLong(8, entity.isBan() ? 1L : 0L);
        stmt.bindLong(9, entity.getRole());
        stmt.bindLong(10, entity.getSex());
        String employeeName = entity.getEmployeeName();
        if (employeeName != null) {
            stmt.bindString(11, employeeName);
        }
        String level = entity.getLevel();
        if (level != null) {
            stmt.bindString(12, level);
        }
        String mtel = entity.getMtel();
        if (mtel != null) {
            stmt.bindString(13, mtel);
        }
        String avaterUrl = entity.getAvaterUrl();
        if (avaterUrl != null) {
            stmt.bindString(14, avaterUrl);
        }
        String avaterMd5 = entity.getAvaterMd5();
        if (avaterMd5 != null) {
            stmt.bindString(15, avaterMd5);
        }
        String dnm = entity.getDnm();
        if (dnm != null) {
            stmt.bindString(16, dnm);
        }
        String up = entity.getUp();
        if (up != null) {
            stmt.bindString(17, up);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RXGroupMember readEntity(Cursor cursor, int offset) {
        RXGroupMember entity = new RXGroupMember();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RXGroupMember entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVoipAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDisplayName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTel(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRemark(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBelong(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBan(cursor.getShort(offset + 7) != 0);
        entity.setRole(cursor.getInt(offset + 8));
        entity.setSex(cursor.getInt(offset + 9));
        entity.setEmployeeName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLevel(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setMtel(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setAvaterUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAvaterMd5(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDnm(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setUp(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
    }

    @Override
    protected final Long updateKeyAfterInsert(RXGroupMember entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RXGroupMember entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(RXGroupMember entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
