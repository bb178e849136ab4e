/*
 * Reads and writes group records in the ECGROUP table through a lazily created singleton built on
 * the shared DaoHelper base. Most lookups and updates run raw SQL against the DAO's database, and
 * updates done that way then reload the entity through the DAO. Deleting a group also removes its
 * entry from a JSON array kept in shared preferences, and updating a group keeps the group domain
 * that is already stored. Cursor-returning methods hand ownership of the cursor to the caller.
 */
package com.yuntongxun.plugin.greendao3.dao.imdao.dbtools;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.utils.ECPreferenceSettings;
import com.yuntongxun.plugin.common.common.utils.ECPreferences;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.ECGroupDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroup;
import com.yuntongxun.plugin.greendao3.helper.DaoHelper;
import com.yuntongxun.plugin.greendao3.helper.DaoMasterHelper;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.WhereCondition;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据管理工具类
 */
public class DBECGroupTools extends DaoHelper<RXGroup> {

    /**
     * Volatile so a thread that sees a non-null reference outside the lock also sees a fully
     * constructed instance.
     */
    private static volatile DBECGroupTools mInstance = null;

    private static final String TAG = DBECGroupTools.class.getSimpleName();

    /**
     * 构造函数，单例模式不允许直接通过new对象新建DbTools
     */
    private DBECGroupTools() {

    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second null
     * check stops two racing threads from each creating one.
     */
    public static DBECGroupTools getInstance() {
        if (mInstance == null) {
            synchronized (DBECGroupTools.class) {
                if (mInstance == null) {
                    mInstance = new DBECGroupTools();
                }
            }
        }
        return mInstance;
    }

    @Override
    protected AbstractDao initDao() {
        // The DAO for RXGroup comes from the shared DaoMasterHelper rather than being built here.
        return DaoMasterHelper.getInstance().getDao(RXGroup.class);
    }

    @Override
    protected void resetDao () {
        // Clearing the singleton makes the next getInstance call build a fresh instance, which
        // initialises its DAO again.
        mInstance = null;
    }

    /**
     * 更新群组申请状态
     * @param groupId
     * @param isJoined
     * @return
     */
    public int updateJoinStatus(String groupId, boolean isJoined) {
        try {
            // The joined flag is written into the SQL as 1 or 0, while the group id is bound as a
            // parameter.
            String sql = "UPDATE ECGROUP SET " + ECGroupDao.Properties.Joined.columnName + " = " + (isJoined ? 1 : 0)
                    +" WHERE " + ECGroupDao.Properties.GroupId.columnName + " = ?;";
            getDao().getDatabase().execSQL(sql, new Object[]{groupId});
            // execSQL bypasses the DAO, so the group is reloaded through it afterwards.
            refresh(groupId);
            // A result of 1 means the statement ran, not that a row matched; for example, an
            // unknown groupId still returns 1. Any exception gives -1.
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            // 无法更新状态
            return -1;
        }
    }

    /**
     * 根据条件获取所有群id列表
     * @param isNeedJoin
     * @return
     */
    public List<String> getAllGroupIdBy(boolean isNeedJoin) {
        ArrayList<String> groupIdList = new ArrayList<String>();
        Cursor cursor = null;
        // With no DAO this returns null. If the query fails or finds no rows, it returns an empty
        // list instead.
        if (getDao() == null) {
            return null;
        }
        try {
            int isJoin = isNeedJoin ? 1 : 0;
            String sql = "SELECT " + ECGroupDao.Properties.GroupId.columnName + " FROM ECGROUP WHERE "
                    + ECGroupDao.Properties.Joined.columnName + " = " + isJoin;
            cursor = getDao().getDatabase().rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String groupId = cursor.getString(0);
                    // Rows with a null or empty group id are skipped, so the list holds only
                    // usable ids.
                    if (TextUtils.isEmpty(groupId)) {
                        continue;
                    }
                    groupIdList.add(groupId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groupIdList;
    }

    public Map<String, String> getAllGroupPhotoMd5s() {
        List<RXGroup> groups = query();
        // Returns null, not an empty map, when there are no groups.
        if (groups == null || groups.size() <= 0) {
            return null;
        }
        Map<String, String> photoMD5s = new HashMap<>();
        for (RXGroup group : groups) {
            if (group == null) {
                continue;
            }
            if (BackwardSupportUtil.isNullOrNil(group.getGroupDomain())) {
                continue;
            }

            // The map goes from group id to group domain and includes only groups with a non-empty
            // domain. If two groups share an id, the later one overwrites the earlier.
            photoMD5s.put(group.getGroupId(), group.getGroupDomain());
        }
        return photoMD5s;
    }

    /**
     * 获取群组是否存在
     *
     * @param groupId 群唯一标识
     * @return 群组是否存在
     */
    public boolean isGroupExist(String groupId) {
        WhereCondition whereCondition = ECGroupDao.Properties.GroupId.eq(groupId);
        List<RXGroup> list = DBECGroupTools.getInstance().query(whereCondition);
        return list != null && list.size() > 0;
    }

    /**
     * 获取群组信息
     *
     * @param groupId 群唯一标识
     * @return 群组信息
     */
    public RXGroup getECGroup(String groupId) {
        WhereCondition whereCondition = ECGroupDao.Properties.GroupId.eq(groupId);
        List<RXGroup> list = DBECGroupTools.getInstance().query(whereCondition);
        RXGroup group = null;
        if (list != null && list.size() > 0) {
            // Only the first match is returned if several rows share the id.
            group = list.get(0);
        }
        return group;
    }

    /**
     * 获取已加入群组
     *
     * @return 群组列表
     */
    public List<RXGroup> getAllECGroup() {
        // Only groups whose Joined column equals 1 are returned.
        WhereCondition whereCondition = ECGroupDao.Properties.Joined.eq(1);
        return DBECGroupTools.getInstance().query(whereCondition);
    }

    public Cursor getGroupCursor() {
        if (getDao() == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // The WHERE clause already fixes Joined at 1, so in practice rows come out newest
            // DateCreated first.
            String sqls = "SELECT " + ECGroupDao.Properties.GroupId.columnName + " , "
                    + ECGroupDao.Properties.Name.columnName + " , "
                    + ECGroupDao.Properties.GroupType.columnName + " , "
                    + ECGroupDao.Properties.Count.columnName + " , "
                    + ECGroupDao.Properties.Permission.columnName + " , "
                    + ECGroupDao.Properties.Joined.columnName + " FROM ECGROUP WHERE "
                    + ECGroupDao.Properties.Joined.columnName + "=1 ORDER BY "
                    + ECGroupDao.Properties.Joined.columnName + " DESC , " + ECGroupDao.Properties.DateCreated.columnName + " DESC ;";
            // The caller must close the returned cursor. The result is null when there is no DAO
            // or the query throws.
            cursor = getDao().getDatabase().rawQuery(sqls, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public Cursor getSearchResult(String key) {
        return this.getSearchResult(key, -1);
    }

    public Cursor getSearchResult(String key, int limitSize) {
        Cursor cursor = null;

        try {
            // A non-positive limitSize means no limit. For example, 20 appends " limit 20", while
            // 0 or -1 appends nothing.
            String limit = limitSize <= 0 ? "" : " limit " + limitSize;

            String sqls = "SELECT " + ECGroupDao.Properties.GroupId.columnName + " , " +
                    ECGroupDao.Properties.Name.columnName + " , " +
                    ECGroupDao.Properties.GroupType.columnName + " , " +
                    ECGroupDao.Properties.Count.columnName + " , " +
                    ECGroupDao.Properties.Permission.columnName + " , " +
                    ECGroupDao.Properties.Joined.columnName + " FROM ECGROUP WHERE " +
                    ECGroupDao.Properties.Joined.columnName + "=1 " +
                    "AND " + ECGroupDao.Properties.Name.columnName + " LIKE ?"
                    + " ORDER BY " + ECGroupDao.Properties.Joined.columnName + " DESC , " +
                    ECGroupDao.Properties.DateCreated.columnName + " DESC " + limit;
            // The key is wrapped as "%key%" for a substring match, so any % or _ inside it also
            // acts as a wildcard. If no DAO exists, the resulting exception is caught and null is
            // returned. The caller closes the cursor.
            cursor = getDao().getDatabase().rawQuery(sqls, new String[]{"%" + key + "%"});

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * 根据群Id判断是否有消息提醒
     */
    public boolean isGroupNotify(String groupId) {
        String sql = "select " + ECGroupDao.Properties.IsNotice.columnName +
                " from ECGROUP where " + ECGroupDao.Properties.GroupId.columnName + "=?";
        Cursor cursor = DBECGroupTools.getInstance().getDao().getDatabase().rawQuery(sql, new String[]{String.valueOf(groupId)});
        // Notifications count as on unless the stored IsNotice value is exactly 2. A missing
        // group, or a value such as 1, yields true.
        boolean isNotify = true;
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst() && cursor.getInt(0) == 2) {
                isNotify = false;
            }
            cursor.close();
        }

        return isNotify;
    }

    @Override
    public void delete(RXGroup object) {
        // The database delete runs first; the preference cleanup is skipped for a null object.
        super.delete(object);
        if (object != null) {
            removeGroupShowMemberConfig(object.getGroupId());
        }


    }

    /**
     * 更新群组显示成员还是名称的持久化key-value
     *
     * @param groupId
     */
    private void removeGroupShowMemberConfig(String groupId) {
        try {
            LogUtil.d(TAG, "removeGroupShowMemberConfig groupId is " + groupId);
            if (TextUtil.isEmpty(groupId)) {
                return;
            }

            // A null array covers missing preferences, an empty stored value, and unparsable JSON,
            // and in each case nothing is changed.
            JSONArray oldArray = getJSONArray();
            if (oldArray == null) {
                return;
            }
            LogUtil.d(TAG, "removeGroupShowMemberConfig oldJSON str is " + oldArray.toString());

            JSONArray newArray = new JSONArray();
            for (int i = 0 ; i < oldArray.length() ; i++) {
                // Each element is read as a string and parsed again into an object. An element
                // that is not an object, or that has no "gid", throws JSONException, which aborts
                // the whole removal without saving.
                JSONObject json = new JSONObject(oldArray.getString(i));

                // 不是要删除的项
                if (!groupId.equals(json.getString("gid"))) {
                    // This keeps every entry whose gid differs. For example, removing g1 from
                    // [{"gid":"g1"},{"gid":"g2"}] saves [{"gid":"g2"}].
                    newArray.put(json);
                }
            }
            LogUtil.d(TAG, "removeGroupShowMemberConfig newJSON str is " + newArray.toString());
            //入库
            ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_SHOW_MEMBER_NAME_GROUPS, newArray.toString(), true);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InvalidClassException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取群组显示成员还是名称的持久化key-value
     *
     * @return
     */
    private JSONArray getJSONArray() {
        LogUtil.d(TAG, "getJSONArray begin.");

        SharedPreferences sharedPreferences = ECPreferences.getSharedPreferences();
        if (sharedPreferences == null) {
            return null;
        }

        // The stored value is a JSON array string under the show-member-name setting id, and it
        // defaults to empty.
        String oldString = sharedPreferences.getString(ECPreferenceSettings.SETTINGS_SHOW_MEMBER_NAME_GROUPS.getId(), "");
        LogUtil.d(TAG, "getJSONArray oldString is " + oldString);
        if (TextUtil.isEmpty(oldString)) {
            return null;
        }

        try {
            JSONArray resultArray = new JSONArray(oldString);
            LogUtil.d("getJSONArray result is " + resultArray.toString());
            return resultArray;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void update(RXGroup object) {
        // A stored non-empty group domain overrides whatever domain the incoming object carries,
        // so callers cannot replace it through update. A null object throws here.
        RXGroup localGroup = getECGroup(object.getGroupId());
        if (localGroup != null) {
            String moduleDomain = localGroup.getGroupDomain();
            if (!BackwardSupportUtil.isNullOrNil(moduleDomain)) {
                object.setGroupDomain(moduleDomain);
            }
        }

        super.update(object);
    }

    /**
     * 更新群组提醒状态
     */
    public long updateGroupNofity(int notice, String groupId) {
        // Always returns 1. When there is no DAO, the update is silently skipped.
        long lineId = 1;

        // The notice value is inlined into the SQL; only the group id is bound.
        String cmd = "UPDATE ECGROUP SET " + ECGroupDao.Properties.IsNotice.columnName + "=" + notice + " WHERE "
                + ECGroupDao.Properties.GroupId.columnName + "=?";
        if (getDao() == null) {
            return lineId;
        }

        getDao().getDatabase().execSQL(cmd, new Object[]{groupId});
        refresh(groupId);
        return lineId;
    }

    private void refresh(String groupId) {
        // A throwaway RXGroup carrying just the group id is handed to the DAO's refresh, so the
        // reload depends on the group id identifying the row.
        RXGroup group = new RXGroup();
        group.setGroupId(groupId);
        getDao().refresh(group);
    }


    /**
     * 群组是否需要申请
     *
     * @param GROUPID
     * @return
     */
    public boolean isNeedApply(String GROUPID) {
        boolean isNeed = false;
        try {
            // The answer is the negation of "Joined is 1". A joined group gives false, while a
            // missing row, another Joined value, or a failed query gives true.
            String sql = "SELECT " + ECGroupDao.Properties.Joined.columnName + " FROM ECGROUP WHERE " + ECGroupDao.Properties.GroupId
                    .columnName + " = ?";

            // The cursor is closed only on the normal path; if getInt throws, it stays open.
            Cursor cursor = getDao().getDatabase().rawQuery(sql, new String[]{String.valueOf(GROUPID)});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (cursor.getInt(0) == 1) {
                    isNeed = true;
                } else {
                    isNeed = false;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !isNeed;
    }

    /**
     * 根据群组id,查询是否为加入的群组
     *
     * @param groupId
     */
    public boolean isJoinGroup(String groupId) {
        boolean isJoin = false;
        Cursor cursor = null;
        try {
            String sql = "SELECT " + ECGroupDao.Properties.Joined.columnName + " FROM ECGROUP WHERE "
                    + ECGroupDao.Properties.GroupId.columnName + " = ?";

            cursor = getDao().getDatabase().rawQuery(sql, new String[]{String.valueOf(groupId)});
            // True only when a row exists and its Joined column is exactly 1. An unknown group or
            // a query error gives false.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (cursor.getInt(0) == 1) {
                    isJoin = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isJoin;
    }
}
