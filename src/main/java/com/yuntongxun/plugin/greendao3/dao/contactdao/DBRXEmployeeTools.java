/*
 * Reads, searches and bulk-loads employee rows through a lazily created singleton on the shared
 * DaoHelper base. Lookups match an employee by id, department id, account, mobile or desk phone.
 * Account lookups used by other code go through RXContactHelper's cache instead of this table.
 * Search and department listings run raw SQL that left-joins RXDEPARTMENT, so each row also
 * carries its department name. insertDepartmentNdEmployee coordinates a reload of both tables with
 * DBRXDepartmentTools and clears that cache. The section methods build an alphabetic index for a
 * contact list from two grouped queries that must line up row by row.
 */
package com.yuntongxun.plugin.greendao3.dao.contactdao;

import android.database.Cursor;

import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.greendao3.helper.DaoHelper;
import com.yuntongxun.plugin.greendao3.helper.DaoMasterHelper;
import com.yuntongxun.plugin.greendao3.helper.RXContactHelper;
import com.yuntongxun.plugin.greendao3.helper.RXDepartment;
import com.yuntongxun.plugin.greendao3.helper.RXDepartmentDao;
import com.yuntongxun.plugin.greendao3.helper.RXEmployee;
import com.yuntongxun.plugin.greendao3.helper.RXEmployeeDao;
import com.yuntongxun.plugin.greendao3.helper.UserHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class DBRXEmployeeTools extends DaoHelper<RXEmployee> {

    private static final String TAG = "RongXin.DBRXEmployeeTools";
    private static DBRXEmployeeTools mInstance;

    private DBRXEmployeeTools() {
    }

    /**
     * Creates the instance lazily. The second null test under the class lock stops two threads
     * that both saw null from each creating one.
     */
    public static DBRXEmployeeTools getInstance() {
        if (mInstance == null) {
            synchronized (DBRXEmployeeTools.class) {
                if (mInstance == null) {
                    mInstance = new DBRXEmployeeTools();
                }
            }
        }
        return mInstance;
    }

    @Override
    protected AbstractDao initDao() {
        return DaoMasterHelper.getInstance().getDao(RXEmployee.class);
    }

    /**
     * Clearing the singleton lets the next getInstance call build a new instance.
     */
    @Override
    protected void resetDao() {
        mInstance = null;
    }


    /**
     * Counts employees with a non-empty UDID whose USER_STATUS is not 3. Yields 0 when the cursor
     * is null or empty.
     */
    @Override
    public long getCount() {
        String sql = "SELECT COUNT(UID) FROM RXEMPLOYEE WHERE UDID <> \'\' AND USER_STATUS <> 3";
        Cursor cursor = getDao().getDatabase().rawQuery(sql, null);
        int count = 0;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }

        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Counts employees whose Udid equals str, and returns 0 if anything in the query throws.
     */
    public long getCount(String str) {
        try {
            QueryBuilder qb = dao.queryBuilder();
            qb.where(RXEmployeeDao.Properties.Udid.eq(str)).list();
            return qb.count();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns employees whose Udid equals dpid, ordered by Order ascending. The cursor is left
     * open for the caller.
     */
    public Cursor getEmployeesCursor(int dpid) {
        return getDao().queryBuilder().
                where(RXEmployeeDao.Properties.Udid.eq(dpid)).
                orderAsc(RXEmployeeDao.Properties.Order).
                buildCursor().query();
    }

    /**
     * 查询部门对应的员工
     *
     * @param dpid 部门ID
     */
    public Cursor getEmpCursor(int dpid) {
        if (getDao() == null) {
            return null;
        }

        // The client's level becomes the lowest employee level shown. It is read with a default of
        // 0 and lowered by one when it is at least 1. For example, level "3" gives 2, and an empty
        // level leaves 0.
        String level = UserHelper.getClientInfo().getLevel();
        int levelInt = 0;
        if(!TextUtil.isEmpty(level)) {
            levelInt = BackwardSupportUtil.getInt(level, 0);
            if(levelInt >= 1 ) levelInt = levelInt - 1;
        }

        //------------
        StringBuilder sb = new StringBuilder();
        // The left outer join keeps employees that have no matching department row; their
        // department columns come back null.
        sb.append("SELECT * FROM ").append("RXEMPLOYEE").append(" LEFT OUTER JOIN ").append("RXDEPARTMENT");
        sb.append(" ON ").append("RXEMPLOYEE").append(".").append(RXEmployeeDao.Properties.Udid.columnName).append(" = ");
        sb.append("RXDEPARTMENT").append(".").append(RXDepartmentDao.Properties.Did.columnName);
        sb.append(" WHERE ").append("RXEMPLOYEE").append(".").append(RXEmployeeDao.Properties.Udid.columnName);
        // dpid is written into the SQL as a quoted literal, not bound as an argument.
        sb.append(" = '").append(dpid).append("'");

        sb.append(" AND ").append("RXEMPLOYEE").append(".").append(RXEmployeeDao.Properties.Level.columnName);
        sb.append(" >= ").append("'").append(levelInt).append("'");

        // Excludes statuses 4 and 3, the same two statuses the search cursor filters out.
        sb.append(" AND ").append("RXEMPLOYEE").append(".").append(RXEmployeeDao.Properties.UserStatus.columnName);
        sb.append(" != ").append("'").append(4).append("'");
        sb.append(" AND ").append("RXEMPLOYEE").append(".").append(RXEmployeeDao.Properties.UserStatus.columnName);
        sb.append(" != ").append("'").append(3).append("'");

        // The column name is double-quoted so that a name which is an SQL keyword, such as order,
        // still parses.
        sb.append(" ORDER BY ").append("RXEMPLOYEE").append(".\"").append(RXEmployeeDao.Properties.Order.columnName).append("\"");
        sb.append(" ASC ");
        //------------
        String querySQLString = sb.toString();
        // The cursor is returned open, and closing it is the caller's job.
        Database db = dao.getSession().getDatabase();
        Cursor cu = db.rawQuery(querySQLString, null);
        return cu;
    }

    public List<RXEmployee> queryEmployee(int uid) {
        WhereCondition whereCondition = RXEmployeeDao.Properties.Uid.eq(uid);
        return DBRXEmployeeTools.getInstance().query(whereCondition);
    }

    /**
     * Udid can hold several department ids separated by commas. The LIKE pattern matches did with
     * a comma on each side, as in ",12,34," for did 12. The equality matches a Udid that is
     * exactly did, and queryOr joins the two conditions with OR.
     */
    public List<RXEmployee> queryEmployeeByDid(String did) {
        WhereCondition whereCondition1 = RXEmployeeDao.Properties.Udid.like("%," + did + ",%");
        WhereCondition whereCondition2 = RXEmployeeDao.Properties.Udid.eq(did);
        return DBRXEmployeeTools.getInstance().queryOr(whereCondition1, whereCondition2);
    }

    /**
     * Matches the same way as the String overload, with did written as decimal text.
     */
    public List<RXEmployee> queryEmployeeByDid(int did) {
        WhereCondition whereCondition1 = RXEmployeeDao.Properties.Udid.like("%," + did + ",%");
        WhereCondition whereCondition2 = RXEmployeeDao.Properties.Udid.eq(did);
        return DBRXEmployeeTools.getInstance().queryOr(whereCondition1, whereCondition2);
    }

    public RXEmployee queryEmployeeByAccount(String account) {

        return queryEmployeeByAccountOrMTel(account);
    }

    /**
     * Answers from RXContactHelper's cached lookup instead of querying this table.
     */
    public RXEmployee queryEmployeeByAccountOrMTel(String account) {

        //采用缓存读取
        return RXContactHelper.getInstance().getRXEmployee(account);
    }

    /**
     * Returns the first employee whose mobile number or account equals the value. Returns null on
     * null input, on no match, or when the query throws.
     */
    private RXEmployee innerQueryEmployeeByAccountOrMTel(String account) {
        if (account == null) {
            return null;
        }
        try {
            WhereCondition whereCondition1 = RXEmployeeDao.Properties.Mtel.eq(account);
            WhereCondition whereCondition2 = RXEmployeeDao.Properties.Account.eq(account);
            WhereCondition whereCondition3 = RXEmployeeDao.Properties.OaAccount.eq(account);
            List<RXEmployee> list = DBRXEmployeeTools.getInstance().queryOr(whereCondition1, whereCondition2);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Matches the account column only. Returns null on null input, on no match, or when the query
     * throws.
     */
    private RXEmployee innerQueryEmployeeBySingleAccount(String account) {
        if (account == null) {
            return null;
        }
        try {
            WhereCondition whereCondition2 = RXEmployeeDao.Properties.Account.eq(account);
            List<RXEmployee> list = DBRXEmployeeTools.getInstance().query(whereCondition2);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public RXEmployee innerQueryEmployeeByAccount(String account) {

        return innerQueryEmployeeByAccountOrMTel(account);
    }


    public RXEmployee queryEmployeeByMTel(String mTel) {
        if (mTel == null) {
            return null;
        }
        try {
            WhereCondition where_1 = RXEmployeeDao.Properties.Mtel.eq(mTel);
            List<RXEmployee> list = DBRXEmployeeTools.getInstance().query(where_1);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first employee whose Tel equals tel, or null on null input, no match or an
     * exception.
     */
    public RXEmployee queryEmployeeByTel(String tel) {
        if (tel == null) {
            return null;
        }
        try {
            WhereCondition where_1 = RXEmployeeDao.Properties.Tel.eq(tel);
            if (where_1 != null) {
                List<RXEmployee> listTeL = DBRXEmployeeTools.getInstance().query(where_1);
                if (listTeL != null && listTeL.size() > 0) {
                    List<RXEmployee> list = DBRXEmployeeTools.getInstance().query(where_1);
                    if (list != null && list.size() > 0) {
                        return list.get(0);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads every employee row and logs how many were read.
     */
    public List<RXEmployee> loadAllEmployee() {
        List<RXEmployee> list = DBRXEmployeeTools.getInstance().query();
        if (list != null) {
            com.yuntongxun.plugin.common.common.utils.LogUtil.d(" loadAllEmployee  " + list.size());
        }
        return list;
    }

    /**
     * 批量插入部门和员工
     */
    public void insertDepartmentNdEmployee(boolean deleteAll,
                                           List<RXDepartment> orgnazetionList, List<RXEmployee> employeeList) {
        // Wiping both tables also clears RXContactHelper's LRU cache, so cached employees from the
        // old data are not returned.
        if (deleteAll) {
            deleteAll();
            DBRXDepartmentTools.getInstance().deleteAll();
            RXContactHelper.getInstance().clearLruCacheMap();
        }
        // Departments are inserted before employees, and each list is skipped when null or empty.
        if (orgnazetionList != null && orgnazetionList.size() > 0) {
            DBRXDepartmentTools.getInstance().insert(orgnazetionList, true);
        }
        if (employeeList != null && employeeList.size() > 0) {
            DBRXEmployeeTools.getInstance().insert(employeeList, true);
        }

        // 删除类型为 2 的部门和员工
        DBRXDepartmentTools.getInstance().deleteDepartmentByType(2);
        // Because these deletes run after the inserts, type-2 rows that arrived in this batch are
        // removed along with older ones.
        DBRXEmployeeTools.getInstance().deleteEmployeeByType(2);
    }

    /**
     * 删除指定类型的员工
     *
     * @param type 员工类型
     */
    public void deleteEmployeeByType(int type) {
        if (getDao() == null) {
            return;
        }
        WhereCondition whereCondition = RXEmployeeDao.Properties.Type.eq(type);
        // Matching rows are loaded first. The cache is cleared and the delete issued only when at
        // least one employee of that type exists; otherwise the cache is left as it is.
        QueryBuilder<RXEmployee> qb = getDao().queryBuilder().
                where(whereCondition);
        if (qb != null) {
            List<RXEmployee> list = qb.list();
            if (list != null && list.size() > 0) {
                RXContactHelper.getInstance().clearLruCacheMap();
                qb.buildDelete().executeDeleteWithoutDetachingEntities();
            }
        }
    }


    /**
     * Searches with both the staff-only and exclude-self filters on.
     */
    public List<RXEmployee> queryEmployeesBy(String searchKey) {
        return queryEmployeesBy(searchKey, true, true);
    }

    /**
     * Passes -1, which falls into the limit <= 0 case, so there is no row limit.
     */
    public Cursor queryCursor(String searchKey, boolean isOnlyStaff, boolean outSelf) {
        return queryCursor(searchKey, isOnlyStaff, outSelf, -1);
    }

    /**
     * Searches six employee columns with LIKE and skips statuses 4 and 3, ordering by Py. Returns
     * null when dao is null or building the query throws.
     */
    public Cursor queryCursor(String searchKey, boolean isOnlyStaff, boolean outSelf, int limit) {
        if (dao == null) {
            return null;
        }
        String RXEMPLOYEE = "RXEMPLOYEE";
        String RXDEPARTMENT = "RXDEPARTMENT";

        String queryString = " WHERE " +
                "(" + RXEMPLOYEE + "." + RXEmployeeDao.Properties.Unm.columnName + " LIKE ? OR " +
                RXEMPLOYEE + "." + RXEmployeeDao.Properties.Mtel.columnName + " LIKE ? OR " +
                RXEMPLOYEE + "." + RXEmployeeDao.Properties.Py.columnName + " LIKE ? OR " +
                RXEMPLOYEE + "." + RXEmployeeDao.Properties.Fnm.columnName + " LIKE ? OR " +
                RXEMPLOYEE + "." + RXEmployeeDao.Properties.Tel.columnName + " LIKE ? OR " +
                RXEMPLOYEE + "." + RXEmployeeDao.Properties.OaAccount.columnName + " LIKE ? )" +
                " AND " + RXEMPLOYEE + "." + RXEmployeeDao.Properties.UserStatus.columnName + " != '4' " +
                " AND " + RXEMPLOYEE + "." + RXEmployeeDao.Properties.UserStatus.columnName + " != '3' ";

        // A limit of zero or less drops the LIMIT clause, so every match is returned.
        String sqlLimit = " limit " + limit;
        if (limit <= 0) {
            sqlLimit = "";
        }
        //增加过滤10权限的
        if (isOnlyStaff) {
            // Staff-only drops employees whose Level is 10.
            queryString = queryString + " AND " + RXEMPLOYEE + "." + RXEmployeeDao.Properties.Level.columnName + " != '" + 10 + "' ";
        }
        //增加过滤自己
        if (outSelf) {
            // Excluding self compares Account with AppMgr.getUserId(), written into the SQL as a
            // quoted literal.
            queryString = queryString + " AND " + RXEMPLOYEE + "." + RXEmployeeDao.Properties.Account.columnName + " != '" + AppMgr.getUserId() + "' ";
        }

        try {
            String querySQLString =
                    "SELECT * FROM " + RXEMPLOYEE + " LEFT OUTER JOIN " + RXDEPARTMENT +
                            " ON " + RXEMPLOYEE + "." + RXEmployeeDao.Properties.Udid.columnName + " = " + RXDEPARTMENT + "." + RXDepartmentDao.Properties.Did.columnName + queryString + " ORDER BY " + RXEMPLOYEE
                            + "." + RXEmployeeDao.Properties.Py.columnName + " ASC " + sqlLimit;
            Database db = dao.getSession().getDatabase();
            // The key is wrapped in % for each of the six placeholders, so it can appear anywhere
            // in a field; "li" binds as "%li%". A null key becomes the text "%null%" through
            // string concatenation.
            String[] selectionArgs = {"%" + searchKey + "%", "%" + searchKey + "%", "%" + searchKey + "%", "%" + searchKey + "%", "%" + searchKey + "%", "%" + searchKey + "%"};
            return db.rawQuery(querySQLString, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns an empty list, never null, when nothing matches or the cursor is null. The cursor is
     * closed here.
     */
    public List<RXEmployee> queryEmployeesBy(String searchKey, boolean isOnlyStaff, boolean outSelf) {
        List<RXEmployee> list = new ArrayList<>();
        Cursor cu = queryCursor(searchKey, isOnlyStaff, outSelf);
        if (cu != null && cu.getCount() > 0) {
            while (cu.moveToNext()) {
                RXEmployee rxEmployee = new RXEmployee();
                // setCursor gets offset 0 because RXEMPLOYEE is the first table in SELECT *, so
                // its columns come first. The department name is then read by the Dnm column name
                // from the joined columns.
                rxEmployee.setCursor(cu, 0);
                rxEmployee.setDepartmentName(cu.getString(cu.getColumnIndex(RXDepartmentDao.Properties.Dnm.columnName)));
                list.add(rxEmployee);
            }
        }
        if (cu != null) {
            cu.close();
        }
        return list;
    }

    /**
     * Finds one employee whose Mtel, Tel or Account equals s, with its department name from the
     * joined row, or null when none matches. The same value is bound to all three placeholders.
     */
    public RXEmployee queryEmployeeWithDepartmentByUnique(String s) {
        RXEmployee rxEmployee = null;
        //获取DB中联系人表的名称
        String RXEMPLOYEE = "RXEMPLOYEE";
        //获取DB中所有部门表的名称
        String RXDEPARTMENT = "RXDEPARTMENT";


        String queryString =
                "SELECT * FROM " + RXEMPLOYEE + " LEFT OUTER JOIN " + RXDEPARTMENT +
                        " ON " + RXEMPLOYEE + "." + RXEmployeeDao.Properties.Udid.columnName + " = " + RXDEPARTMENT + "." + RXDepartmentDao.Properties.Did.columnName
                        + " WHERE " + RXEMPLOYEE + "." + RXEmployeeDao.Properties.Mtel.columnName + " = " + " ? "
                        + " OR " + RXEMPLOYEE + "." + RXEmployeeDao.Properties.Tel.columnName + " = " + " ? "
                        + " OR " + RXEMPLOYEE + "." + RXEmployeeDao.Properties.Account.columnName + " = " + " ? "
                        + " limit " + 1;
        Database db = dao.getSession().getDatabase();
        Cursor cu = db.rawQuery(queryString, new String[]{s, s, s});
        if (cu != null && cu.getCount() > 0) {
            cu.moveToFirst();
            rxEmployee = new RXEmployee();
            rxEmployee.setCursor(cu, 0);
            rxEmployee.setDepartmentName(cu.getString(cu.getColumnIndex(RXDepartmentDao.Properties.Dnm.columnName)));
        }
        if (cu != null) {
            cu.close();
        }
        return rxEmployee;
    }

    /**
     * Falls back to the account itself when no cached employee exists or its Unm is empty.
     */
    public String getDisplayNameByAccount(String account) {
        String userName = null;
        RXEmployee data = RXContactHelper.getInstance().getRXEmployee(account);
        if (data == null) {
            userName = account;
        } else {
            if (TextUtil.isEmpty(data.getUnm())) {
                userName = account;
            } else {
                userName = data.getUnm();
            }
        }
        return userName;
    }

    /**
     * Uses the same fallback as getDisplayNameByAccount, but the lookup matches Tel instead.
     */
    public String getDisplayNameByPhoneNum(String phoneNum) {
        String userName = null;
        RXEmployee data = queryEmployeeByTel(phoneNum);
        if (data == null) {
            userName = phoneNum;
        } else {
            if (TextUtil.isEmpty(data.getUnm())) {
                userName = phoneNum;
            } else {
                userName = data.getUnm();
            }
        }
        return userName;
    }


    /**
     * Returns all employees ordered by Py ascending. The caller closes the cursor.
     */
    public Cursor getEmployees() {
        return getDao().queryBuilder().
                orderAsc(RXEmployeeDao.Properties.Py).
                buildCursor().query();
    }


    /**
     * 获取全部头项 去重
     */
    public String[] getShowHeadDistinct() {
        //用于排序
        String sql = "SELECT UPPER(SUBSTR(" + RXEmployeeDao.Properties.Fnm.columnName + " , 0 ,2)) AS showHead  FROM RXEMPLOYEE group by showHead ";
        // The query groups by the upper-cased first character of Fnm. In SQLite, SUBSTR starting
        // at 0 with length 2 returns only the first character. One row comes back per distinct
        // head, such as "A" and "B".
        Cursor cursor = null;
        String[] showHead = null;
        long startTime = System.currentTimeMillis();
        cursor = getDao().getDatabase().rawQuery(sql, null);
        LogUtil.d("DBRXEmployeeTools", "ShowHeadDistinct db.rawQuery : " + (System.currentTimeMillis() - startTime));
        long countStartTime = System.currentTimeMillis();
        // A negative count is treated as 0, so the result is an empty array.
        int count = cursor.getCount() >= 0 ? cursor.getCount() : 0;
        LogUtil.d("DBRXEmployeeTools", "ShowHeadDistinct cu.getCount() : " + (System.currentTimeMillis() - countStartTime));
        // Entry i holds the head of row i, in the order SQLite returns the groups.
        showHead = new String[count];
        if (cursor.getCount() > 0) {
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                showHead[i] = cursor.getString(0);
            }
        }
        cursor.close();
        return showHead;
    }

    /**
     * 找到每个项属于的节数量
     */
    public int[] getSectionNumByShowHead() {
        // Uses the same grouping expression as getShowHeadDistinct, so row i here counts the
        // employees under head i there.
        String sql = "SELECT COUNT(*) , UPPER(SUBSTR(" + RXEmployeeDao.Properties.Fnm.columnName + " , 0 ,2)) AS showHead FROM RXEMPLOYEE group by showHead ";
        Cursor cursor = null;
        int[] items = null;
        long startTime = System.currentTimeMillis();
        cursor = getDao().getDatabase().rawQuery(sql, null);
        LogUtil.d("DBRXEmployeeTools", "getSectionNumByShowHead db.rawQuery : " + (System.currentTimeMillis() - startTime));
        long countStartTime = System.currentTimeMillis();
        int count = cursor.getCount() >= 0 ? cursor.getCount() : 0;
        LogUtil.d("DBRXEmployeeTools", "getSectionNumByShowHead cu.getCount() : " + (System.currentTimeMillis() - countStartTime));
        // items[i] is the number of employees in section i.
        items = new int[count];
        if (cursor.getCount() > 0) {
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                items[i] = cursor.getInt(0);
            }
        }
        cursor.close();
        return items;
    }

    /**
     * 计算每个头项的起始位置
     */
    public int[] getSectionIndexByShowHead() {
        // Turns section sizes into start positions by running sums; sizes 3, 5 and 2 give starts
        // 0, 3 and 8. Returns null when there are no heads or no counts.
        long startTime = System.currentTimeMillis();
        String[] sectionDistinct = getShowHeadDistinct();
        LogUtil.d("DBRXEmployeeTools", "getShowHeadDistinct(" + ((System.currentTimeMillis() - startTime)));
        int[] sectionIndex = null;
        if (sectionDistinct != null && sectionDistinct.length > 0) {
            long sectionNumStartTime = System.currentTimeMillis();
            int[] sectionNum = getSectionNumByShowHead();
            LogUtil.d("DBRXEmployeeTools", "getSectionNumByShowHead" + (System.currentTimeMillis() - sectionNumStartTime));
            if (sectionNum != null) {
                // Both queries group the same way, so sectionNum and sectionDistinct hold one
                // entry per head in the same order.
                sectionIndex = new int[sectionNum.length];
                int max = 0;
                int j = 0;
                for (int i = 0; i < sectionDistinct.length; i++) {
                    // max is the running total of the earlier sections' sizes, which is where
                    // section j starts.
                    sectionIndex[j] = max;
                    max += sectionNum[i];
                    j++;
                }
            }
        }
        return sectionIndex;

    }

}
