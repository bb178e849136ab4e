package com.yuntongxun.plugin.greendao3.dao.logindao.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.yuntongxun.plugin.greendao3.bean.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "RXVOIP_USER_INFO".
 */
public class RXVoipUserInfoDao extends AbstractDao<RXVoipUserInfo, Long> {

    public static final String TABLENAME = "RXVOIP_USER_INFO";

    /**
     * Properties of entity RXVoipUserInfo; the ordinal is the column index.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Account = new Property(1, String.class, "account", false, "ACCOUNT");
        public final static Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public final static Property Photourl = new Property(3, String.class, "photourl", false, "PHOTOURL");
        public final static Property Urlmd5 = new Property(4, String.class, "urlmd5", false, "URLMD5");
        public final static Property Sex = new Property(5, String.class, "sex", false, "SEX");
        public final static Property Signature = new Property(6, String.class, "signature", false, "SIGNATURE");
        public final static Property Phonenum = new Property(7, String.class, "phonenum", false, "PHONENUM");
        public final static Property Mobile = new Property(8, String.class, "mobile", false, "MOBILE");
        public final static Property Voipaccount = new Property(9, String.class, "voipaccount", false, "VOIPACCOUNT");
        public final static Property CompId = new Property(10, String.class, "compId", false, "COMP_ID");
        public final static Property Companyname = new Property(11, String.class, "companyname", false, "COMPANYNAME");
    }

    public RXVoipUserInfoDao(DaoConfig config) {
        super(config);
    }

    public RXVoipUserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"RXVOIP_USER_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT" + ", " +
                "\"ACCOUNT\" TEXT" + ", " +
                "\"NICKNAME\" TEXT" + ", " +
                "\"PHOTOURL\" TEXT" + ", " +
                "\"URLMD5\" TEXT" + ", " +
                "\"SEX\" TEXT" + ", " +
                "\"SIGNATURE\" TEXT" + ", " +
                "\"PHONENUM\" TEXT" + ", " +
                "\"MOBILE\" TEXT" + ", " +
                "\"VOIPACCOUNT\" TEXT" + ", " +
                "\"COMP_ID\" TEXT" + ", " +
                "\"COMPANYNAME\" TEXT" + ");");
    }

    /** Drops the table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RXVOIP_USER_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RXVoipUserInfo entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(2, account);
        }
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }
        String photourl = entity.getPhotourl();
        if (photourl != null) {
            stmt.bindString(4, photourl);
        }
        String urlmd5 = entity.getUrlmd5();
        if (urlmd5 != null) {
            stmt.bindString(5, urlmd5);
        }
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(6, sex);
        }
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(7, signature);
        }
        String phonenum = entity.getPhonenum();
        if (phonenum != null) {
            stmt.bindString(8, phonenum);
        }
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(9, mobile);
        }
        String voipaccount = entity.getVoipaccount();
        if (voipaccount != null) {
            stmt.bindString(10, voipaccount);
        }
        String compId = entity.getCompId();
        if (compId != null) {
            stmt.bindString(11, compId);
        }
        String companyname = entity.getCompanyname();
        if (companyname != null) {
            stmt.bindString(12, companyname);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RXVoipUserInfo entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(2, account);
        }
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }
        String photourl = entity.getPhotourl();
        if (photourl != null) {
            stmt.bindString(4, photourl);
        }
        String urlmd5 = entity.getUrlmd5();
        if (urlmd5 != null) {
            stmt.bindString(5, urlmd5);
        }
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(6, sex);
        }
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(7, signature);
        }
        String phonenum = entity.getPhonenum();
        if (phonenum != null) {
            stmt.bindString(8, phonenum);
        }
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(9, mobile);
        }
        String voipaccount = entity.getVoipaccount();
        if (voipaccount != null) {
            stmt.bindString(10, voipaccount);
        }
        String compId = entity.getCompId();
        if (compId != null) {
            stmt.bindString(11, compId);
        }
        String companyname = entity.getCompanyname();
        if (companyname != null) {
            stmt.bindString(12, companyname);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RXVoipUserInfo readEntity(Cursor cursor, int offset) {
        RXVoipUserInfo entity = new RXVoipUserInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RXVoipUserInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhotourl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrlmd5(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSex(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSignature(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPhonenum(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMobile(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setVoipaccount(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCompId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCompanyname(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(RXVoipUserInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RXVoipUserInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(RXVoipUserInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
