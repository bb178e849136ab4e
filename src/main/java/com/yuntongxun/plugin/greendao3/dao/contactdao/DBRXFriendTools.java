/*
 * Keeps a lazily created single helper that reads and deletes RXFriend rows through greenDAO,
 * joining RXFRIEND with RXEMPLOYEE (and sometimes RXDEPARTMENT) in raw SQL to build contact lists,
 * search results and alphabetical section data. Each row gets a section head: the upper-cased
 * first letter of the employee's py column. getShowHeadDistinct and getSectionNumByShowHead group
 * by that head with the same join, filter and order, so their arrays line up position by position.
 * getSectionIndexByShowHead turns the counts into start offsets for the rows of the cursor from
 * getFriendContacts, which is sorted by the same head. resetDao clears the shared instance, so the
 * next getInstance call builds a new helper.
 */
package com.yuntongxun.plugin.greendao3.dao.contactdao;

import android.database.Cursor;
import android.text.TextUtils;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.greendao3.dao.contactdao.bean.RXFriend;
import com.yuntongxun.plugin.greendao3.dao.contactdao.bean.RXFriendDao;
import com.yuntongxun.plugin.greendao3.helper.DaoHelper;
import com.yuntongxun.plugin.greendao3.helper.DaoMasterHelper;
import com.yuntongxun.plugin.greendao3.helper.RXDepartmentDao;
import com.yuntongxun.plugin.greendao3.helper.RXEmployee;
import com.yuntongxun.plugin.greendao3.helper.RXEmployeeDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * RXFriend dao
 */
public class DBRXFriendTools extends DaoHelper<RXFriend> {
    private final static String ALL_CHARACTER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    public static DBRXFriendTools instance;

    /**
     * Creates the helper on first use and hands back the same object until resetDao sets the field
     * back to null.
     */
    public static DBRXFriendTools getInstance() {
        if (null == instance) {
            instance = new DBRXFriendTools();
        }
        return instance;
    }

    @Override
    public AbstractDao<RXFriend, ?> initDao() {
        return DaoMasterHelper.getInstance().getDao(RXFriend.class);
    }

    @Override
    public void resetDao() {
        instance = null;
    }

    /**
     * 查询联系人数据
     *
     * @return List<RXEmployee>
     */
    public List<RXEmployee> getFriendList(int[] sectionsIndex) {
        // Columns are read back by position below, so the SELECT order here must match the
        // getString indexes in the loop.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT ");
        sb.append("RXFRIEND." + RXFriendDao.Properties.Account.columnName);
        sb.append(",");    //0->"account"

        sb.append("RXEMPLOYEE." + RXEmployeeDao.Properties.Unm.columnName);
        sb.append(","); //1->"name"
        sb.append("RXEMPLOYEE." + RXEmployeeDao.Properties.Sex.columnName);
        sb.append(",");   //2->"sex"
        sb.append("RXEMPLOYEE." + RXEmployeeDao.Properties.Url.columnName);
        sb.append(",");   //3->"photo"

        sb.append("RXEMPLOYEE." + RXEmployeeDao.Properties.Py.columnName);
        sb.append(",");   //4->"py"
        sb.append("RXEMPLOYEE." + RXEmployeeDao.Properties.Fnm.columnName);
        sb.append(",");   //5->"fnm"
        sb.append("RXEMPLOYEE." + RXEmployeeDao.Properties.Mtel.columnName);
        sb.append(",");   //6->"mtel"
        sb.append("RXEMPLOYEE." + RXEmployeeDao.Properties.Md5.columnName);
        sb.append(",");   //7->"md5"
        sb.append("RXEMPLOYEE." + RXEmployeeDao.Properties.Up.columnName);
        sb.append(",");   //8->"up"
        sb.append("RXEMPLOYEE." + RXEmployeeDao.Properties.Udid.columnName);
        sb.append(" ");   //9->"udid"
        // A left outer join keeps friend rows that have no matching employee; their employee
        // fields come back as SQL NULL, which Cursor.getString returns as null.
        sb.append("FROM RXFRIEND LEFT OUTER JOIN RXEMPLOYEE ON "
                + "RXFRIEND." + RXFriendDao.Properties.Account.columnName
                + " = "
                + "RXEMPLOYEE." + RXEmployeeDao.Properties.Account.columnName + " ");
        sb.append("ORDER BY ");
        // COLLATE NOCASE makes "li" and "Li" sort together; rows with a NULL py sort ahead of all
        // others in SQLite's ascending order.
        sb.append("RXEMPLOYEE." + RXEmployeeDao.Properties.Py.columnName + " COLLATE NOCASE ASC ");

        List<RXEmployee> list = new ArrayList<>();
        // With no dao the method returns an empty list, not null, so callers can iterate without a
        // check.
        if (null == dao) {
            return list;
        }

        Cursor cu = dao.getSession().getDatabase().rawQuery(sb.toString()
                , null);
        if (cu != null) {
            if (cu.getCount() > 0) {
                while (cu.moveToNext()) {
                    RXEmployee employee = new RXEmployee();
                    employee.setAccount(cu.getString(0));
                    employee.setUnm(cu.getString(1));
                    employee.setSex(cu.getString(2));
                    employee.setUrl(cu.getString(3));
                    employee.setPy(cu.getString(4));
                    employee.setFnm(cu.getString(5));
                    employee.setMtel(cu.getString(6));
                    employee.setMd5(cu.getString(7));
                    employee.setUp(cu.getString(8));
                    employee.setUdid(cu.getString(9));
                    if (!TextUtils.isEmpty(employee.getPy())) {
                        employee.getPy().substring(0, 1);
                    }

                    list.add(employee);
                }
            }
        }

        // The cursor is closed here after every row has been copied into RXEmployee objects, so
        // the returned list does not depend on it.
        if (null != cu && !cu.isClosed()) {
            cu.close();
        }

        return list;
    }

    /**
     * Builds an in-memory employee that has no database row: a fixed mtel and py, and a display
     * name read from the app's string resources. The fixed py places it among the other entries
     * when a list is sorted by py.
     */
    private RXEmployee getFileTransferEmployee() {

        RXEmployee employee = new RXEmployee();

        employee.setMtel("~ytxfa");
        employee.setPy("WenJianChuanShuZhuShou");

        employee.setUnm(RongXinApplicationContext.getContext().getString(R.string.transfer_file_name));
        return employee;
    }

    /**
     * 查询列表
     */
    public List<RXEmployee> getFriendList() {
        return getFriendList(null);
    }

    /**
     * 联系人是否存在
     *
     * @param account
     */
    public boolean isFriendExit(String account) {
        // Returns false rather than throwing when the dao is missing.
        if (dao == null) {
            return false;
        }
        WhereCondition whereCondition = RXFriendDao.Properties.Account.eq(account);
        // Loads every matching entity only to test whether the list is non-empty. Duplicate
        // account rows still give true.
        List list = dao.queryBuilder().where(whereCondition).list();

        return list != null && list.size() > 0;
    }

    /**
     * 删除联系人
     *
     * @param account
     */
    public void delFriend(String account) {
        if (dao == null) {
            return;
        }
        WhereCondition whereCondition = RXFriendDao.Properties.Account.eq(account);

        final DeleteQuery<?> query = dao.queryBuilder()
                .where(whereCondition)
                .buildDelete();
        // greenDAO deletes the rows in SQL without detaching them from its identity scope, so
        // RXFriend objects already loaded for this account can stay cached in the session.
        query.executeDeleteWithoutDetachingEntities();
    }

    public List<RXEmployee> searchFriend(String friendStatus) {
        List<RXEmployee> list = new ArrayList<>();
        if (dao == null) {
            return list;
        }

        // Five placeholders need the five selectionArgs below. The Fnm column is tested twice, so
        // each argument array must keep exactly five entries. Because the filter is on RXEMPLOYEE
        // columns, friends with no matching employee are dropped despite the left join.
        String status = "WHERE RXEMPLOYEE." + RXEmployeeDao.Properties.Unm.columnName + " LIKE ? "
                + "OR RXEMPLOYEE." + RXEmployeeDao.Properties.Mtel.columnName + " LIKE ? "
                + "OR RXEMPLOYEE." + RXEmployeeDao.Properties.Py.columnName + " LIKE ? "
                + "OR RXEMPLOYEE." + RXEmployeeDao.Properties.Fnm.columnName + " LIKE ? "
                + "OR RXEMPLOYEE." + RXEmployeeDao.Properties.Fnm.columnName + " LIKE ? ";

        // The input is wrapped as a substring pattern, e.g. "li" becomes "%li%", which matches any
        // of the fields containing "li". SQLite's LIKE ignores ASCII case, and a '%' or '_' typed
        // by the user acts as a wildcard.
        String[] selectionArgs = {"%" + friendStatus + "%",
                "%" + friendStatus + "%", "%" + friendStatus + "%",
                "%" + friendStatus + "%",
                "%" + friendStatus + "%"};


        StringBuffer sb = new StringBuffer();
        sb.append("SELECT ");
        sb.append("RXFRIEND." + RXFriendDao.Properties.Account.columnName);
        sb.append(",");    //0->"account"

        sb.append("RXEMPLOYEE." + RXEmployeeDao.Properties.Unm.columnName);
        sb.append(","); //1->"name"

        sb.append("RXEMPLOYEE." + RXEmployeeDao.Properties.Sex.columnName);
        sb.append(",");   //2->"sex"

        sb.append("RXEMPLOYEE." + RXEmployeeDao.Properties.Url.columnName);
        sb.append(","); //3 RXEMPLOYEE图像路径

        sb.append("RXEMPLOYEE." + RXEmployeeDao.Properties.Mtel.columnName);
        sb.append(", ");   //4->"mobile_num"

        sb.append("RXEMPLOYEE." + RXEmployeeDao.Properties.Md5.columnName);
        sb.append(" ");   //5->"md5"

        // This join matches RXFRIEND.account against RXEMPLOYEE's mtel column, while the other
        // queries match it against the employee account column.
        sb.append("FROM RXFRIEND LEFT OUTER JOIN RXEMPLOYEE ON "
                + "RXFRIEND." + RXFriendDao.Properties.Account.columnName
                + " = "
                + "RXEMPLOYEE." + RXEmployeeDao.Properties.Mtel.columnName + " ");
        sb.append(status + " ");
        sb.append("ORDER BY RXEMPLOYEE." + RXEmployeeDao.Properties.Py.columnName + " COLLATE NOCASE ASC ");
        Cursor cu = dao.getSession().getDatabase().rawQuery(sb.toString()
                , selectionArgs);
        if (cu != null) {
            if (cu.getCount() > 0) {
                while (cu.moveToNext()) {
                    RXEmployee employee = new RXEmployee();
                    // Column 0 is the friend account and is stored in mtel. Column 4 (mtel) is
                    // selected but not read, and py, fnm and account stay unset on these results.
                    employee.setMtel(cu.getString(0));
                    employee.setUnm(cu.getString(1));
                    employee.setSex(cu.getString(2));
                    employee.setUrl(cu.getString(3));
                    employee.setMd5(cu.getString(5));
                    list.add(employee);
                }
            }
        }
        if (null != cu && !cu.isClosed()) {
            cu.close();
        }
        return list;
    }

    /**
     * Returns an open cursor that the caller must close. SELECT * over three joined tables yields
     * columns from all of them, so same-named columns can be ambiguous when looked up by name.
     */
    public Cursor search(String queryStr) {
        String extraSql = " WHERE ";
        extraSql = extraSql + "RXEMPLOYEE." + RXEmployeeDao.Properties.Unm.columnName + " LIKE ? OR "
                + "RXEMPLOYEE." + RXEmployeeDao.Properties.Mtel.columnName + " LIKE ? OR "
                + "RXEMPLOYEE." + RXEmployeeDao.Properties.Py.columnName + " LIKE ? OR "
                + "RXEMPLOYEE." + RXEmployeeDao.Properties.Fnm.columnName + " LIKE ? OR "
                + "RXEMPLOYEE." + RXEmployeeDao.Properties.Tel.columnName + " LIKE ? OR "
                + "RXEMPLOYEE." + RXEmployeeDao.Properties.OaAccount.columnName + " LIKE ? ";

        // One argument per LIKE placeholder in extraSql, six in total, each the query wrapped as
        // "%query%".
        String[] selectionArgs = {
                "%" + queryStr + "%",
                "%" + queryStr + "%",
                "%" + queryStr + "%",
                "%" + queryStr + "%",
                "%" + queryStr + "%",
                "%" + queryStr + "%",
        };

        String queryFriendSql = "SELECT * FROM RXFRIEND LEFT OUTER JOIN RXEMPLOYEE" +
                " ON RXFRIEND." + RXFriendDao.Properties.Account.columnName +
                " = RXEMPLOYEE." + RXEmployeeDao.Properties.Account.columnName +
                " LEFT OUTER JOIN RXDEPARTMENT" +
                " ON RXEMPLOYEE." + RXEmployeeDao.Properties.Udid.columnName +
                " = RXDEPARTMENT." + RXDepartmentDao.Properties.Did.columnName + extraSql;

        String order = " ORDER BY RXEMPLOYEE." + RXEmployeeDao.Properties.Py.columnName + " COLLATE NOCASE ASC;";
        queryFriendSql = queryFriendSql + order;
        // Unlike the methods above, this runs without checking whether dao is null.
        return dao.getSession().getDatabase().rawQuery(queryFriendSql, selectionArgs);
    }

    public Cursor getFriendContacts() {
        // SQLite's SUBSTR(py, 0, 2) returns only the first character, because position 0 sits
        // before the string. So py "zhang" gives showHead "Z". A NULL py gives '^', which sorts
        // after 'Z' in byte order, so those rows come last. The NOT NULL filter on uid drops
        // friends with no employee row.
        String sql = "SELECT * , IFNULL(UPPER(SUBSTR(" + RXEmployeeDao.Properties.Py.columnName + " , 0 ,2)),"
                + " '^') as showHead FROM " + "RXFRIEND" + " LEFT JOIN " + "RXEMPLOYEE" + " ON "
                + "RXEMPLOYEE." + RXEmployeeDao.Properties.Account.columnName
                + " = "
                + "RXFRIEND." + RXFriendDao.Properties.Account.columnName + " "
                + "LEFT JOIN " + "RXDEPARTMENT" + " ON "
                + "RXEMPLOYEE." + RXEmployeeDao.Properties.Udid.columnName
                + " = "
                + "RXDEPARTMENT." + RXDepartmentDao.Properties.Did.columnName
                + " WHERE " + "RXEMPLOYEE." + RXEmployeeDao.Properties.Uid.columnName + " NOT NULL "


                + " ORDER BY showHead ";

        // Returns null rather than a cursor when there is no dao.
        if (null == getDao()) {
            return null;
        }
        Cursor cu = getDao().getDatabase().rawQuery(sql, null);
        ArrayList<RXEmployee> list;
        if (cu != null) {
            if (cu.getCount() > 0) {
                list = new ArrayList<>();
                // The loop walks the cursor to its end, so the returned cursor sits after its last
                // row; callers must move it, e.g. moveToFirst, before reading. The caller also
                // owns closing it.
                while (cu.moveToNext()) {
                    RXEmployee employee = new RXEmployee();
                    // Each employee is filled from the cursor's current row; the list built here
                    // is not returned.
                    employee.setCursor(cu);
                    list.add(employee);
                    LogUtil.d("getFriendContacts",
                            new StringBuilder(cu.getString(cu.getColumnIndex(RXEmployeeDao.Properties.Unm.columnName)))
                                    .append(": " + cu.getString(cu.getColumnIndex(RXEmployeeDao.Properties.Py.columnName)))
                                    .append(": " + cu.getString(cu.getColumnIndex("showHead"))).toString());
                }
            }
        }
        return cu;
    }

    /**
     * 1、查询一些展示项所需要的字段到cu里面
     * 2、去重排好序，作为indx隔行索引
     *
     * @return ShowHeadDistinct
     */
    public String[] getShowHeadDistinct() {
        //showhead一列作为右侧索引的首个字母，分组后不显示重复的字母
        String sql = "SELECT IFNULL(UPPER(SUBSTR(" + RXEmployeeDao.Properties.Py.columnName + " , 0 ,2)), '^') as showHead "
                + " FROM " + "RXFRIEND" + " LEFT JOIN " + "RXEMPLOYEE" + " ON "
                + "RXFRIEND." + RXFriendDao.Properties.Account.columnName
                + " = "
                + "RXEMPLOYEE." + RXEmployeeDao.Properties.Account.columnName + " "
                + "WHERE " + "RXEMPLOYEE." + RXEmployeeDao.Properties.Uid.columnName + " NOT NULL "
                + " group by showHead"
                + " ORDER BY showHead ";

        long startQuery = System.currentTimeMillis();
        Cursor cu = getDao().getDatabase().rawQuery(sql, null);
        LogUtil.d("DBRXEmployeeTools", "ShowHeadDistinct db.rawQuery : " + (System.currentTimeMillis() - startQuery));

        long startCount = System.currentTimeMillis();
        // Guards against a negative count so the array size below is never negative. With no
        // friends the method returns an empty array.
        int cuCount = cu.getCount() >= 0 ? cu.getCount() : 0;
        LogUtil.d("DBRXEmployeeTools", "ShowHeadDistinct cu.getCount() : " + (System.currentTimeMillis() - startCount));

        String[] title = new String[cuCount];
        if (cu.getCount() > 0) {
            String showHead;
            for (int j = 0; j < cuCount; j++) {
                cu.moveToPosition(j);
                // Null or empty heads and the '^' placeholder are both shown as "#", so "#" can
                // appear at most once and only last.
                showHead = BackwardSupportUtil.isNullOrNil(cu.getString(0)) ? "#" : cu.getString(0);
                //没有拼音时查询结果为^，显示时转化为#
                if (showHead.equals("^")) {
                    showHead = "#";
                }
                title[j] = showHead;
            }
        }
        // The cursor is closed on every path before returning, since only the copied strings are
        // needed.
        cu.close();
        return title;
    }

    /**
     * 1、按showHead分组查询
     * 2、返回每个展示项对应的数据条数，用作索引时需要向前累加前面的值
     *
     * @return 每个showHead对应的数量
     */
    public int[] getSectionNumByShowHead() {
        // Uses the same head expression, join, filter and ordering as getShowHeadDistinct, so
        // numbs[j] is the row count of the section titled title[j]. For example, 3 friends under
        // A, 1 under Z and 2 without py give [3,1,2].
        String sql = "SELECT COUNT(*) , IFNULL(UPPER(SUBSTR(" + RXEmployeeDao.Properties.Py.columnName + " , 0 ,2)) ,"
                + "'^') as showHead FROM " + "RXFRIEND" + " LEFT JOIN " + "RXEMPLOYEE" + " ON "
                + "RXFRIEND." + RXFriendDao.Properties.Account.columnName
                + " = "
                + "RXEMPLOYEE." + RXEmployeeDao.Properties.Account.columnName + " "
                + "WHERE " + "RXEMPLOYEE." + RXEmployeeDao.Properties.Uid.columnName + " NOT NULL "
                + " group by showHead"
                + " ORDER BY showHead";

        long startQuery = System.currentTimeMillis();
        Cursor cu = getDao().getDatabase().rawQuery(sql, null);
        LogUtil.d("DBRXEmployeeTools", "getSectionNumByShowHead db.rawQuery : " + (System.currentTimeMillis() - startQuery));

        long startCount = System.currentTimeMillis();
        int cuCount = cu.getCount() >= 0 ? cu.getCount() : 0;
        LogUtil.d("DBRXEmployeeTools", "getSectionNumByShowHead cu.getCount() : " + (System.currentTimeMillis() - startCount));

        int[] numbs = new int[cuCount];
        if (cu.getCount() > 0) {
            for (int j = 0; j < cuCount; j++) {
                cu.moveToPosition(j);
                // Column 0 is COUNT(*); column 1, the head itself, is not read here.
                numbs[j] = cu.getInt(0);
                LogUtil.d("getFriendContacts", "getSectionNumByShowHead : " + numbs[j]);
            }
        }
        cu.close();
        LogUtil.d("getFriendContacts", "---------------------------------");
        return numbs;
    }

    /**
     * 由各showHead的数量累加得到每个分组的起始位置
     *
     * @return inx 隔行索引
     */
    public int[] getSectionIndexByShowHead() {
        long start = System.currentTimeMillis();
        String[] title = getShowHeadDistinct();//可能存在耗时查询
        LogUtil.d("DBRXEmployeeTools", "getShowHeadDistinct" + "(" + (System.currentTimeMillis() - start));

        // Stays null when there are no section titles, so callers must handle a null result as
        // well as an array.
        int[] sectionIndex = null;
        if (title.length > 0) {

            start = System.currentTimeMillis();
            int[] sectionNum = getSectionNumByShowHead(); //可能存在耗时查询
            LogUtil.d("DBRXEmployeeTools", "getSectionNumByShowHead" + (System.currentTimeMillis() - start));

            if (sectionNum != null) {
                sectionIndex = new int[sectionNum.length];
                int j = 0;
                int index = 0;
                // A running sum turns counts into start offsets: counts [3,1,2] give [0,3,4], the
                // cursor position of each section's first row. The loop runs over title.length
                // while reading sectionNum[i], relying on both queries returning the same groups.
                // The offsets match getFriendContacts positions only while its department join
                // yields one row per friend.
                for (int i = 0; i < title.length; i++) {
                    sectionIndex[j] = index;
                    LogUtil.d("getFriendContacts", "getShowHeadDistinct : " + sectionIndex[j]);
                    index = index + sectionNum[i];
                    j++;
                }
            }
        }
        return sectionIndex;
    }
}
