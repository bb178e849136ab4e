/*
 * Maps RXMessage entities, which expose an ECMessage type, body, direction and status, onto the
 * 24-column RXMESSAGE SQLite table for greenDAO. On write, bindValues flattens the message into
 * columns: the type ordinal, a conversation row id from convertConversation, sender and receiver,
 * and body fields picked by message type, so text, location, rich-text and file-like bodies fill
 * different columns. On read, each row goes straight to RXMessage.setCursor, so the column order
 * in createTable and the parsing there must agree. Binding also changes the entity: it may rewrite
 * its session id and sid, and after an insert updateKeyAfterInsert stores the new rowid on it.
 */
package com.yuntongxun.plugin.greendao3.dao.imdao.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMessageBody;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECLocationMessageBody;
import com.yuntongxun.ecsdk.im.ECPreviewMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.greendao3.bean.DaoSession;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXConversationTools;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "RXMESSAGE".
 */
public class RXMessageDao extends AbstractDao<RXMessage, Long> {

    /**
     * Must match the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "RXMESSAGE";

    /**
     * Properties of entity RXMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument of each Property is its column position in createTable and in a
         * cursor row. bindValues binds at that position plus one, since statement parameters are
         * 1-based: Offset at position 23 binds at index 24. Id is the only primary-key property
         * and maps to "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");

        public final static Property MsgId = new Property(1, String.class, "msgid", false, "MSGID");
        public final static Property MsgType = new Property(2, Integer.class, "msgType", false, "MSG_TYPE");
        public final static Property Sid = new Property(3, Integer.class, "sid", false, "SID");
        public final static Property Sender = new Property(4, String.class, "sender", false, "SENDER");
        public final static Property Receiver = new Property(5, String.class, "receiver", false, "RECEIVER");
        public final static Property IsRead = new Property(6, Integer.class, "isRead", false, "IS_READ");
        public final static Property Text = new Property(7, String.class, "text", false, "TEXT");
        public final static Property BoxType = new Property(8, Integer.class, "boxType", false, "BOX_TYPE");
        public final static Property State = new Property(9, Integer.class, "state", false, "STATE");
        public final static Property ServerTime = new Property(10, String.class, "serverTime", false, "SERVER_TIME");
        public final static Property CreatedTime = new Property(11, String.class, "createdTime", false, "CREATED_TIME");
        public final static Property UserData = new Property(12, String.class, "userData", false, "USER_DATA");
        public final static Property Url = new Property(13, String.class, "url", false, "URL");
        public final static Property LocalPath = new Property(14, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property Duration = new Property(15, Integer.class, "duration", false, "DURATION");
        public final static Property Version = new Property(16, Integer.class, "version", false, "VERSION");
        public final static Property Remark = new Property(17, String.class, "remark", false, "REMARK");
        public final static Property MsgTypeEx = new Property(18, Integer.class, "msgTypeEx", false, "MSG_TYPE_EX");
        public final static Property ImgInfo = new Property(19, String.class, "imgInfo", false, "IMG_INFO");
        /**
         * IS_ORIGINAL_IMG holds 1 or 0 from the image body's isHPicture flag, and ORIGINAL_IMG_URL
         * holds that body's gethDImageURL value. Both are written only for IMAGE messages.
         */
        public final static Property IsOriginalImg = new Property(20, Integer.class, "IsOriginalImg", false, "IS_ORIGINAL_IMG");
        public final static Property OriginalImgUrl = new Property(21, String.class, "OriginalImgUrl", false, "ORIGINAL_IMG_URL");
        public final static Property OpenId = new Property(22, String.class, "OpenId", false, "OPEN_ID");
        public final static Property Offset = new Property(23, Integer.class, "Offset", false, "OFFSET");
    }

    public RXMessageDao(DaoConfig config) {
        super(config);
    }

    public RXMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement can run on a database that already has the table
        // without failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column except _id is nullable, and bindValues relies on this whenever it leaves a
        // parameter unbound. Because _id is INTEGER PRIMARY KEY, SQLite gives a NULL _id a fresh
        // rowid on insert.
        db.execSQL("CREATE TABLE " + constraint + "\"RXMESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MSGID\" TEXT," + // 1: msgid
                "\"MSG_TYPE\" INTEGER," + // 2: msgType
                "\"SID\" INTEGER," + // 3: sid
                "\"SENDER\" TEXT," + // 4: sender
                "\"RECEIVER\" TEXT," + // 5: receiver
                "\"IS_READ\" INTEGER," + // 6: isRead
                "\"TEXT\" TEXT," + // 7: text
                "\"BOX_TYPE\" INTEGER," + // 8: boxType
                "\"STATE\" INTEGER," + // 9: state
                "\"SERVER_TIME\" TEXT," + // 10: serverTime
                "\"CREATED_TIME\" TEXT," + // 11: createdTime
                "\"USER_DATA\" TEXT," + // 12: userData
                "\"URL\" TEXT," + // 13: url
                "\"LOCAL_PATH\" TEXT," + // 14: localPath
                "\"DURATION\" INTEGER," + // 15: duration
                "\"VERSION\" INTEGER," + // 16: version
                "\"REMARK\" TEXT," + // 17: remark
                "\"MSG_TYPE_EX\" INTEGER," + // 18: msgTypeEx
                "\"IMG_INFO\" TEXT," + // 19: imgInfo
                "\"IS_ORIGINAL_IMG\" INTEGER," + // 20: IsOriginalImg
                "\"ORIGINAL_IMG_URL\" TEXT," + // 21: OriginalImgUrl
                "\"OPEN_ID\" TEXT," + // 22: OpenId
                "\"OFFSET\" INTEGER);"); // 23: Offset
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite reports an error if the table is missing, and execSQL
        // throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RXMESSAGE\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, RXMessage entity) {
        // greenDAO reuses prepared statements across entities. Clearing first makes every
        // parameter not bound below NULL, rather than a value left over from the previous row.
        stmt.clearBindings();
        // A positive id is bound as the key. Otherwise _id stays NULL, SQLite assigns a rowid, and
        // updateKeyAfterInsert later copies that rowid back onto the entity.
        long id = entity.getId();
        if (id > 0) {
            stmt.bindLong(1, id);
        }

        String msgid = entity.getMsgId();
        if (!TextUtil.isEmpty(msgid)) {
            stmt.bindString(2, msgid);
        }

        // CMD messages are stored with TXT's ordinal, so MSG_TYPE never holds CMD's ordinal. Every
        // other type is stored as its own ordinal. A CMD body is still written to TEXT by the text
        // branch below.
        Integer msgType = entity.getType().ordinal();
        if (msgType == ECMessage.Type.CMD.ordinal()) {
            stmt.bindLong(3, ECMessage.Type.TXT.ordinal());
        } else {
            stmt.bindLong(3, msgType);
        }
        // convertConversation may rewrite the entity's session id and may create a conversation
        // row, so binding a message touches the database beyond this statement.
        long cid = convertConversation(entity);
        // The SID column always gets the conversation id, but the entity's sid is overwritten only
        // when it is zero or negative. For example, sid 0 with conversation 7 becomes 7, while sid
        // 5 stays 5 even though 7 is stored.
        if (entity.getSid() <= 0) {
            entity.setSid((int) cid);
        }
        stmt.bindLong(4, cid);

        // Sender and receiver are bound only when TextUtil.isEmpty rejects them as empty.
        // Otherwise they are stored as NULL.
        String sender = entity.getForm();
        if (!TextUtil.isEmpty(sender)) {
            stmt.bindString(5, sender);
        }

        String receiver = entity.getTo();

        if (!TextUtil.isEmpty(receiver)) {
            stmt.bindString(6, receiver);
        }

        // isRead is unboxed straight into the binding, so the entity must supply a value. The same
        // holds for version below.
        Integer isRead = entity.getIsRead();
        stmt.bindLong(7, isRead);

        // Without a body, TEXT, URL, LOCAL_PATH, DURATION, IMG_INFO, IS_ORIGINAL_IMG and
        // ORIGINAL_IMG_URL all stay NULL.
        ECMessageBody body = entity.getBody();

        if (body != null) {
            // This branch casts the body to ECTextMessageBody for both TXT and CMD, so messages of
            // these types must carry a text body.
            if (entity.getType() == ECMessage.Type.TXT || entity.getType() == ECMessage.Type.CMD) {
                ECTextMessageBody textBody = (ECTextMessageBody) body;
                String text = textBody.getMessage();
                if (!TextUtil.isEmpty(text)) {
                    stmt.bindString(8, text);
                }
            } else if (entity.getType() == ECMessage.Type.LOCATION) {
                ECLocationMessageBody locationBody = (ECLocationMessageBody) body;
                // A location is stored as the body's toString() text in TEXT, with its local URL
                // in LOCAL_PATH. No remote URL is written for locations.
                String loc = locationBody.toString();

                if (!TextUtil.isEmpty(loc)) {
                    stmt.bindString(8, loc);
                }

                String localPath = locationBody.getLocalUrl();
                if (!TextUtil.isEmpty(localPath)) {
                    stmt.bindString(15, localPath);
                }
            } else if (entity.getType() == ECMessage.Type.RICH_TEXT) {
                ECPreviewMessageBody previewBody = (ECPreviewMessageBody) body;
                // Rich text is serialised by RXMessage.buildRichBody into TEXT. The preview's
                // remote and local URLs go to URL and LOCAL_PATH, the same columns file bodies
                // use.
                String richBody = entity.buildRichBody(previewBody);

                if (!TextUtil.isEmpty(richBody)) {
                    stmt.bindString(8, richBody);
                }

                String remoteUrl = previewBody.getRemoteUrl();
                if (!TextUtil.isEmpty(remoteUrl)) {
                    stmt.bindString(14, remoteUrl);
                }

                String localUrl = previewBody.getLocalUrl();
                if (!TextUtil.isEmpty(localUrl)) {
                    stmt.bindString(15, localUrl);
                }

            } else if (entity.getType() == ECMessage.Type.FILE || entity.getType() == ECMessage.Type.IMAGE
                    || entity.getType() == ECMessage.Type.VOICE || entity.getType() == ECMessage.Type.VIDEO) {
                // FILE, IMAGE, VOICE and VIDEO share the file-body handling: the remote URL goes
                // to URL and the local URL to LOCAL_PATH, each only when non-empty.
                ECFileMessageBody fileBody = (ECFileMessageBody) body;

                String remoteUrl = fileBody.getRemoteUrl();
                if (!TextUtil.isEmpty(remoteUrl)) {
                    stmt.bindString(14, remoteUrl);
                }

                String localUrl = fileBody.getLocalUrl();
                if (!TextUtil.isEmpty(localUrl)) {
                    stmt.bindString(15, localUrl);
                }

                // The voice duration is bound only when a local URL exists. A voice message with
                // no local file therefore keeps DURATION as NULL.
                if (body instanceof ECVoiceMessageBody) {
                    Integer duration = ((ECVoiceMessageBody) body).getDuration();
                    if (!TextUtil.isEmpty(localUrl)) {
                        stmt.bindLong(16, duration);
                    }
                }

                // DURATION also serves as a size column. For FILE, and for IMAGE and VIDEO below,
                // it holds the body's length rather than a time.
                if (entity.getType() == ECMessage.Type.FILE) {
                    stmt.bindLong(16, fileBody.getLength());
                }

                // IMG_INFO comes from the entity itself, not from the body, for both images and
                // videos.
                if (entity.getType() == ECMessage.Type.IMAGE || entity.getType() == ECMessage.Type.VIDEO) {
                    String ImgInfo = entity.getImgInfo();
                    if (!TextUtil.isEmpty(ImgInfo)) {
                        stmt.bindString(20, ImgInfo);
                    }
                    if (entity.getType() == ECMessage.Type.VIDEO) {
                        stmt.bindLong(16, ((ECVideoMessageBody) body).getLength());
                    } else {
                        // The remaining cast assumes any IMAGE message carries an
                        // ECImageMessageBody.
                        ECImageMessageBody imageMessageBody = (ECImageMessageBody) body;
                        //原图
                        stmt.bindLong(21, imageMessageBody.isHPicture() ? 1 : 0);
                        //原图地址
                        String originalUrl = imageMessageBody.gethDImageURL();
                        if (!TextUtil.isEmpty(originalUrl)) {
                            stmt.bindString(22, originalUrl);
                        }
                        // The image length is bound last in this branch and fills DURATION, as for
                        // files and videos.
                        stmt.bindLong(16, imageMessageBody.getLength());
                    }
                }
            }
        }

        // A missing direction is stored as 0, the same value as the direction whose ordinal is 0.
        // Both a null direction and that direction give BOX_TYPE 0.
        Integer box = entity.getDirection() == null ? 0 : entity.getDirection().ordinal();
        stmt.bindLong(9, box);


        // STATE, like MSG_TYPE, BOX_TYPE and MSG_TYPE_EX, stores an enum ordinal. Reordering those
        // enums would change the meaning of rows already stored.
        Integer state = entity.getMsgStatus().ordinal();
        stmt.bindLong(10, state);

        // Times are stored as decimal millisecond strings in TEXT columns. A value of 0 or less is
        // replaced by the current time, so SERVER_TIME is never left NULL. For example, msgTime 0
        // stores the value of System.currentTimeMillis() at bind time.
        Long msgtime = entity.getMsgTime();
        if (msgtime > 0) {
            stmt.bindString(11, String.valueOf(msgtime));
        } else {
            stmt.bindString(11, String.valueOf(System.currentTimeMillis()));
        }

        // Creation time uses the same fallback. It calls currentTimeMillis separately, so the two
        // fallback values can differ slightly.
        Long creatime = entity.getCreatedTime();
        if (creatime > 0) {
            stmt.bindString(12, String.valueOf(creatime));
        } else {
            stmt.bindString(12, String.valueOf(System.currentTimeMillis()));
        }


        String userdata = entity.getUserData();
        if (!TextUtil.isEmpty(userdata)) {
            stmt.bindString(13, userdata);
        }


        // VERSION is always bound. REMARK has no binding in either overload, so every insert or
        // update through this DAO writes it as NULL.
        Integer version = entity.getVersion();
        stmt.bindLong(17, version);


        // MSG_TYPE_EX holds the ordinal of the entity's messagType and stays NULL when none is
        // set.
        UserData.messagType msgeType = entity.getMessageType();
        if (msgeType != null) {
            stmt.bindLong(19, msgeType.ordinal());
        }

        // OPEN_ID is bound only when non-empty, and OFFSET only when non-null. Both are otherwise
        // NULL.
        String OpenID = entity.getOpenId();
        if (!TextUtil.isEmpty(OpenID)) {
            stmt.bindString(23, OpenID);
        }

        Integer offset = entity.getOffset();
        if (offset != null) {
            stmt.bindLong(24, offset);
        }
    }

    /**
     * Repeats the DatabaseStatement overload against Android's SQLiteStatement. Both must change
     * together, or rows written through the two statement types will differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RXMessage entity) {
        stmt.clearBindings();
        long id = entity.getId();
        if (id > 0) {
            stmt.bindLong(1, id);
        }

        String msgid = entity.getMsgId();
        if (!TextUtil.isEmpty(msgid)) {
            stmt.bindString(2, msgid);
        }

        Integer msgType = entity.getType().ordinal();
        if (msgType == ECMessage.Type.CMD.ordinal()) {
            stmt.bindLong(3, ECMessage.Type.TXT.ordinal());
        } else {
            stmt.bindLong(3, msgType);
        }
        // As in the other overload, this call can create a conversation row and change the
        // entity's session id and sid before the SID column is bound.
        long cid = convertConversation(entity);
        if (entity.getSid() <= 0) {
            entity.setSid((int) cid);
        }
        stmt.bindLong(4, cid);

        String sender = entity.getForm();
        if (!TextUtil.isEmpty(sender)) {
            stmt.bindString(5, sender);
        }

        String receiver = entity.getTo();
        if (!TextUtil.isEmpty(receiver)) {
            stmt.bindString(6, receiver);
        }

        Integer isRead = entity.getIsRead();
        stmt.bindLong(7, isRead);

        ECMessageBody body = entity.getBody();
        if (body != null) {

            if (entity.getType() == ECMessage.Type.TXT || entity.getType() == ECMessage.Type.CMD) {
                ECTextMessageBody textBody = (ECTextMessageBody) body;
                String text = textBody.getMessage();
                if (!TextUtil.isEmpty(text)) {
                    stmt.bindString(8, text);
                }
            } else if (entity.getType() == ECMessage.Type.LOCATION) {
                ECLocationMessageBody locationBody = (ECLocationMessageBody) body;
                String loc = locationBody.toString();
                if (!TextUtil.isEmpty(loc)) {
                    stmt.bindString(8, loc);
                }

                String localPath = locationBody.getLocalUrl();
                if (!TextUtil.isEmpty(localPath)) {
                    stmt.bindString(15, localPath);
                }
            } else if (entity.getType() == ECMessage.Type.RICH_TEXT) {
                ECPreviewMessageBody previewBody = (ECPreviewMessageBody) body;
                String richBody = entity.buildRichBody(previewBody);
                if (!TextUtil.isEmpty(richBody)) {
                    stmt.bindString(8, richBody);
                }

                String remoteUrl = previewBody.getRemoteUrl();
                if (!TextUtil.isEmpty(remoteUrl)) {
                    stmt.bindString(14, remoteUrl);
                }

                String localUrl = previewBody.getLocalUrl();
                if (!TextUtil.isEmpty(localUrl)) {
                    stmt.bindString(15, localUrl);
                }

            } else if (entity.getType() == ECMessage.Type.FILE || entity.getType() == ECMessage.Type.IMAGE
                    || entity.getType() == ECMessage.Type.VOICE || entity.getType() == ECMessage.Type.VIDEO) {
                ECFileMessageBody fileBody = (ECFileMessageBody) body;

                String remoteUrl = fileBody.getRemoteUrl();
                if (!TextUtil.isEmpty(remoteUrl)) {
                    stmt.bindString(14, remoteUrl);
                }

                String localUrl = fileBody.getLocalUrl();
                if (!TextUtil.isEmpty(localUrl)) {
                    stmt.bindString(15, localUrl);
                }

                if (body instanceof ECVoiceMessageBody) {
                    Integer duration = ((ECVoiceMessageBody) body).getDuration();
                    if (!TextUtil.isEmpty(localUrl)) {
                        stmt.bindLong(16, duration);
                    }
                }

                if (entity.getType() == ECMessage.Type.FILE) {
                    stmt.bindLong(16, fileBody.getLength());
                }


                if (entity.getType() == ECMessage.Type.IMAGE || entity.getType() == ECMessage.Type.VIDEO) {
                    String ImgInfo = entity.getImgInfo();
                    if (!TextUtil.isEmpty(ImgInfo)) {
                        stmt.bindString(20, ImgInfo);
                    }

                    if (entity.getType() == ECMessage.Type.VIDEO) {
                        stmt.bindLong(16, ((ECVideoMessageBody) body).getLength());
                    } else {
                        ECImageMessageBody imageMessageBody = (ECImageMessageBody) body;
                        //原图
                        stmt.bindLong(21, imageMessageBody.isHPicture() ? 1 : 0);
                        //原图地址
                        String originalUrl = imageMessageBody.gethDImageURL();
                        if (!TextUtil.isEmpty(originalUrl)) {
                            stmt.bindString(22, originalUrl);
                        }
                        stmt.bindLong(16, imageMessageBody.getLength());
                    }
                }
            }
        }

        Integer box = entity.getDirection() == null ? 0 : entity.getDirection().ordinal();
        stmt.bindLong(9, box);

        Integer state = entity.getMsgStatus().ordinal();
        stmt.bindLong(10, state);

        Long msgtime = entity.getMsgTime();

        if (msgtime > 0) {
            stmt.bindString(11, String.valueOf(msgtime));
        } else {
            stmt.bindString(11, String.valueOf(System.currentTimeMillis()));
        }

        Long creatime = entity.getCreatedTime();

        if (creatime > 0) {
            // Concatenating with "" gives the same decimal string as String.valueOf in the other
            // overload.
            stmt.bindString(12, creatime + "");
        } else {
            stmt.bindString(12, System.currentTimeMillis() + "");
        }


        String userdata = entity.getUserData();
        if (!TextUtil.isEmpty(userdata)) {
            stmt.bindString(13, userdata);
        }

        Integer version = entity.getVersion();
        stmt.bindLong(17, version);

        UserData.messagType msgeType = entity.getMessageType();
        if (msgeType != null) {
            stmt.bindLong(19, msgeType.ordinal());
        }

        String OpenID = entity.getOpenId();
        if (!TextUtil.isEmpty(OpenID)) {
            stmt.bindString(23, OpenID);
        }

        Integer offset = entity.getOffset();
        if (offset != null) {
            stmt.bindLong(24, offset);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at the given column offset and returns null for a NULL value. A nonzero offset
        // lets the key be read from a row that has other columns first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public RXMessage readEntity(Cursor cursor, int offset) {
        // All column parsing is delegated to RXMessage.setCursor, which must read the columns in
        // createTable order starting at offset.
        RXMessage entity = new RXMessage();
        entity.setCursor(cursor, offset);
        return entity;
    }


    @Override
    public void readEntity(Cursor cursor, RXMessage entity, int offset) {
        // Used to refresh an existing instance. It overwrites the entity's fields from the same
        // cursor layout instead of allocating a new one.
        entity.setCursor(cursor, offset);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(RXMessage entity, long rowId) {
        // Copies SQLite's rowid onto the entity, so later updates and deletes by key reach the row
        // just inserted.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(RXMessage entity) {
        // Tolerates a null entity by returning null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RXMessage entity) {
        // Unlike getKey, this dereferences entity directly, so it must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true unconditionally for this entity type.
        return true;
    }

    /**
     * Finds or creates the conversation row for a message and returns its id. File-transfer
     * messages are first moved to the fixed session id "~ytxfa", so they all share one
     * conversation. This session id change is made on the entity itself and stays after binding.
     */
    private long convertConversation(RXMessage intent) {
        if (intent.isFileTransfer()) {
            intent.setSessionId("~ytxfa");
        }

        // The returned id is a long. bindValues narrows it to int only when copying it into the
        // entity's sid.
        RXConversation conversation = DBRXConversationTools.getInstance().getOrCreateSessionId(intent.getSessionId());
        return conversation.getId();
    }

}
