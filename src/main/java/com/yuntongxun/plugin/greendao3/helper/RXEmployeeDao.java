/*
 * Maps RXEmployee objects to the RXEMPLOYEE SQLite table for greenDAO. The nested Properties list
 * fixes each field's column order, and createTable and dropTable manage the schema and its two
 * indexes. The two bindValues methods write an entity into a prepared statement, while readKey and
 * the two readEntity methods build values back from a cursor row. Every position is tied to one
 * layout: property ordinal n is cursor column offset+n and statement parameter n+1, so adding,
 * removing or reordering a column means changing Properties, the CREATE statement, both bindValues
 * and both readEntity methods together. The string uid, not the SQLite row id, is the primary key.
 */
package com.yuntongxun.plugin.greendao3.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.yuntongxun.plugin.common.common.utils.PingYinFormat;
import com.yuntongxun.plugin.greendao3.bean.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * <b>类名称</b>：RXEmployeeDao<br/>
 * <b>类描述</b> 人员实体DAO<br/>
 */
public class RXEmployeeDao extends AbstractDao<RXEmployee, String> {

    /**
     * Table name used unquoted in the two CREATE INDEX statements; the CREATE and DROP statements
     * spell the same name in quotes.
     */
    public static final String TABLENAME = "RXEMPLOYEE";

    /**
     * Properties of entity RXEmployee.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * only Uid passes true, matching the TEXT PRIMARY KEY column in createTable.
         */
        public final static Property Uid = new Property(0, String.class, "uid", true, "UID");
        public final static Property Unm = new Property(1, String.class, "unm", false, "UNM");
        public final static Property Sex = new Property(2, String.class, "sex", false, "SEX");
        public final static Property Fnm = new Property(3, String.class, "fnm", false, "FNM");
        public final static Property Py = new Property(4, String.class, "py", false, "PY");
        public final static Property Up = new Property(5, String.class, "up", false, "UP");
        public final static Property Udid = new Property(6, String.class, "udid", false, "UDID");
        public final static Property Udpid = new Property(7, String.class, "udpid", false, "UDPID");
        public final static Property Mtel = new Property(8, String.class, "mtel", false, "MTEL");
        public final static Property Tel = new Property(9, String.class, "tel", false, "TEL");
        public final static Property Mail = new Property(10, String.class, "mail", false, "MAIL");
        public final static Property Qq = new Property(11, String.class, "qq", false, "QQ");
        public final static Property Url = new Property(12, String.class, "url", false, "URL");
        public final static Property Sign = new Property(13, String.class, "sign", false, "SIGN");
        public final static Property Md5 = new Property(14, String.class, "md5", false, "MD5");
        public final static Property Voip = new Property(15, String.class, "voip", false, "VOIP");
        public final static Property Isl = new Property(16, String.class, "isl", false, "ISL");
        /**
         * Its column name is the SQL keyword ORDER, which works only because createTable quotes
         * every column name; raw SQL touching this column has to quote it too.
         */
        public final static Property Order = new Property(17, String.class, "order", false, "ORDER");
        public final static Property Oltype = new Property(18, String.class, "oltype", false, "OLTYPE");
        public final static Property Olsubtype = new Property(19, String.class, "olsubtype", false, "OLSUBTYPE");
        public final static Property Olnetwork = new Property(20, String.class, "olnetwork", false, "OLNETWORK");
        /**
         * Type is the only non-String property, stored as INTEGER and read with getInt, so a
         * stored value outside int range would not come back intact.
         */
        public final static Property Type = new Property(21, Integer.class, "type", false, "TYPE");
        public final static Property Isloc = new Property(22, String.class, "isloc", false, "ISLOC");
        public final static Property Remark = new Property(23, String.class, "remark", false, "REMARK");
        public final static Property Account = new Property(24, String.class, "account", false, "ACCOUNT");
        public final static Property OaAccount = new Property(25, String.class, "oaAccount", false, "OA_ACCOUNT");
        public final static Property Level = new Property(26, String.class, "level", false, "LEVEL");
        public final static Property UserLevel = new Property(27, String.class, "userLevel", false, "USER_LEVEL");
        public final static Property UserStatus = new Property(28, String.class, "userStatus", false, "USER_STATUS");
    }


    /**
     * Builds the DAO from a config alone, with no session.
     */
    public RXEmployeeDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Session-aware constructor, used when the DAO is created through a DaoSession.
     */
    public RXEmployeeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     *  创建表动作 <br/>
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is reused for the two indexes, so with ifNotExists true a repeat call is
        // harmless, while with false a second call fails on the existing table.
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"RXEMPLOYEE\" (" + //
                "\"UID\" TEXT PRIMARY KEY NOT NULL ," + // 0: uid
                "\"UNM\" TEXT," + // 1: unm
                "\"SEX\" TEXT," + // 2: sex
                "\"FNM\" TEXT," + // 3: fnm
                "\"PY\" TEXT," + // 4: py
                "\"UP\" TEXT," + // 5: up
                "\"UDID\" TEXT," + // 6: udid
                "\"UDPID\" TEXT," + // 7: udpid
                "\"MTEL\" TEXT," + // 8: mtel
                "\"TEL\" TEXT," + // 9: tel
                "\"MAIL\" TEXT," + // 10: mail
                "\"QQ\" TEXT," + // 11: qq
                "\"URL\" TEXT," + // 12: url
                "\"SIGN\" TEXT," + // 13: sign
                "\"MD5\" TEXT," + // 14: md5
                "\"VOIP\" TEXT," + // 15: voip
                "\"ISL\" TEXT," + // 16: isl
                "\"ORDER\" TEXT," + // 17: order
                "\"OLTYPE\" TEXT," + // 18: oltype
                "\"OLSUBTYPE\" TEXT," + // 19: olsubtype
                "\"OLNETWORK\" TEXT," + // 20: olnetwork
                "\"TYPE\" INTEGER," + // 21: type
                "\"ISLOC\" TEXT," + // 22: isloc
                "\"REMARK\" TEXT," + // 23: remark
                "\"ACCOUNT\" TEXT," + // 24: account
                "\"OA_ACCOUNT\" TEXT," + // 25: oaAccount
                "\"LEVEL\" TEXT," + // 26: level
                "\"USER_LEVEL\" TEXT," + // 27: userLevel
                "\"USER_STATUS\" TEXT);"); // 28: userStatus
        // Index on ACCOUNT for lookups by account value.
        db.execSQL("CREATE INDEX " + constraint + "indexAccount " + "ON " + TABLENAME + "(ACCOUNT);");
        // Composite index led by UID, followed by UDID and UDPID; queries filtering on UDID or
        // UDPID without UID cannot use its leading column.
        db.execSQL("CREATE INDEX " + constraint + "indexUid " + "ON " + TABLENAME + "(UID , UDID , UDPID)");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table also drops its indexes in SQLite, so no separate DROP INDEX is needed
        // before createTable runs again.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RXEMPLOYEE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RXEmployee entity) {
        // Clearing first is required because statements are reused: a null field below is simply
        // not bound, and without the clear it would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();

        String uid = entity.getUid();
        if (uid != null) {
            // Bind indexes are 1-based, one more than the Property ordinal and cursor offset; for
            // example Account is ordinal 24, read at offset+24 and bound at 25.
            stmt.bindString(1, uid);
        }
 
        String unm = entity.getUnm();
        if (unm != null) {
            stmt.bindString(2, unm);
        }
 
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(3, sex);
        }
 
        String fnm = entity.getFnm();
        if (fnm != null) {
            stmt.bindString(4, fnm);
        }
 
        String py = entity.getPy();
        // A null py stays unbound and is stored as NULL; only a non-null value enters the branch
        // below.
        if (py != null) {

            // Fallback for an empty py: when unm has text, py is replaced by
            // PingYinFormat.pyFormat(unm). For example, py "" with a non-empty unm stores the
            // formatted unm, while py "" with an empty unm stores "".
            if (TextUtils.isEmpty(py) && !TextUtils.isEmpty(entity.getUnm())) {
                try {
                    // Only the local variable changes; the entity's own py field keeps its empty
                    // value, so the object in memory and the stored row can differ after the
                    // write.
                    py = PingYinFormat.pyFormat(entity.getUnm());
                } catch (Exception e) {
                    // Fail to get py
                }
            }

            stmt.bindString(5, py);
        }
 
        String up = entity.getUp();
        if (up != null) {
            stmt.bindString(6, up);
        }
 
        String udid = entity.getUdid();
        if (udid != null) {
            stmt.bindString(7, udid);
        }
 
        String udpid = entity.getUdpid();
        if (udpid != null) {
            stmt.bindString(8, udpid);
        }
 
        String mtel = entity.getMtel();
        if (mtel != null) {
            stmt.bindString(9, mtel);
        }
 
        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(10, tel);
        }
 
        String mail = entity.getMail();
        if (mail != null) {
            stmt.bindString(11, mail);
        }
 
        String qq = entity.getQq();
        if (qq != null) {
            stmt.bindString(12, qq);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(13, url);
        }
 
        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(14, sign);
        }
 
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(15, md5);
        }
 
        String voip = entity.getVoip();
        if (voip != null) {
            stmt.bindString(16, voip);
        }
 
        String isl = entity.getIsl();
        if (isl != null) {
            stmt.bindString(17, isl);
        }
 
        String order = entity.getOrder();
        if (order != null) {
            stmt.bindString(18, order);
        }
 
        String oltype = entity.getOltype();
        if (oltype != null) {
            stmt.bindString(19, oltype);
        }
 
        String olsubtype = entity.getOlsubtype();
        if (olsubtype != null) {
            stmt.bindString(20, olsubtype);
        }
 
        String olnetwork = entity.getOlnetwork();
        if (olnetwork != null) {
            stmt.bindString(21, olnetwork);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // The Integer is unboxed and widened to long for the INTEGER column.
            stmt.bindLong(22, type);
        }
 
        String isloc = entity.getIsloc();
        if (isloc != null) {
            stmt.bindString(23, isloc);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(24, remark);
        }
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(25, account);
        }
 
        String oaAccount = entity.getOaAccount();
        if (oaAccount != null) {
            stmt.bindString(26, oaAccount);
        }
 
        String level = entity.getLevel();
        if (level != null) {
            stmt.bindString(27, level);
        }
 
        String userLevel = entity.getUserLevel();
        if (userLevel != null) {
            stmt.bindString(28, userLevel);
        }
 
        String userStatus = entity.getUserStatus();
        if (userStatus != null) {
            stmt.bindString(29, userStatus);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RXEmployee entity) {
        // Same column layout and null handling as the DatabaseStatement overload, but py is bound
        // exactly as the entity holds it, with no value derived from unm.
        stmt.clearBindings();
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(1, uid);
        }
 
        String unm = entity.getUnm();
        if (unm != null) {
            stmt.bindString(2, unm);
        }
 
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(3, sex);
        }
 
        String fnm = entity.getFnm();
        if (fnm != null) {
            stmt.bindString(4, fnm);
        }
 
        String py = entity.getPy();
        if (py != null) {
            stmt.bindString(5, py);
        }
 
        String up = entity.getUp();
        if (up != null) {
            stmt.bindString(6, up);
        }
 
        String udid = entity.getUdid();
        if (udid != null) {
            stmt.bindString(7, udid);
        }
 
        String udpid = entity.getUdpid();
        if (udpid != null) {
            stmt.bindString(8, udpid);
        }
 
        String mtel = entity.getMtel();
        if (mtel != null) {
            stmt.bindString(9, mtel);
        }
 
        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(10, tel);
        }
 
        String mail = entity.getMail();
        if (mail != null) {
            stmt.bindString(11, mail);
        }
 
        String qq = entity.getQq();
        if (qq != null) {
            stmt.bindString(12, qq);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(13, url);
        }
 
        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(14, sign);
        }
 
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(15, md5);
        }
 
        String voip = entity.getVoip();
        if (voip != null) {
            stmt.bindString(16, voip);
        }
 
        String isl = entity.getIsl();
        if (isl != null) {
            stmt.bindString(17, isl);
        }
 
        String order = entity.getOrder();
        if (order != null) {
            stmt.bindString(18, order);
        }
 
        String oltype = entity.getOltype();
        if (oltype != null) {
            stmt.bindString(19, oltype);
        }
 
        String olsubtype = entity.getOlsubtype();
        if (olsubtype != null) {
            stmt.bindString(20, olsubtype);
        }
 
        String olnetwork = entity.getOlnetwork();
        if (olnetwork != null) {
            stmt.bindString(21, olnetwork);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(22, type);
        }
 
        String isloc = entity.getIsloc();
        if (isloc != null) {
            stmt.bindString(23, isloc);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(24, remark);
        }
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(25, account);
        }
 
        String oaAccount = entity.getOaAccount();
        if (oaAccount != null) {
            stmt.bindString(26, oaAccount);
        }
 
        String level = entity.getLevel();
        if (level != null) {
            stmt.bindString(27, level);
        }
 
        String userLevel = entity.getUserLevel();
        if (userLevel != null) {
            stmt.bindString(28, userLevel);
        }
 
        String userStatus = entity.getUserStatus();
        if (userStatus != null) {
            stmt.bindString(29, userStatus);
        }
    }

    /**
     *
     * @param cursor
     * @param offset 列偏移量
     * @return
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the primary-key column at offset, giving null when that column is SQL NULL.
        String uid = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        return uid;
    }

    @Override
    public RXEmployee readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order; each isNull check maps SQL NULL back to
        // null, so a stored empty string and a stored NULL come back different.
        RXEmployee entity = new RXEmployee( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // unm
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sex
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fnm
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // py
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // up
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // udid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // udpid
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mtel
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // tel
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // mail
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // qq
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // url
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // sign
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // md5
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // voip
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // isl
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // order
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // oltype
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // olsubtype
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // olnetwork
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // type
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // isloc
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // remark
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // account
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // oaAccount
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // level
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // userLevel
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28) // userStatus
        );
        // Returns a new instance; the overload below fills an existing entity instead.
        return entity;
    }

    /**
     *  指定列索引
     * @param cursor
     * @param entity 返回实体
     * @param offset 偏移量
     */
    @Override
    public void readEntity(Cursor cursor, RXEmployee entity, int offset) {
        // Overwrites every field, including uid, from columns offset to offset+28, so fields whose
        // columns are NULL become null rather than keeping old values.
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUnm(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSex(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFnm(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPy(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUp(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUdid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUdpid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMtel(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTel(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMail(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setQq(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSign(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setMd5(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setVoip(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setIsl(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setOrder(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setOltype(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setOlsubtype(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setOlnetwork(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setType(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setIsloc(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setRemark(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setAccount(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setOaAccount(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setLevel(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setUserLevel(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setUserStatus(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
    }

    /**
     *  插入后获取主键
     * @param entity 实体对象
     * @param rowId  插入的行号
     * @return 实体的 uid
     */
    @Override
    protected final String updateKeyAfterInsert(RXEmployee entity, long rowId) {
        // The key is the caller-supplied uid, so the rowId SQLite assigned is not used.
        return entity.getUid();
    }

    @Override
    public String getKey(RXEmployee entity) {
        // Null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RXEmployee entity) {
        // The entity counts as keyed only when uid is non-null; an empty uid still counts as a
        // key.
        return entity.getUid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO refresh and update existing entity instances in place,
        // which relies on the overwrite readEntity overload above.
        return true;
    }
    
}
