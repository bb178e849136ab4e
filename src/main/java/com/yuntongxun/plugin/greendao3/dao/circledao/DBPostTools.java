/*
 * Reads and deletes circle posts stored in the MY_POST_CIRCLE_NEWS table through one shared helper
 * returned by getInstance. The two queries are built as raw SQL, run on the session's database,
 * and their cursor columns are copied into Post objects by position. The two deletes go through
 * greenDAO query builders. Every method first checks the inherited dao and returns an empty list,
 * null or nothing when it is missing. queryPostById also fills the sender's name, sex, photo,
 * photo digest and department by joining the employee and department tables.
 */
package com.yuntongxun.plugin.greendao3.dao.circledao;

import android.database.Cursor;

import com.yuntongxun.plugin.greendao3.dao.circledao.bean.Post;
import com.yuntongxun.plugin.greendao3.dao.circledao.bean.PostDao;
import com.yuntongxun.plugin.greendao3.helper.DaoHelper;
import com.yuntongxun.plugin.greendao3.helper.DaoMasterHelper;
import com.yuntongxun.plugin.greendao3.helper.RXDepartmentDao;
import com.yuntongxun.plugin.greendao3.helper.RXEmployeeDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.WhereCondition;

public class DBPostTools extends DaoHelper<Post> {

    /**
     * Shared instance, created lazily by getInstance and cleared by resetDao.
     */
    public static DBPostTools instance;

    /**
     * Creates the helper on the first call and returns that same object on later calls until
     * resetDao clears it.
     */
    public static DBPostTools getInstance() {
        if (instance == null)
            instance = new DBPostTools();
        return instance;
    }

    @Override
    public void resetDao() {
        // Dropping the reference makes the next getInstance build a fresh helper, while callers
        // that still hold the old object keep using it.
        instance = null;
    }


    /**
     * 获取post
     *
     * @param pageCount
     * @param id
     */
    public List<Post> getPostList(String userid, int pageCount, long id) {
        // Returns one page of one sender's posts, newest time first, with at most pageCount
        // entries. An id of -1 means the first page; any other id keeps only posts whose id is
        // below it.
        List<Post> items = new ArrayList<Post>();
        if (dao == null)
            return items;
        String sql = "SELECT * FROM "
                + "MY_POST_CIRCLE_NEWS";
        // Example: pageCount 20 and id 120 give WHERE sender = ? AND id < '120' ORDER BY time DESC
        // LIMIT 20, and userid is bound to the placeholder.
        if (id == -1) {
            sql = sql + " WHERE " + "MY_POST_CIRCLE_NEWS" + "." + PostDao.Properties.Sender.columnName + " = ? ";
        } else {
            sql = sql + " WHERE " + "MY_POST_CIRCLE_NEWS" + "."
                    + PostDao.Properties.Sender.columnName
                    + " = ? "
                    + " AND "
                    + "MY_POST_CIRCLE_NEWS"
                    + "."
                    + PostDao.Properties.Id.columnName + " < '" + id + "' ";
        }
        sql += " ORDER BY " + "MY_POST_CIRCLE_NEWS" + "." + PostDao.Properties.Time.columnName + " DESC "
                + " LIMIT " + pageCount;
        // The sender is passed as a bind argument; String.valueOf turns a null userid into the
        // text "null".
        Cursor c = dao.getSession().getDatabase().rawQuery(sql, new String[]{String.valueOf(userid)});
        Post post = null;
        if (c != null && c.getCount() > 0) {
            // SELECT * is read by position, so the first eight table columns must be id, version,
            // sender, subject, content, file url, time and message type, in that order.
            c.moveToFirst();
            do {
                post = new Post();
                post.setId(c.getLong(0));
                post.setVersion(c.getString(1));
                post.setSender(c.getString(2));
                post.setSubject(c.getString(3));
                post.setContent(c.getString(4));
                post.setFileUrl(c.getString(5));
                post.setTime(c.getString(6));
                post.setMsgType(c.getInt(7));
                items.add(post);
            } while (c.moveToNext());
        }
        // The cursor is closed once the rows have been copied, on both the empty and the filled
        // path.
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return items;
    }

    public Post queryPostById(long id) {
        // Fetches one post together with its sender's profile and department. It returns null if
        // dao is missing or no row has this id.
        if (dao == null)
            return null;
        Post post = null;
        // Both joins are LEFT OUTER, so a post whose sender has no employee row, or whose employee
        // has no department row, is still returned with those extra fields left null. The id is
        // appended as a numeric literal.
        String sql = "SELECT "
                + "MY_POST_CIRCLE_NEWS"
                + "."
                + PostDao.Properties.Id.columnName
                + ","
                + "MY_POST_CIRCLE_NEWS"
                + "."
                + PostDao.Properties.Version.columnName
                + ","
                + "MY_POST_CIRCLE_NEWS"
                + "."
                + PostDao.Properties.Sender.columnName
                + ","
                + "MY_POST_CIRCLE_NEWS"
                + "."
                + PostDao.Properties.Subject.columnName
                + ","
                + "MY_POST_CIRCLE_NEWS"
                + "."
                + PostDao.Properties.Content.columnName
                + ","
                + "MY_POST_CIRCLE_NEWS"
                + "."
                + PostDao.Properties.FileUrl.columnName
                + ","
                + "MY_POST_CIRCLE_NEWS"
                + "."
                + PostDao.Properties.Time.columnName
                + ","
                + "MY_POST_CIRCLE_NEWS"
                + "."
                + PostDao.Properties.MsgType.columnName
                + ","
                + "MY_POST_CIRCLE_NEWS"
                + "."
                + PostDao.Properties.PhoneNum.columnName

                + "," + "RXEMPLOYEE" + "."
                + RXEmployeeDao.Properties.Unm.columnName + ","
                + "RXEMPLOYEE" + "."
                + RXEmployeeDao.Properties.Sex.columnName + ","
                + "RXEMPLOYEE" + "."
                + RXEmployeeDao.Properties.Url.columnName + ","
                + "RXDEPARTMENT" + "."
                + RXDepartmentDao.Properties.Dnm.columnName + ","
                + "RXEMPLOYEE" + "."
                + RXEmployeeDao.Properties.Md5.columnName
                + " FROM "
                + "MY_POST_CIRCLE_NEWS"
                + " LEFT OUTER JOIN "
                + "RXEMPLOYEE"
                + " ON "
                + "MY_POST_CIRCLE_NEWS"
                + "."
                + PostDao.Properties.Sender.columnName
                + " = "
                + "RXEMPLOYEE"
                + "."
                + RXEmployeeDao.Properties.Account.columnName
                + " LEFT OUTER JOIN "
                + "RXDEPARTMENT"
                + " ON "
                + "RXEMPLOYEE"
                + "."
                + RXEmployeeDao.Properties.Udid.columnName
                + " = "
                + "RXDEPARTMENT"
                + "."
                + RXDepartmentDao.Properties.Did.columnName
                + " WHERE "
                + "MY_POST_CIRCLE_NEWS"
                + "."
                + PostDao.Properties.Id.columnName
                + " = " + id;
        // No bind arguments are passed because the id is already part of the SQL text.
        Cursor c = dao.getSession().getDatabase().rawQuery(sql, null);
        if (c != null && c.getCount() > 0) {
            // Only the first row is used. Indices 0–8 are the post's own columns, and 9–13 follow
            // the select list: name, sex, photo url, department name, photo digest.
            c.moveToFirst();
            post = new Post();
            post.setId(c.getLong(0));
            post.setVersion(c.getString(1));
            post.setSender(c.getString(2));
            post.setSubject(c.getString(3));
            post.setContent(c.getString(4));
            post.setFileUrl(c.getString(5));
            post.setTime(c.getString(6));
            post.setMsgType(c.getInt(7));
            post.setPhoneNum(c.getString(8));

            post.setUserName(c.getString(9));
            post.setSex(c.getString(10));
            post.setPhotoUrl(c.getString(11));

            post.setDepartmentName(c.getString(12));

            post.setPhotoMD5(c.getString(13));

        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return post;
    }

    /**
     * 删除post
     */
    public void deletePostById(long id) {
        if (dao == null)
            return;
        // Deletes directly in the database without detaching entities, so Post objects already
        // loaded in the session stay cached.
        WhereCondition whereCondition = PostDao.Properties.Id.eq(id);
        dao.queryBuilder().where(whereCondition).buildDelete().executeDeleteWithoutDetachingEntities();
    }


    /**
     * 删除post
     */
    public void deletePostBySender(String sender) {
        if (dao == null)
            return;
        // Removes every post whose sender equals this value in one statement.
        WhereCondition whereCondition = PostDao.Properties.Sender.eq(sender);
        dao.queryBuilder().where(whereCondition).buildDelete().executeDeleteWithoutDetachingEntities();
    }


    @Override
    public AbstractDao<Post, ?> initDao() {
        // Supplies the Post DAO from the shared DaoMasterHelper.
        return DaoMasterHelper.getInstance().getDao(Post.class);
    }

}
