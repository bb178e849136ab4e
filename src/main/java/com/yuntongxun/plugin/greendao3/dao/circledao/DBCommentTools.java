/*
 * Reads and deletes stored moment comments through one shared, lazily created instance whose DAO
 * is looked up in DaoMasterHelper. queryComment joins each comment to the employee table twice:
 * once for the commenter and once for the accepter. This fills in names, photo, sex and MD5 fields
 * that the comment table lacks. The other methods use greenDAO query builders on the same DAO.
 * Each method checks the inherited dao first and returns an empty list, null, 0 or nothing when it
 * is absent.
 */
package com.yuntongxun.plugin.greendao3.dao.circledao;

import android.database.Cursor;
import android.text.TextUtils;

import com.yuntongxun.plugin.greendao3.dao.circledao.bean.Comment;
import com.yuntongxun.plugin.greendao3.dao.circledao.bean.CommentDao;
import com.yuntongxun.plugin.greendao3.helper.DaoHelper;
import com.yuntongxun.plugin.greendao3.helper.DaoMasterHelper;
import com.yuntongxun.plugin.greendao3.helper.RXEmployeeDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * 朋友圈评论相关
 */
public class DBCommentTools extends DaoHelper<Comment> {

    /**
     * Shared instance, created on the first getInstance call and set back to null by resetDao.
     */
    public static DBCommentTools instance;

    public static DBCommentTools getInstance() {
        if (instance == null) {
            instance = new DBCommentTools();
        }
        return instance;
    }


    @Override
    public AbstractDao<Comment, ?> initDao() {
        return DaoMasterHelper.getInstance().getDao(Comment.class);
    }

    @Override
    protected void resetDao() {
        // Only drops the cached instance, so the next getInstance call creates a new object.
        instance = null;
    }


    /**
     * 查询朋友圈评论信息
     * @param momentVersion 朋友圈Version
     */
    public List<Comment> queryComment(String momentVersion) {
        List<Comment> result = new ArrayList<>();
        // Without a DAO the caller gets an empty list, never null.
        if (dao == null) {
            return result;
        }
        // 转义单引号，防止拼接的SQL被篡改
        String escapedVersion = momentVersion == null ? null : momentVersion.replace("'", "''");
        StringBuilder builder = new StringBuilder();
        // The select order fixes the cursor indices read below: 14 columns, from the comment id at
        // 0 to the commenter's photo MD5 at 13. Adding or moving a column means shifting every
        // setter after it. RXEMPLOYEE is joined on the commenter account and the _EMPLOYEE alias
        // on the accepter account, so index 10 is the accepter's name. LEFT JOINs keep comments
        // whose accounts have no employee row, with those fields null. Rows come back in ascending
        // id order.
        builder.append("SELECT CIRCLE_COMMENT.").append(CommentDao.Properties.Id.columnName)
                .append(",CIRCLE_COMMENT.").append(CommentDao.Properties.MsgId.columnName)
                .append(",CIRCLE_COMMENT.").append(CommentDao.Properties.Version.columnName)
                .append(",CIRCLE_COMMENT.").append(CommentDao.Properties.PhoneNum.columnName)
                .append(",CIRCLE_COMMENT.").append(CommentDao.Properties.Account.columnName)
                .append(",CIRCLE_COMMENT.").append(CommentDao.Properties.Content.columnName)
                .append(",CIRCLE_COMMENT.").append(CommentDao.Properties.Time.columnName)
                .append(",RXEMPLOYEE.").append(RXEmployeeDao.Properties.Unm.columnName)
                .append(",CIRCLE_COMMENT.").append(CommentDao.Properties.AccepterAccount.columnName)
                .append(",CIRCLE_COMMENT.").append(CommentDao.Properties.AccepterPhoneNum.columnName)
                .append(",_EMPLOYEE.UNM, RXEMPLOYEE.").append(RXEmployeeDao.Properties.Url.columnName)
                .append(",RXEMPLOYEE.").append(RXEmployeeDao.Properties.Sex.columnName)
                .append(",RXEMPLOYEE.").append(RXEmployeeDao.Properties.Md5.columnName)
                .append(" FROM CIRCLE_COMMENT  LEFT JOIN RXEMPLOYEE ON CIRCLE_COMMENT.")
                .append(CommentDao.Properties.Account.columnName).append(" = RXEMPLOYEE.")
                .append(RXEmployeeDao.Properties.Account.columnName)
                .append(" LEFT JOIN RXEMPLOYEE as _EMPLOYEE  ON CIRCLE_COMMENT.")
                .append(CommentDao.Properties.AccepterAccount.columnName).append(" = _EMPLOYEE.")
                .append(RXEmployeeDao.Properties.Account.columnName)
                .append(" WHERE ").append(CommentDao.Properties.Version.columnName).append(" = '")
                .append(escapedVersion).append("'")
                .append(" ORDER BY CIRCLE_COMMENT.").append(CommentDao.Properties.Id.columnName).append(" ASC");
        Cursor cursor = dao.getSession().getDatabase().rawQuery(builder.toString(), null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // i starts at -1 so the first ++i reads column 0 and each later ++i moves one
                // column right.
                int i = -1;
                Comment comment = new Comment();
                comment.setId(cursor.getLong(++i));
                comment.setMsgId(cursor.getLong(++i));
                comment.setVersion(cursor.getString(++i));
                comment.setPhoneNum(cursor.getString(++i));
                comment.setAccount(cursor.getString(++i));
                comment.setContent(cursor.getString(++i));
                comment.setTime(cursor.getString(++i));
                comment.setUserName(cursor.getString(++i));
                comment.setAccepterAccount(cursor.getString(++i));
                comment.setAccepterPhoneNum(cursor.getString(++i));
                comment.setAccepterUserName(cursor.getString(++i));
                comment.setPhotoUrl(cursor.getString(++i));
                comment.setSex(cursor.getString(++i));
                comment.setPhotoMD5(cursor.getString(++i));
                result.add(comment);
            }
        }
        // The cursor is closed once every row has been copied into Comment objects.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return result;
    }


    /**
     * 通过朋友圈Version删除评论信息
     */
    public void deleteCommentByVersion(String momentVersion) {
        if (dao == null) {
            return;
        }
        // Removes every comment with this version in one SQL DELETE, leaving entities already
        // cached in the session attached.
        WhereCondition where = CommentDao.Properties.Version.eq(momentVersion);
        dao.queryBuilder().where(where).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除评论信息
     */
    public void deleteCommentById(String commentId) {
        // A null or empty id returns without issuing any delete.
        if (dao == null || TextUtils.isEmpty(commentId)) {
            return;
        }
        WhereCondition where = CommentDao.Properties.Id.eq(commentId);
        dao.queryBuilder().where(where).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 查询朋友圈评论信息
     */
    public Comment queryCommentById(String commentId) {
        if (dao == null) {
            return null;
        }
        // Returns the first element of the matching list, or null when nothing matches.
        List<Comment> comments = query(CommentDao.Properties.Id.eq(commentId));
        if (comments != null && comments.size() > 0) {
            return comments.get(0);
        }
        return null;
    }


    /**
     * Gets the largest comment id by sorting all rows by id descending and taking the first;
     * returns 0 when the table is empty or no DAO exists.
     */
    public long getLastComment() {
        if (dao == null) {
            return 0;
        }

        QueryBuilder<Comment> commentQueryBuilder = dao.queryBuilder();
        commentQueryBuilder.orderDesc(CommentDao.Properties.Id);
        List<Comment> comments = commentQueryBuilder.list();

        if (comments != null && comments.size() > 0) {
            return comments.get(0).getId();
        }

        return 0;
    }
}
