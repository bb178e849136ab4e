/*
 * Stores and reads chat group members in the RXGROUP_MEMBER table through a lazily created
 * singleton that works on the greenDAO DAO inherited from DaoHelper. Members arrive as SDK
 * ECGroupMember objects and are converted before storing. Deletes, counts and simple lookups
 * filter on the Belong column, which holds the group id. List screens instead run raw SQL that
 * left-joins each member row to RXEMPLOYEE and RXDEPARTMENT and returns an 11-column cursor. The
 * reading methods here depend on that column order, so the SELECT list and the cursor indexes must
 * change together.
 */
package com.yuntongxun.plugin.greendao3.dao.imdao.dbtools;

import android.database.Cursor;
import android.text.TextUtils;

import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupMember;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupMemberDao;
import com.yuntongxun.plugin.greendao3.helper.DaoHelper;
import com.yuntongxun.plugin.greendao3.helper.DaoMasterHelper;
import com.yuntongxun.plugin.greendao3.helper.RXDepartmentDao;
import com.yuntongxun.plugin.greendao3.helper.RXEmployeeDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * 用于群组成员
 */
public class DBRXGroupMemberTools extends DaoHelper<RXGroupMember> {

    private static final String TAG ="DBRXGroupMemberTools";
    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile DBRXGroupMemberTools mInstance;

    private DBRXGroupMemberTools() {
    }

    public static DBRXGroupMemberTools getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (mInstance == null) {
            synchronized (DBRXGroupMemberTools.class) {
                if (mInstance == null) {
                    mInstance = new DBRXGroupMemberTools();
                }
            }
        }
        return mInstance;
    }

    @Override
    protected AbstractDao initDao() {
        // Takes the RXGroupMember DAO from the shared DaoMasterHelper.
        return DaoMasterHelper.getInstance().getDao(RXGroupMember.class);
    }

    @Override
    protected void resetDao() {
        // Drops the singleton, so the next getInstance call builds a new instance.
        mInstance = null;
    }

    /**
     * 插入
     * @param members
     * @param override
     */
    public void insertRX(List<ECGroupMember> members, boolean override) {
        // Converts each SDK member with RXGroupMember.build, then makes one batch insert and
        // passes the override flag through unchanged. An empty input list still leads to an insert
        // call with an empty list.
        List<RXGroupMember> rxMembers = new ArrayList<>();
        for (ECGroupMember em : members) {
            RXGroupMember rxMember = RXGroupMember.build(em);
            rxMembers.add(rxMember);
        }
        insert(rxMembers, override);
    }

    /**
     * 删除群组所有成员
     *
     * @param groupid
     */
    public void del(String groupid) {
        if (dao == null) {
            return;
        }
        WhereCondition where = RXGroupMemberDao.Properties.Belong.eq(groupid);
        // Deletes every row whose Belong equals groupid. executeDeleteWithoutDetachingEntities
        // runs the SQL delete without removing matching entities from greenDAO's identity scope,
        // so objects already loaded in memory stay as they were.
        dao.queryBuilder().where(where).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除群组一个成员
     *
     * @param groupid
     * @param voipAccount
     */
    public void delMember(String groupid, String voipAccount) {
        if (dao == null) {
            return;
        }
        WhereCondition where = RXGroupMemberDao.Properties.Belong.eq(groupid);
        WhereCondition where2 = RXGroupMemberDao.Properties.VoipAccount.eq(voipAccount);
        // The two conditions are ANDed, so only that account's row inside that group is removed.
        dao.queryBuilder().where(where, where2).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * where is the group id. Rows come back ordered by Role ascending. A limit of zero or below
     * means no limit, so querySubGroupMembers(id, 0) returns every member.
     */
    public List<RXGroupMember> querySubGroupMembers(String where, int limit) {
        if (dao == null) {
            return null;
        }
        WhereCondition where1 = RXGroupMemberDao.Properties.Belong.eq(where);
        if (limit <= 0) {
            return dao.queryBuilder().where(where1).orderAsc(RXGroupMemberDao.Properties.Role).list();
        } else {
           return  dao.queryBuilder().where(where1).limit(limit).orderAsc(RXGroupMemberDao.Properties.Role).list();
        }
    }

    /**
     * Same query with no keyword filter.
     */
    public Cursor querySubAll(String where, int limit) {
        return querySubAll(where,null,limit);
    }
    
    /**
     * Cursor columns in order are: 0 VoipAccount, 1 Unm, 2 Url, 3 Md5, 4 Sex, 5 Role, 6
     * DisplayName, 7 Level, 8 Mtel, 9 Dnm, 10 Up. Both LEFT JOINs keep members that have no
     * employee or department row, and those columns are then null.
     */
    public Cursor querySubAll(String where,String keywords, int limit) {
        if (dao == null) {
            return null;
        }
        StringBuilder sql_buffer = new StringBuilder();
        // In the keyword branch, SQL evaluates AND before OR. Each OR alternative therefore
        // repeats the Belong = ? test, so each of the four LIKE matches (Unm, Py, Mtel, Fnm) stays
        // inside the group. This gives eight placeholders in total.
        sql_buffer.append("SELECT ")
                .append("RXGROUP_MEMBER").append(".").append(RXGroupMemberDao.Properties.VoipAccount.columnName)
                .append(" , ")
                .append("RXEMPLOYEE").append(".").append(RXEmployeeDao.Properties.Unm.columnName)
                .append(" , ")
                .append("RXEMPLOYEE").append(".").append(RXEmployeeDao.Properties.Url.columnName)
                .append(" , ")
                .append("RXEMPLOYEE").append(".").append(RXEmployeeDao.Properties.Md5.columnName)
                .append(" , ")
                .append("RXEMPLOYEE").append(".").append(RXEmployeeDao.Properties.Sex.columnName)
                .append(" , ")
                .append("RXGROUP_MEMBER").append(".").append(RXGroupMemberDao.Properties.Role.columnName)
                .append(" , ")
                .append("RXGROUP_MEMBER").append(".").append(RXGroupMemberDao.Properties.DisplayName.columnName)
                .append(" , ")
                .append("RXEMPLOYEE").append(".").append(RXEmployeeDao.Properties.Level.columnName)
                .append(" , ")
                .append("RXEMPLOYEE").append(".").append(RXEmployeeDao.Properties.Mtel.columnName)
               .append(" , ").append("RXDEPARTMENT").append(".").append(RXDepartmentDao.Properties.Dnm.columnName)
                .append(" , ").append("RXEMPLOYEE").append(".").append(RXEmployeeDao.Properties.Up.columnName)
                .append(" FROM ").append("RXGROUP_MEMBER").append(" LEFT JOIN ").append("RXEMPLOYEE").append(" ON ")
                .append(RXGroupMemberDao.Properties.VoipAccount.columnName)
                .append(" = ")
                .append(RXEmployeeDao.Properties.Account.columnName)
                .append(" LEFT JOIN ").append("RXDEPARTMENT")
                .append(" ON ")
                .append("RXEMPLOYEE").append(".").append(RXEmployeeDao.Properties.Udid.columnName)
                .append(" = ")
                .append("RXDEPARTMENT").append(".").append(RXDepartmentDao.Properties.Did.columnName)
                .append(" WHERE ")
                .append(RXGroupMemberDao.Properties.Belong.columnName)
                .append(" = ?")
                .append(TextUtil.isEmpty(keywords) ? "" : (" AND " + RXEmployeeDao.Properties.Unm.columnName + " LIKE ? OR "+ RXGroupMemberDao.Properties.Belong.columnName + " = ? AND "
                +RXEmployeeDao.Properties.Py.columnName+" LIKE ? OR "+ RXGroupMemberDao.Properties.Belong.columnName + " = ? AND "
                +"RXEMPLOYEE."+RXEmployeeDao.Properties.Mtel.columnName+" LIKE ? OR "+RXGroupMemberDao.Properties.Belong.columnName + " = ? AND "
                        +RXEmployeeDao.Properties.Fnm.columnName+" LIKE ?"))
                .append(" ORDER BY ").append(RXGroupMemberDao.Properties.Role.columnName)
                .append(" ASC ");
        String sql = sql_buffer.toString();
        // LIMIT goes after ORDER BY. A limit of 20 ends the statement with "ASC  LIMIT 20". Zero
        // or a negative value leaves the result unlimited.
        if (limit > 0) {
            sql = sql + " LIMIT " + limit;
        }
        LogUtil.d(TAG,"querySubAll SQL = " + sql);
        // group id and keywords are bound as arguments in placeholder order
        String belong = String.valueOf(where);
        // Wraps the keyword for a substring match, so "li" becomes "%li%". With empty keywords
        // only the single group-id argument is passed, to match the single placeholder.
        String like = "%" + keywords + "%";
        String[] args = TextUtil.isEmpty(keywords) ? new String[]{belong} : new String[]{belong, like, belong, like, belong, like, belong, like};
        // The caller owns the returned cursor and must close it.
        Cursor cursor = dao.getSession().getDatabase().rawQuery(sql, args);
        if (cursor != null) {
            LogUtil.d(TAG,"querySubAll COUNT "+cursor.getCount());
        }
        return cursor;
    }



    /**
     * Returns the group's non-empty account ids. It returns null when the DAO is missing or the
     * group has no rows. The list can be empty if every stored account is empty.
     */
    public ArrayList<String> queryVoipIds(String where) {
        if (dao == null) {
            return null;
        }
        StringBuilder sql_buffer = new StringBuilder();
        sql_buffer.append("SELECT ")
                .append(RXGroupMemberDao.Properties.VoipAccount.columnName)
                .append(" FROM ")
                .append("RXGROUP_MEMBER")
                .append(" WHERE ")
                .append(RXGroupMemberDao.Properties.Belong.columnName)
                .append(" = ?");
        String sql = sql_buffer.toString();
        // String.valueOf turns a null group id into the string "null", which is then bound as the
        // argument.
        Cursor cursor = dao.getSession().getDatabase().rawQuery(sql, new String[]{String.valueOf(where)});
        if (cursor != null && cursor.getCount() > 0) {
            ArrayList<String> members = new ArrayList<>();
            String voipAccount;
            while (cursor.moveToNext()) {
                voipAccount = cursor.getString(0);
                if (!TextUtils.isEmpty(voipAccount)) {
                    members.add(voipAccount);
                }
            }
            cursor.close();
            return members;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * Fills the caller's two lists from the full, unlimited, keyword-filtered join. It returns
     * true when the current user's own row has role 0 or 1. The lists are cleared only when the
     * cursor has rows, so an empty result leaves their old contents in place. Either list may be
     * null and is then skipped.
     */
    public boolean getGroupMembers(String where, List<RXGroupMember> ecGroupMembers, final ArrayList<String> voipAccounts, String keywords) {
        Cursor cursor = querySubAll(where, keywords, -1);
        boolean imAdmin = false;
        if (cursor != null && cursor.getCount() > 0) {
            if (ecGroupMembers != null) {
                ecGroupMembers.clear();
            }
            if (voipAccounts != null) {
                voipAccounts.clear();
            }
            String voip;
            while (cursor.moveToNext()) {
                // The indexes follow the querySubAll column order: 0 account, 5 role, 6 group
                // display name, then 1 to 4 for the employee details.
                voip = cursor.getString(0);
                int role = cursor.getInt(5);
                RXGroupMember ecGroupMember = new RXGroupMember();
                ecGroupMember.setBelong(where);
                ecGroupMember.setVoipAccount(voip);
                ecGroupMember.setDisplayName(cursor.getString(6));
                ecGroupMember.setRole(role);
                
                /** 详细信息 */
                ecGroupMember.setEmployeeName(cursor.getString(1));
                ecGroupMember.setAvaterUrl(cursor.getString(2));
                ecGroupMember.setAvaterMd5(cursor.getString(3));
                ecGroupMember.setSex(cursor.getInt(4));
                
                // A row counts as the current user only when its account equals
                // AppMgr.getUserId().
                if (voip.equals(AppMgr.getUserId()) && (role == 0 || role == 1)) {
                    imAdmin = true;
                }
                if (ecGroupMembers != null) {
                    ecGroupMembers.add(ecGroupMember);
                }
                if (voipAccounts != null) {
                    voipAccounts.add(voip);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return imAdmin;
    }

    /**
     * Runs with no keyword filter.
     */
    public Cursor getGroupMembersByCursorExceptSelf(String where) {
        return getGroupMembersByCursorExceptSelf(where, null);
    }
    
    /**
     * Builds the same 11-column join and keyword filter as querySubAll, with no LIMIT. The caller
     * must close the returned cursor.
     */
    public Cursor getGroupMembersByCursorExceptSelf(String where, String keywords) {
        if (dao == null) {
            return null;
        }
        
        final String selfVoIP = AppMgr.getUserId();

        StringBuilder sql_buffer = new StringBuilder();
        sql_buffer.append("SELECT ")
                .append("RXGROUP_MEMBER").append(".").append(RXGroupMemberDao.Properties.VoipAccount.columnName)
                .append(" , ")
                .append("RXEMPLOYEE").append(".").append(RXEmployeeDao.Properties.Unm.columnName)
                .append(" , ")
                .append("RXEMPLOYEE").append(".").append(RXEmployeeDao.Properties.Url.columnName)
                .append(" , ")
                .append("RXEMPLOYEE").append(".").append(RXEmployeeDao.Properties.Md5.columnName)
                .append(" , ")
                .append("RXEMPLOYEE").append(".").append(RXEmployeeDao.Properties.Sex.columnName)
                .append(" , ")
                .append("RXGROUP_MEMBER").append(".").append(RXGroupMemberDao.Properties.Role.columnName)
                .append(" , ")
                .append("RXGROUP_MEMBER").append(".").append(RXGroupMemberDao.Properties.DisplayName.columnName)
                .append(" , ")
                .append("RXEMPLOYEE").append(".").append(RXEmployeeDao.Properties.Level.columnName)
                .append(" , ")
                .append("RXEMPLOYEE").append(".").append(RXEmployeeDao.Properties.Mtel.columnName)
               .append(" , ").append("RXDEPARTMENT").append(".").append(RXDepartmentDao.Properties.Dnm.columnName)
                .append(" , ").append("RXEMPLOYEE").append(".").append(RXEmployeeDao.Properties.Up.columnName)
                .append(" FROM ").append("RXGROUP_MEMBER").append(" LEFT JOIN ").append("RXEMPLOYEE").append(" ON ")
                .append(RXGroupMemberDao.Properties.VoipAccount.columnName)
                .append(" = ")
                .append(RXEmployeeDao.Properties.Account.columnName)
                .append(" LEFT JOIN ").append("RXDEPARTMENT")
                .append(" ON ")
                .append("RXEMPLOYEE").append(".").append(RXEmployeeDao.Properties.Udid.columnName)
                .append(" = ")
                .append("RXDEPARTMENT").append(".").append(RXDepartmentDao.Properties.Did.columnName)
                .append(" WHERE ")
                .append(RXGroupMemberDao.Properties.Belong.columnName)
                .append(" = ?")
                .append(TextUtil.isEmpty(keywords) ? "" : (
                        " AND " + RXEmployeeDao.Properties.Unm.columnName + " LIKE ? OR "
                        + RXGroupMemberDao.Properties.Belong.columnName + " = ? AND "
                        +RXEmployeeDao.Properties.Py.columnName+" LIKE ? OR "
                        + RXGroupMemberDao.Properties.Belong.columnName + " = ? AND "
                        +"RXEMPLOYEE."+RXEmployeeDao.Properties.Mtel.columnName+" LIKE ? OR "
                        + RXGroupMemberDao.Properties.Belong.columnName + " = ? AND "
                        +RXEmployeeDao.Properties.Fnm.columnName+" LIKE ?"))
                .append(" ORDER BY ").append(RXGroupMemberDao.Properties.Role.columnName)
                .append(" ASC ");
        String sql = sql_buffer.toString();
        LogUtil.i(TAG,"selfVoIP:"+selfVoIP+", sql:"+sql);
        // Is built even when keywords is null (it becomes "%null%"), but it is bound only when
        // keywords is non-empty.
        final String keywords_encoder = "%" + keywords + "%";
        // group id and keywords are bound as arguments in placeholder order
        final String belong = String.valueOf(where);
        Cursor cursor = dao.getSession().getDatabase().rawQuery(sql, TextUtil.isEmpty(keywords) ? new String[]{belong} : new String[]{belong, keywords_encoder, belong, keywords_encoder, belong, keywords_encoder, belong, keywords_encoder});
        if (cursor != null) {
            LogUtil.d(TAG,"querySubAll COUNT "+cursor.getCount());
        }
        return cursor;
    }

    /**
     * Returns the first row matching both the account and the group, or null when there is none.
     */
    public RXGroupMember queryECGroupMemberByAccount(String belong, String voip) {
        List<RXGroupMember> result = query(RXGroupMemberDao.Properties.VoipAccount.eq(voip), RXGroupMemberDao.Properties.Belong.eq(belong));
        if (result != null && result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    /**
     * Turns an 11-column cursor from querySubAll or getGroupMembersByCursorExceptSelf into
     * entities. It rewinds to the first row itself, so the cursor's current position does not
     * matter. It does not close the cursor. An empty cursor yields an empty list.
     */
    public List<RXGroupMember> querySubGroupMembers(Cursor cursor, String belong) {
        List<RXGroupMember> members = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            RXGroupMember e = new RXGroupMember();
            e.setBelong(belong);
            e.setVoipAccount(cursor.getString(0));
            String displayName = cursor.getString(6);
            
            
            /** 详细信息 */
            e.setEmployeeName(cursor.getString(1));
            // Display name fallback, example with account "1001": a stored name "Team lead" is
            // kept. An empty name or "1001" is replaced by the employee name, say "Alice". If the
            // employee name is also "1001", a fixed label is used instead. A null employee name
            // gives a null display name.
            if (TextUtils.isEmpty(displayName) || displayName.equals(e.getVoipAccount())) {
                e.setDisplayName(!TextUtil.isEmpty(cursor.getString(1)) && cursor.getString(1).equals(e.getVoipAccount()) ? "无名称" : cursor.getString(1));
            }else{
                e.setDisplayName(displayName);
            }
            
            e.setAvaterUrl(cursor.getString(2));
            e.setAvaterMd5(cursor.getString(3));
            e.setSex(cursor.getInt(4));
            
            e.setRole(cursor.getInt(5));
            
            // Columns 7 to 10 come only from the joined employee and department rows and are null
            // for members with no match.
            e.setLevel(cursor.getString(7));
            e.setMtel(cursor.getString(8));
            e.setDnm(cursor.getString(9));
            e.setUp(cursor.getString(10));
            members.add(e);
            cursor.moveToNext();
        }
        return members;
    }

    /**
     * Display name of the first matching row, or null when there is no match.
     */
    public String queryECGroupMemberDisplayNameByAccount(String belong, String voip) {
        List<RXGroupMember> result = query(RXGroupMemberDao.Properties.VoipAccount.eq(voip), RXGroupMemberDao.Properties.Belong.eq(belong));
        if (result != null && result.size() > 0) {
            return result.get(0).getDisplayName();
        }
        return null;
    }

    /**
     * Returns up to five account ids in the order the query returns them, skipping null or empty
     * ones. It returns null when the group has no rows.
     */
    public List<String> getMembers(String where) {
        WhereCondition where1 = RXGroupMemberDao.Properties.Belong.eq(where);
        List<RXGroupMember> groupMembers = getDao().queryBuilder().where(where1).limit(5).list();
        if (groupMembers == null || groupMembers.isEmpty()) {
            return null;
        }
        List<String> rets = new ArrayList<>();
        for (RXGroupMember em : groupMembers) {
            String voipAcct = em.getVoipAccount();
            if (!BackwardSupportUtil.isNullOrNil(voipAcct)) {
                rets.add(voipAcct);
            }
        }
        return rets;
    }

    public int countById(String where) {
        WhereCondition where1 = RXGroupMemberDao.Properties.Belong.eq(where);
        // Narrows the long row count to int.
        return (int) dao.queryBuilder().where(where1).count();
    }

    /**
     * Changes only the display name. Nothing happens when the new name is empty or the member is
     * not stored. The updated entity is written back through insert with override true.
     */
    public void updateGroupMember(ECGroupMember ecGroupMember) {
        if (ecGroupMember == null) {
            return;
        }
        RXGroupMember member = queryECGroupMemberByAccount(ecGroupMember.getBelong(), ecGroupMember.getVoipAccount());
        if (TextUtil.isEmpty(ecGroupMember.getDisplayName()) || member == null) {
            return;
        }
        member.setDisplayName(ecGroupMember.getDisplayName());
        insert(member, true);
    }

    /**
     * Keys are account ids and values are their new display names. Accounts not stored in the
     * group are skipped, and all updates are written in a single batch insert.
     */
    public void updateGroupMembers(String groupId, Map<String, String> members) {
        if (TextUtil.isEmpty(groupId) || members == null || members.size() == 0) {
            return;
        }
        List<RXGroupMember> update = new ArrayList<>();
        for (String voip : members.keySet()) {
            RXGroupMember member = queryECGroupMemberByAccount(groupId, voip);
            if (member == null) {
                continue;
            }
            member.setDisplayName(members.get(voip));
            update.add(member);
        }
        if (update.size() > 0) {
            insert(update, true);
        }
    }

    /**
     * Passes the group's member count as the LIMIT, so a count of zero or less returns every
     * stored member. Returns an empty array when no cursor is available.
     */
    public String[] getGroupAllMemberAccount(ECGroup ecGroup) {
        Cursor cursor = getInstance().querySubAll(ecGroup.getGroupId(), ecGroup.getCount());
        if (cursor == null) {
            return new String[0];
        }
        String voipAccs[] = new String[cursor.getCount()];
        int j = 0;
        while (cursor.moveToNext()) {
            // Looks up the account column by its bare column name, which is how it is named in the
            // result set.
            voipAccs[j] = cursor.getString(cursor.getColumnIndex(RXGroupMemberDao.Properties.VoipAccount.columnName));
            j++;
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return voipAccs;
    }
}
