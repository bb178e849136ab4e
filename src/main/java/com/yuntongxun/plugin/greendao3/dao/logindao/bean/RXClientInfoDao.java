/*
 * Maps RXClientInfo objects to rows of the RXCLIENT_INFO SQLite table, filling in the hooks the
 * greenDAO AbstractDao base class calls for writes, reads and keys. Properties fixes each field's
 * ordinal and column name, and createTable builds the table with the columns in that order plus a
 * unique index on ACCOUNT. On writes, bindValues binds each non-null field at position ordinal +
 * 1; on reads, readKey and readEntity take column offset + ordinal from a cursor. After an insert,
 * updateKeyAfterInsert copies the row id into the entity. The ordinals, the CREATE TABLE column
 * list, the bind positions and the constructor argument order in readEntity must all stay aligned,
 * because nothing checks them against each other.
 */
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
 * The type arguments make RXClientInfo the row type and Long the key type. That Long is what
 * readKey, getKey and updateKeyAfterInsert return, and it matches the single INTEGER PRIMARY KEY
 * column _id.
 */
public class RXClientInfoDao extends AbstractDao<RXClientInfo, Long> {

    /**
     * Public name of the table. createTable and dropTable do not read this constant; they repeat
     * the same name as quoted literals. Renaming the table therefore means changing this constant
     * and both SQL strings together.
     */
    public static final String TABLENAME = "RXCLIENT_INFO";

    /**
     * Properties of entity RXClientInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes the ordinal, the Java type, the entity field name, whether it is the
         * primary key, and the column name. Id is the only primary key and the only Long; every
         * other property is a String stored as TEXT. The ordinal drives both sides of the mapping:
         * the cursor column is offset + ordinal, and the statement bind position is ordinal + 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ClientPwd = new Property(1, String.class, "clientPwd", false, "CLIENT_PWD");
        public final static Property Appid = new Property(2, String.class, "appid", false, "APPID");
        public final static Property Apptoken = new Property(3, String.class, "apptoken", false, "APPTOKEN");
        public final static Property Subaccount = new Property(4, String.class, "subaccount", false, "SUBACCOUNT");
        public final static Property Subtoken = new Property(5, String.class, "subtoken", false, "SUBTOKEN");
        public final static Property Voipaccount = new Property(6, String.class, "voipaccount", false, "VOIPACCOUNT");
        public final static Property Voippasswd = new Property(7, String.class, "voippasswd", false, "VOIPPASSWD");
        public final static Property CompanyInvite = new Property(8, String.class, "companyInvite", false, "COMPANY_INVITE");
        public final static Property Companyid = new Property(9, String.class, "companyid", false, "COMPANYID");
        public final static Property Companyname = new Property(10, String.class, "companyname", false, "COMPANYNAME");
        public final static Property RestHost = new Property(11, String.class, "restHost", false, "REST_HOST");
        public final static Property Nickname = new Property(12, String.class, "nickname", false, "NICKNAME");
        public final static Property Photomd5 = new Property(13, String.class, "photomd5", false, "PHOTOMD5");
        public final static Property Photourl = new Property(14, String.class, "photourl", false, "PHOTOURL");
        public final static Property Sex = new Property(15, String.class, "sex", false, "SEX");
        public final static Property Signature = new Property(16, String.class, "signature", false, "SIGNATURE");
        public final static Property Username = new Property(17, String.class, "username", false, "USERNAME");
        public final static Property Authtag = new Property(18, String.class, "authtag", false, "AUTHTAG");
        public final static Property Phonenum = new Property(19, String.class, "phonenum", false, "PHONENUM");
        /**
         * ACCOUNT (ordinal 20) is the column covered by the unique index built in createTable. It
         * is read from cursor column offset + 20 and bound at position 21.
         */
        public final static Property Account = new Property(20, String.class, "account", false, "ACCOUNT");
        public final static Property Tel = new Property(21, String.class, "tel", false, "TEL");
        public final static Property VidyoFQDN = new Property(22, String.class, "vidyoFQDN", false, "VIDYO_FQDN");
        public final static Property RoomId = new Property(23, String.class, "roomId", false, "ROOM_ID");
        public final static Property RoomUrl = new Property(24, String.class, "roomUrl", false, "ROOM_URL");
        public final static Property ConfExten = new Property(25, String.class, "confExten", false, "CONF_EXTEN");
        public final static Property EntityId = new Property(26, String.class, "entityId", false, "ENTITY_ID");
        public final static Property StaffNo = new Property(27, String.class, "staffNo", false, "STAFF_NO");
        public final static Property Passmd5 = new Property(28, String.class, "passmd5", false, "PASSMD5");
        public final static Property Depart_name = new Property(29, String.class, "depart_name", false, "DEPART_NAME");
        public final static Property Duty = new Property(30, String.class, "duty", false, "DUTY");
        public final static Property User_pinyin = new Property(31, String.class, "user_pinyin", false, "USER_PINYIN");
        public final static Property User_initial = new Property(32, String.class, "user_initial", false, "USER_INITIAL");
        public final static Property IsLeader = new Property(33, String.class, "isLeader", false, "IS_LEADER");
        public final static Property Fmpasswd = new Property(34, String.class, "fmpasswd", false, "FMPASSWD");
        public final static Property FileCode = new Property(35, String.class, "fileCode", false, "FILE_CODE");
        public final static Property OaAccount = new Property(36, String.class, "oaAccount", false, "OA_ACCOUNT");
        public final static Property OnlineState = new Property(37, String.class, "onlineState", false, "ONLINE_STATE");
        public final static Property Level = new Property(38, String.class, "level", false, "LEVEL");
        public final static Property UserLevel = new Property(39, String.class, "userLevel", false, "USER_LEVEL");
        public final static Property Modifypasswd = new Property(40, String.class, "modifypasswd", false, "MODIFYPASSWD");
        /**
         * This property name starts with a capital letter, unlike its neighbours. The getter and
         * setter used below are getDisplayNum and setDisplayNum, and the column is DISPLAY_NUM at
         * ordinal 41.
         */
        public final static Property DisplayNum = new Property(41, String.class, "DisplayNum", false, "DISPLAY_NUM");
        public final static Property DisplayNumRemark = new Property(42, String.class, "DisplayNumRemark", false, "DISPLAY_NUM_REMARK");
        public final static Property ConnectorStrs = new Property(43, String.class, "connectorStrs", false, "CONNECTOR_STRS");
        public final static Property LvsStrs = new Property(44, String.class, "lvsStrs", false, "LVS_STRS");
        public final static Property FileserverStrs = new Property(45, String.class, "fileserverStrs", false, "FILESERVER_STRS");
        public final static Property ClientVerdesc = new Property(46, String.class, "clientVerdesc", false, "CLIENT_VERDESC");
        public final static Property DownloadAddr = new Property(47, String.class, "downloadAddr", false, "DOWNLOAD_ADDR");
        public final static Property ClientUpdateTag = new Property(48, String.class, "clientUpdateTag", false, "CLIENT_UPDATE_TAG");
        public final static Property ClientVersion = new Property(49, String.class, "clientVersion", false, "CLIENT_VERSION");
        public final static Property Size = new Property(50, String.class, "size", false, "SIZE");
        /**
         * This is the last ordinal, 51, so the table has 52 columns in all (ordinals 0 to 51). The
         * highest bind position is therefore 52 and the highest cursor column is offset + 51. A
         * new property would take ordinal 52 and need matching edits in createTable, both
         * bindValues methods and both readEntity methods.
         */
        public final static Property LoginTokenMd5 = new Property(51, String.class, "loginTokenMd5", false, "LOGIN_TOKEN_MD5");
    }


    /**
     * Passes the configuration straight to AbstractDao without attaching any DaoSession.
     */
    public RXClientInfoDao(DaoConfig config) {
        super(config);
    }

    /**
     * Also hands the DaoSession to the base class. This class keeps no reference to the session
     * itself.
     */
    public RXClientInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is put into both CREATE statements, so with ifNotExists true the call
        // can be repeated on an existing database without error. With false, the "IF NOT EXISTS "
        // text is omitted, and a second call fails because the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The columns are listed in ordinal order. _id is declared INTEGER PRIMARY KEY, which in
        // SQLite makes it an alias of the rowid: a row inserted with a NULL _id gets the next
        // rowid automatically. No column is NOT NULL, so every field may be null. The unique index
        // that follows on ACCOUNT rejects a second row with the same non-null ACCOUNT. SQLite
        // treats NULLs as distinct in a unique index, so several rows with a NULL ACCOUNT are
        // allowed.
        db.execSQL("CREATE TABLE " + constraint + "\"RXCLIENT_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CLIENT_PWD\" TEXT," + // 1: clientPwd
                "\"APPID\" TEXT," + // 2: appid
                "\"APPTOKEN\" TEXT," + // 3: apptoken
                "\"SUBACCOUNT\" TEXT," + // 4: subaccount
                "\"SUBTOKEN\" TEXT," + // 5: subtoken
                "\"VOIPACCOUNT\" TEXT," + // 6: voipaccount
                "\"VOIPPASSWD\" TEXT," + // 7: voippasswd
                "\"COMPANY_INVITE\" TEXT," + // 8: companyInvite
                "\"COMPANYID\" TEXT," + // 9: companyid
                "\"COMPANYNAME\" TEXT," + // 10: companyname
                "\"REST_HOST\" TEXT," + // 11: restHost
                "\"NICKNAME\" TEXT," + // 12: nickname
                "\"PHOTOMD5\" TEXT," + // 13: photomd5
                "\"PHOTOURL\" TEXT," + // 14: photourl
                "\"SEX\" TEXT," + // 15: sex
                "\"SIGNATURE\" TEXT," + // 16: signature
                "\"USERNAME\" TEXT," + // 17: username
                "\"AUTHTAG\" TEXT," + // 18: authtag
                "\"PHONENUM\" TEXT," + // 19: phonenum
                "\"ACCOUNT\" TEXT," + // 20: account
                "\"TEL\" TEXT," + // 21: tel
                "\"VIDYO_FQDN\" TEXT," + // 22: vidyoFQDN
                "\"ROOM_ID\" TEXT," + // 23: roomId
                "\"ROOM_URL\" TEXT," + // 24: roomUrl
                "\"CONF_EXTEN\" TEXT," + // 25: confExten
                "\"ENTITY_ID\" TEXT," + // 26: entityId
                "\"STAFF_NO\" TEXT," + // 27: staffNo
                "\"PASSMD5\" TEXT," + // 28: passmd5
                "\"DEPART_NAME\" TEXT," + // 29: depart_name
                "\"DUTY\" TEXT," + // 30: duty
                "\"USER_PINYIN\" TEXT," + // 31: user_pinyin
                "\"USER_INITIAL\" TEXT," + // 32: user_initial
                "\"IS_LEADER\" TEXT," + // 33: isLeader
                "\"FMPASSWD\" TEXT," + // 34: fmpasswd
                "\"FILE_CODE\" TEXT," + // 35: fileCode
                "\"OA_ACCOUNT\" TEXT," + // 36: oaAccount
                "\"ONLINE_STATE\" TEXT," + // 37: onlineState
                "\"LEVEL\" TEXT," + // 38: level
                "\"USER_LEVEL\" TEXT," + // 39: userLevel
                "\"MODIFYPASSWD\" TEXT," + // 40: modifypasswd
                "\"DISPLAY_NUM\" TEXT," + // 41: DisplayNum
                "\"DISPLAY_NUM_REMARK\" TEXT," + // 42: DisplayNumRemark
                "\"CONNECTOR_STRS\" TEXT," + // 43: connectorStrs
                "\"LVS_STRS\" TEXT," + // 44: lvsStrs
                "\"FILESERVER_STRS\" TEXT," + // 45: fileserverStrs
                "\"CLIENT_VERDESC\" TEXT," + // 46: clientVerdesc
                "\"DOWNLOAD_ADDR\" TEXT," + // 47: downloadAddr
                "\"CLIENT_UPDATE_TAG\" TEXT," + // 48: clientUpdateTag
                "\"CLIENT_VERSION\" TEXT," + // 49: clientVersion
                "\"SIZE\" TEXT," + // 50: size
                "\"LOGIN_TOKEN_MD5\" TEXT);"); // 51: loginTokenMd5
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_RXCLIENT_INFO_ACCOUNT ON RXCLIENT_INFO"
                + " (\"ACCOUNT\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, the statement fails if the table is absent; with true, dropping a
        // missing table is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RXCLIENT_INFO\"";
        // In SQLite, dropping the table also removes IDX_RXCLIENT_INFO_ACCOUNT, so no separate
        // DROP INDEX is needed before createTable runs again.
        db.execSQL(sql);
    }

    /**
     * This is the write path for the greenDAO DatabaseStatement wrapper. Each field goes to bind
     * position ordinal + 1 because SQLite parameters start at 1. For example, clientPwd at ordinal
     * 1 binds at 2, and account at ordinal 20 binds at 21. The SQLiteStatement overload below must
     * bind exactly the same positions.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, RXClientInfo entity) {
        // A prepared statement can be reused across entities. Clearing first resets every
        // parameter to NULL, so a field that is null in this entity is written as NULL rather than
        // keeping the value bound for the previous entity.
        stmt.clearBindings();

        // A null id is left unbound, so NULL reaches the _id column. SQLite then assigns the
        // rowid. For example, an insert into a table whose largest _id is 4 typically stores 5,
        // which updateKeyAfterInsert later writes back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Every String field follows the same pattern: read through the getter, and bind only when
        // the value is non-null. Because of the clearBindings call above, a skipped field stays
        // NULL.
        String clientPwd = entity.getClientPwd();
        if (clientPwd != null) {
            stmt.bindString(2, clientPwd);
        }

        String appid = entity.getAppid();
        if (appid != null) {
            stmt.bindString(3, appid);
        }

        String apptoken = entity.getApptoken();
        if (apptoken != null) {
            stmt.bindString(4, apptoken);
        }

        String subaccount = entity.getSubaccount();
        if (subaccount != null) {
            stmt.bindString(5, subaccount);
        }

        String subtoken = entity.getSubtoken();
        if (subtoken != null) {
            stmt.bindString(6, subtoken);
        }

        String voipaccount = entity.getVoipaccount();
        if (voipaccount != null) {
            stmt.bindString(7, voipaccount);
        }

        String voippasswd = entity.getVoippasswd();
        if (voippasswd != null) {
            stmt.bindString(8, voippasswd);
        }

        String companyInvite = entity.getCompanyInvite();
        if (companyInvite != null) {
            stmt.bindString(9, companyInvite);
        }

        String companyid = entity.getCompanyid();
        if (companyid != null) {
            stmt.bindString(10, companyid);
        }

        String companyname = entity.getCompanyname();
        if (companyname != null) {
            stmt.bindString(11, companyname);
        }

        String restHost = entity.getRestHost();
        if (restHost != null) {
            stmt.bindString(12, restHost);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(13, nickname);
        }

        String photomd5 = entity.getPhotomd5();
        if (photomd5 != null) {
            stmt.bindString(14, photomd5);
        }

        String photourl = entity.getPhotourl();
        if (photourl != null) {
            stmt.bindString(15, photourl);
        }

        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(16, sex);
        }

        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(17, signature);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(18, username);
        }

        String authtag = entity.getAuthtag();
        if (authtag != null) {
            stmt.bindString(19, authtag);
        }

        String phonenum = entity.getPhonenum();
        if (phonenum != null) {
            stmt.bindString(20, phonenum);
        }

        // Binding a non-null account that another row already holds makes an insert fail on the
        // unique ACCOUNT index.
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(21, account);
        }

        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(22, tel);
        }

        String vidyoFQDN = entity.getVidyoFQDN();
        if (vidyoFQDN != null) {
            stmt.bindString(23, vidyoFQDN);
        }

        String roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindString(24, roomId);
        }

        String roomUrl = entity.getRoomUrl();
        if (roomUrl != null) {
            stmt.bindString(25, roomUrl);
        }

        String confExten = entity.getConfExten();
        if (confExten != null) {
            stmt.bindString(26, confExten);
        }

        String entityId = entity.getEntityId();
        if (entityId != null) {
            stmt.bindString(27, entityId);
        }

        String staffNo = entity.getStaffNo();
        if (staffNo != null) {
            stmt.bindString(28, staffNo);
        }

        String passmd5 = entity.getPassmd5();
        if (passmd5 != null) {
            stmt.bindString(29, passmd5);
        }

        String depart_name = entity.getDepart_name();
        if (depart_name != null) {
            stmt.bindString(30, depart_name);
        }

        String duty = entity.getDuty();
        if (duty != null) {
            stmt.bindString(31, duty);
        }

        String user_pinyin = entity.getUser_pinyin();
        if (user_pinyin != null) {
            stmt.bindString(32, user_pinyin);
        }

        String user_initial = entity.getUser_initial();
        if (user_initial != null) {
            stmt.bindString(33, user_initial);
        }

        String isLeader = entity.getIsLeader();
        if (isLeader != null) {
            stmt.bindString(34, isLeader);
        }

        String fmpasswd = entity.getFmpasswd();
        if (fmpasswd != null) {
            stmt.bindString(35, fmpasswd);
        }

        String fileCode = entity.getFileCode();
        if (fileCode != null) {
            stmt.bindString(36, fileCode);
        }

        String oaAccount = entity.getOaAccount();
        if (oaAccount != null) {
            stmt.bindString(37, oaAccount);
        }

        String onlineState = entity.getOnlineState();
        if (onlineState != null) {
            stmt.bindString(38, onlineState);
        }

        String level = entity.getLevel();
        if (level != null) {
            stmt.bindString(39, level);
        }

        String userLevel = entity.getUserLevel();
        if (userLevel != null) {
            stmt.bindString(40, userLevel);
        }

        String modifypasswd = entity.getModifypasswd();
        if (modifypasswd != null) {
            stmt.bindString(41, modifypasswd);
        }

        // The local variable keeps the capitalized property name as it stands. It binds at 42
        // because its ordinal is 41.
        String DisplayNum = entity.getDisplayNum();
        if (DisplayNum != null) {
            stmt.bindString(42, DisplayNum);
        }

        String DisplayNumRemark = entity.getDisplayNumRemark();
        if (DisplayNumRemark != null) {
            stmt.bindString(43, DisplayNumRemark);
        }

        String connectorStrs = entity.getConnectorStrs();
        if (connectorStrs != null) {
            stmt.bindString(44, connectorStrs);
        }

        String lvsStrs = entity.getLvsStrs();
        if (lvsStrs != null) {
            stmt.bindString(45, lvsStrs);
        }

        String fileserverStrs = entity.getFileserverStrs();
        if (fileserverStrs != null) {
            stmt.bindString(46, fileserverStrs);
        }

        String clientVerdesc = entity.getClientVerdesc();
        if (clientVerdesc != null) {
            stmt.bindString(47, clientVerdesc);
        }

        String downloadAddr = entity.getDownloadAddr();
        if (downloadAddr != null) {
            stmt.bindString(48, downloadAddr);
        }

        String clientUpdateTag = entity.getClientUpdateTag();
        if (clientUpdateTag != null) {
            stmt.bindString(49, clientUpdateTag);
        }

        String clientVersion = entity.getClientVersion();
        if (clientVersion != null) {
            stmt.bindString(50, clientVersion);
        }

        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(51, size);
        }

        // This is the final binding, at position 52 for ordinal 51. If a column is added, this
        // method gains a 53rd position, and the SQLiteStatement overload must gain the same one.
        String loginTokenMd5 = entity.getLoginTokenMd5();
        if (loginTokenMd5 != null) {
            stmt.bindString(52, loginTokenMd5);
        }
    }

    /**
     * This is the same binding written against Android's SQLiteStatement, which AbstractDao may
     * use instead of the DatabaseStatement wrapper. Any change to positions or null handling has
     * to be made here and in the overload above, or the two write paths will store different rows.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RXClientInfo entity) {
        // This reset also applies to a reused native statement, for the same reason as in the
        // other overload: null fields must not inherit earlier values.
        stmt.clearBindings();

        // As above, a null id leaves _id NULL so SQLite chooses the rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String clientPwd = entity.getClientPwd();
        if (clientPwd != null) {
            stmt.bindString(2, clientPwd);
        }

        String appid = entity.getAppid();
        if (appid != null) {
            stmt.bindString(3, appid);
        }

        String apptoken = entity.getApptoken();
        if (apptoken != null) {
            stmt.bindString(4, apptoken);
        }

        String subaccount = entity.getSubaccount();
        if (subaccount != null) {
            stmt.bindString(5, subaccount);
        }

        String subtoken = entity.getSubtoken();
        if (subtoken != null) {
            stmt.bindString(6, subtoken);
        }

        String voipaccount = entity.getVoipaccount();
        if (voipaccount != null) {
            stmt.bindString(7, voipaccount);
        }

        String voippasswd = entity.getVoippasswd();
        if (voippasswd != null) {
            stmt.bindString(8, voippasswd);
        }

        String companyInvite = entity.getCompanyInvite();
        if (companyInvite != null) {
            stmt.bindString(9, companyInvite);
        }

        String companyid = entity.getCompanyid();
        if (companyid != null) {
            stmt.bindString(10, companyid);
        }

        String companyname = entity.getCompanyname();
        if (companyname != null) {
            stmt.bindString(11, companyname);
        }

        String restHost = entity.getRestHost();
        if (restHost != null) {
            stmt.bindString(12, restHost);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(13, nickname);
        }

        String photomd5 = entity.getPhotomd5();
        if (photomd5 != null) {
            stmt.bindString(14, photomd5);
        }

        String photourl = entity.getPhotourl();
        if (photourl != null) {
            stmt.bindString(15, photourl);
        }

        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(16, sex);
        }

        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(17, signature);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(18, username);
        }

        String authtag = entity.getAuthtag();
        if (authtag != null) {
            stmt.bindString(19, authtag);
        }

        String phonenum = entity.getPhonenum();
        if (phonenum != null) {
            stmt.bindString(20, phonenum);
        }

        // Account binds at position 21 here too, matching ordinal 20 plus one.
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(21, account);
        }

        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(22, tel);
        }

        String vidyoFQDN = entity.getVidyoFQDN();
        if (vidyoFQDN != null) {
            stmt.bindString(23, vidyoFQDN);
        }

        String roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindString(24, roomId);
        }

        String roomUrl = entity.getRoomUrl();
        if (roomUrl != null) {
            stmt.bindString(25, roomUrl);
        }

        String confExten = entity.getConfExten();
        if (confExten != null) {
            stmt.bindString(26, confExten);
        }

        String entityId = entity.getEntityId();
        if (entityId != null) {
            stmt.bindString(27, entityId);
        }

        String staffNo = entity.getStaffNo();
        if (staffNo != null) {
            stmt.bindString(28, staffNo);
        }

        String passmd5 = entity.getPassmd5();
        if (passmd5 != null) {
            stmt.bindString(29, passmd5);
        }

        String depart_name = entity.getDepart_name();
        if (depart_name != null) {
            stmt.bindString(30, depart_name);
        }

        String duty = entity.getDuty();
        if (duty != null) {
            stmt.bindString(31, duty);
        }

        String user_pinyin = entity.getUser_pinyin();
        if (user_pinyin != null) {
            stmt.bindString(32, user_pinyin);
        }

        String user_initial = entity.getUser_initial();
        if (user_initial != null) {
            stmt.bindString(33, user_initial);
        }

        String isLeader = entity.getIsLeader();
        if (isLeader != null) {
            stmt.bindString(34, isLeader);
        }

        String fmpasswd = entity.getFmpasswd();
        if (fmpasswd != null) {
            stmt.bindString(35, fmpasswd);
        }

        String fileCode = entity.getFileCode();
        if (fileCode != null) {
            stmt.bindString(36, fileCode);
        }

        String oaAccount = entity.getOaAccount();
        if (oaAccount != null) {
            stmt.bindString(37, oaAccount);
        }

        String onlineState = entity.getOnlineState();
        if (onlineState != null) {
            stmt.bindString(38, onlineState);
        }

        String level = entity.getLevel();
        if (level != null) {
            stmt.bindString(39, level);
        }

        String userLevel = entity.getUserLevel();
        if (userLevel != null) {
            stmt.bindString(40, userLevel);
        }

        String modifypasswd = entity.getModifypasswd();
        if (modifypasswd != null) {
            stmt.bindString(41, modifypasswd);
        }

        String DisplayNum = entity.getDisplayNum();
        if (DisplayNum != null) {
            stmt.bindString(42, DisplayNum);
        }

        String DisplayNumRemark = entity.getDisplayNumRemark();
        if (DisplayNumRemark != null) {
            stmt.bindString(43, DisplayNumRemark);
        }

        String connectorStrs = entity.getConnectorStrs();
        if (connectorStrs != null) {
            stmt.bindString(44, connectorStrs);
        }

        String lvsStrs = entity.getLvsStrs();
        if (lvsStrs != null) {
            stmt.bindString(45, lvsStrs);
        }

        String fileserverStrs = entity.getFileserverStrs();
        if (fileserverStrs != null) {
            stmt.bindString(46, fileserverStrs);
        }

        String clientVerdesc = entity.getClientVerdesc();
        if (clientVerdesc != null) {
            stmt.bindString(47, clientVerdesc);
        }

        String downloadAddr = entity.getDownloadAddr();
        if (downloadAddr != null) {
            stmt.bindString(48, downloadAddr);
        }

        String clientUpdateTag = entity.getClientUpdateTag();
        if (clientUpdateTag != null) {
            stmt.bindString(49, clientUpdateTag);
        }

        String clientVersion = entity.getClientVersion();
        if (clientVersion != null) {
            stmt.bindString(50, clientVersion);
        }

        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(51, size);
        }

        // This is the last position, 52, matching the last binding of the DatabaseStatement
        // overload.
        String loginTokenMd5 = entity.getLoginTokenMd5();
        if (loginTokenMd5 != null) {
            stmt.bindString(52, loginTokenMd5);
        }
    }

    /**
     * Reads only the primary key from the row that starts at column offset. The key is always at
     * offset + 0, because Id has ordinal 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is checked first because Cursor.getLong does not return null for a NULL column.
        // Without the check, a missing id could read as a number instead of null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new entity from the row whose first column is at offset. Each value comes from
     * column offset + ordinal. With offset 0, ACCOUNT is read from column 20; with offset 10, the
     * same field comes from column 30. This lets the method read the columns wherever they start
     * in the cursor.
     */
    @Override
    public RXClientInfo readEntity(Cursor cursor, int offset) {
        // The 52 values are passed by position, ordered by ordinal. Since every argument after id
        // is a String, a change in the order of the entity constructor's parameters would still
        // compile and would silently put values in the wrong fields. Each NULL column becomes a
        // null field rather than an empty string.
        RXClientInfo entity = new RXClientInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // clientPwd
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // appid
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // apptoken
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // subaccount
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // subtoken
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // voipaccount
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // voippasswd
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // companyInvite
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // companyid
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // companyname
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // restHost
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // nickname
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // photomd5
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // photourl
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // sex
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // signature
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // username
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // authtag
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // phonenum
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // account
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // tel
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // vidyoFQDN
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // roomId
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // roomUrl
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // confExten
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // entityId
                cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // staffNo
                cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // passmd5
                cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // depart_name
                cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // duty
                cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // user_pinyin
                cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // user_initial
                cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // isLeader
                cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // fmpasswd
                cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // fileCode
                cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // oaAccount
                cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // onlineState
                cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // level
                cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39), // userLevel
                cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // modifypasswd
                cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // DisplayNum
                cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42), // DisplayNumRemark
                cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43), // connectorStrs
                cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44), // lvsStrs
                cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45), // fileserverStrs
                cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46), // clientVerdesc
                cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47), // downloadAddr
                cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48), // clientUpdateTag
                cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49), // clientVersion
                cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50), // size
                cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51) // loginTokenMd5
        );
        // The entity is returned without further processing; any attaching to a session or cache
        // is left to the caller in the base class.
        return entity;
    }

    /**
     * Refills an existing entity in place instead of allocating a new one. Every field, including
     * the id, is overwritten from the row, so values the caller changed and did not save are lost.
     */
    @Override
    public void readEntity(Cursor cursor, RXClientInfo entity, int offset) {
        // As in readKey, a NULL _id produces a null id rather than a number from getLong.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setClientPwd(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAppid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setApptoken(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSubaccount(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSubtoken(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVoipaccount(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setVoippasswd(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCompanyInvite(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCompanyid(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCompanyname(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRestHost(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setNickname(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPhotomd5(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPhotourl(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSex(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSignature(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setUsername(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setAuthtag(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setPhonenum(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setAccount(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setTel(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setVidyoFQDN(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setRoomId(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setRoomUrl(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setConfExten(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setEntityId(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setStaffNo(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setPassmd5(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setDepart_name(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setDuty(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setUser_pinyin(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setUser_initial(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setIsLeader(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setFmpasswd(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setFileCode(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setOaAccount(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setOnlineState(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setLevel(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setUserLevel(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        entity.setModifypasswd(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        // The capitalized setter matches the DisplayNum property name; it reads column offset +
        // 41.
        entity.setDisplayNum(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setDisplayNumRemark(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
        entity.setConnectorStrs(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        entity.setLvsStrs(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        entity.setFileserverStrs(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45));
        entity.setClientVerdesc(cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46));
        entity.setDownloadAddr(cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47));
        entity.setClientUpdateTag(cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48));
        entity.setClientVersion(cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49));
        entity.setSize(cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50));
        // This is the last column, offset + 51. The setter calls here must cover every ordinal
        // that the constructor call above covers, or a refreshed entity would keep stale values in
        // the missing fields.
        entity.setLoginTokenMd5(cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51));
    }

    /**
     * Called after an insert with the rowid SQLite reported. Because _id is an alias of the rowid,
     * that value is the row's primary key.
     */
    @Override
    protected final Long updateKeyAfterInsert(RXClientInfo entity, long rowId) {
        // Writing the key back lets later updates and deletes of the same object find its row. For
        // example, after an insert returns rowId 5, getKey on this entity returns 5.
        entity.setId(rowId);
        // The long rowId is boxed to Long for the base class, which uses it as the entity's key.
        return rowId;
    }

    /**
     * Returns the entity's id, which is null both for a null entity and for an entity not yet
     * inserted.
     */
    @Override
    public Long getKey(RXClientInfo entity) {
        // A null entity is accepted here and yields null instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Reports whether the entity already carries a primary key value. Unlike getKey, this calls
     * getId directly, so the entity passed in must not be null.
     */
    @Override
    public boolean hasKey(RXClientInfo entity) {
        // A freshly built entity with no id returns false until updateKeyAfterInsert or a read
        // sets one.
        return entity.getId() != null;
    }

    /**
     * Tells AbstractDao that RXClientInfo objects can be changed after construction, which the
     * setter-based readEntity and updateKeyAfterInsert in this class depend on.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // The value is fixed: entities of this DAO are always reported as updatable.
        return true;
    }

}
