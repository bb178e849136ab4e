/*
 * Caches employee records by uid in front of the employee table, with one shared instance handed
 * out by getInstance. Reads check mContacts first and fall back to queryStorageRXEmployee, which
 * loads through DBRXEmployeeTools and writes any record found back into the cache; saveRXEmployee
 * fills it directly. A second map, mContactQuery, records uids passed to saveRXEmployeeQuery.
 */
package com.yuntongxun.plugin.greendao3.helper;

import com.yuntongxun.plugin.common.common.RXLruCacheMap;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.greendao3.dao.contactdao.DBRXEmployeeTools;

public class RXContactHelper {
    /**
     * Only non-null employees are put here, through updateLruMap, which lets getUserName call
     * getUnm on a cached value without a null check.
     */
    private RXLruCacheMap<String, RXEmployee> mContacts = new RXLruCacheMap<>(100);
    private RXLruCacheMap<String, Boolean> mContactQuery = new RXLruCacheMap<>(100);

    private static RXContactHelper mHelper;
    public final static String TAG = "RongXin.RXContactHelper";

    public static RXContactHelper getInstance() {
        // The class lock makes the null check and the creation one step, so two threads cannot
        // each build an instance.
        synchronized (RXContactHelper.class) {
            if (mHelper == null) {
                mHelper = new RXContactHelper();
            }
            return mHelper;
        }
    }

    private synchronized void updateLruMap(String key, RXEmployee employee) {
        mContacts.update(key, employee);
        LogUtil.d(TAG, " update contact LruMap uid " + key);
    }

    public void removeEmployee(String uid) {
        mContacts.remove(uid);
        LogUtil.d(TAG, " remove contact LruMap uid " + uid);
    }

    public void clearLruCacheMap() {
        mContacts.clear();
        LogUtil.d(TAG, " clear LruMap ...");
    }

    public boolean isContains(String uid) {
        // On a cache miss the record is read from storage, and any record found enters the cache,
        // so the next call for the same uid is answered from mContacts.
        if (!mContacts.checkAndUpTime(uid)) {
            RXEmployee e = getRXEmployee(uid);
            return e == null ? false : true;
        }
        LogUtil.d(TAG, "Contact db contains userId " + uid);
        return true;
    }

    public String getUserName(String uid) {
        if (mContacts.checkAndUpTime(uid)) {  // 缓存中有该uid，直接取缓存
            LogUtil.d(TAG, "getUserName from cache , uid " + uid);
            return mContacts.get(uid).getUnm();
        } else {
            RXEmployee e = getRXEmployee(uid);
            return e != null ? e.getUnm() : null;
        }
    }

    public RXEmployee getRXEmployee(String uid) {
        return getRXEmployee(uid, false);
    }

    public RXEmployee getRXEmployee(String uid, boolean refresh) {
        // With refresh true the cache is skipped and storage is read again, replacing the cached
        // entry; a cache hit holding null also falls through to storage.
        if (mContacts.checkAndUpTime(uid) && !refresh) {
            LogUtil.d(TAG, "getRXEmployee from cache , uid " + uid);
            if (mContacts.get(uid) != null) {
                return mContacts.get(uid);
            }
        }
        return queryStorageRXEmployee(uid);
    }

    public RXEmployee queryStorageRXEmployee(String uid) {
        // A uid that TextUtil.isEmpty accepts returns null without touching the database or the
        // cache.
        if (TextUtil.isEmpty(uid)) {
            LogUtil.d(TAG, " queryRXEmployee form  Storage , uid  is null");
            return null;
        }
        RXEmployee employee = DBRXEmployeeTools.getInstance().innerQueryEmployeeByAccount(uid);
        LogUtil.d(TAG, " queryRXEmployee form  Storage , uid " + uid);
        if (employee != null) {
            updateLruMap(uid, employee);  // 更新缓存中该uid
        }
        return employee;
    }

    public Boolean queryRXEmployee(String uid) {
        if (TextUtil.isEmpty(uid)) {
            LogUtil.d(TAG, " queryRXEmployee form  Storage , uid  is null");
            return false;
        }
        // The result is the negation of checkAndUpTime, so the Boolean stored by
        // saveRXEmployeeQuery is never read here.
        return !mContactQuery.checkAndUpTime(uid);
    }

    public void saveRXEmployee(String uid, RXEmployee employee) {
        LogUtil.d(TAG, " saveRXEmployee  , uid=" + uid + ", employee=" + employee);
        if (employee != null && uid != null) {
            updateLruMap(uid, employee);
        }
    }

    public void saveRXEmployeeQuery(String uid, Boolean exists) {
        if (uid != null) {
            mContactQuery.update(uid, exists);
        }
    }
}
