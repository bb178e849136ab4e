/*
 * Reads and writes per-conversation settings keyed by username: the sticky-top flag, its update
 * time, the @ mark and the show-nickname flag. getUserSetting returns a blank entity instead of
 * null when no row exists. The other methods tell a stored row from a blank one by checking
 * whether its username is empty, and only update stored rows. getOrCreateUserSetting is the only
 * path here that inserts a new row.
 */
package com.yuntongxun.plugin.greendao3.dao.imdao.dbtools;

import android.text.TextUtils;

import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXUserSetting;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXUserSettingDao;
import com.yuntongxun.plugin.greendao3.helper.DaoHelper;
import com.yuntongxun.plugin.greendao3.helper.DaoMasterHelper;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * 消息盒子会话管理
 */

public class DBRXUserSettingTools extends DaoHelper<RXUserSetting> {

    private DBRXUserSettingTools() {
    }

    private static volatile DBRXUserSettingTools mInstance;

    public static DBRXUserSettingTools getInstance() {
        if (mInstance == null) {
            synchronized (DBRXUserSettingTools.class) {
                if (mInstance == null) {
                    mInstance = new DBRXUserSettingTools();
                }
            }
        }
        return mInstance;
    }

    @Override
    protected AbstractDao initDao() {
        return DaoMasterHelper.getInstance().getDao(RXUserSetting.class);
    }

    @Override
    protected void resetDao() {
        mInstance = null;
    }

    /**
     * 查询用户状态保存信息
     */
    public RXUserSetting getUserSetting(String username) {
        // Null is returned only for an empty username. Otherwise the result is never null: it is
        // either the first matching row or a blank, unsaved entity.
        if(TextUtils.isEmpty(username)){
            return null;
        }
        RXUserSetting userSetting = new RXUserSetting();
        WhereCondition whereCondition = RXUserSettingDao.Properties.Username.eq(username);
        List<RXUserSetting> query = getInstance().query(whereCondition);
        if (query != null && query.size() > 0) {
            userSetting = query.get(0);
        }
        return userSetting;
    }

    /**
     * 查询不在给定列表中的置顶会话
     */
    public List<RXUserSetting> getNonStickyUsers(Object[] values) {
        WhereCondition whereCondition = null;
        // Both conditions must hold. For example, with values {a} and sticky rows a and b, only b
        // is returned.
        whereCondition = RXUserSettingDao.Properties.Username.notIn(values);
        return query(whereCondition,RXUserSettingDao.Properties.StickyTop.eq(true));
    }

    /**
     * 清理置顶信息
     */
    public void cleanStickyTop() {
        List<RXUserSetting> query;
        // Loads every row and writes each back with StickyTop false, issuing one update per row
        // even for rows already false.
        query = getInstance().query();
        if (query != null && query.size() > 0) {
            for (int i = 0; i < query.size(); i++) {
                final RXUserSetting userSetting = query.get(i);
                userSetting.setStickyTop(false);
                update(query.get(i));
            }
        }
    }

    /**
     * 查询用户状态保存信息，不存在时创建
     */
    public RXUserSetting getOrCreateUserSetting(String username) {
        // Returns null only for an empty username. A blank entity gets the username and is
        // inserted, so later lookups find the stored row.
        RXUserSetting userSetting = getInstance().getUserSetting(username);
        if(userSetting ==null){
            return null;
        }
        if(TextUtil.isEmpty(userSetting.getUsername())){
            userSetting.setUsername(username);
            getInstance().insert(userSetting);
        }
        return userSetting;
    }


    /**
     * 清除会话的@标记
     */
    public void clearAtSession(String username) {
        RXUserSetting userSetting = getInstance().getUserSetting(username);
        // An empty username means no stored row exists, so nothing is written.
        if(userSetting ==null || TextUtil.isEmpty(userSetting.getUsername())){
            return;
        }
        userSetting.setAt(false);
        update(userSetting);
    }

    /**
     * 设置是否显示昵称
     */
    public void setUpdateIsShowNickNameStaus(String username, boolean status) {
        RXUserSetting userSetting = getInstance().getUserSetting(username);
        if(userSetting ==null || TextUtil.isEmpty(userSetting.getUsername())){
            return;
        }
        // The encoding is inverted: showing nicknames is stored as 0 and hiding them as 1.
        // checkIsShowNickName reads 0 back as true.
        userSetting.setShowNickName(status? 0 : 1);
        update(userSetting);
    }

    /**
     * 查询是否显示昵称
     */
    public boolean checkIsShowNickName(String username) {
        RXUserSetting userSetting = getInstance().getUserSetting(username);
        if(userSetting ==null || TextUtil.isEmpty(userSetting.getUsername())){
            // With no stored row, nicknames default to shown.
            return true;
        }
        return userSetting.getShowNickName() == 0 ? true : false;
    }


    /**
     * 重新设置置顶会话时间排序
     */
    public void updateStickyTopTime(String userName,String time){
        WhereCondition whereCondition = null;
        List<RXUserSetting> query;
        whereCondition = RXUserSettingDao.Properties.Username.eq(userName);
        query = getInstance().query(whereCondition);
        // Only the first matching row is used. The time is written only if that row is already
        // sticky-top; non-sticky rows and unknown users are left unchanged.
        if(query!=null && query.size()>0){
            RXUserSetting userSetting = query.get(0);
            if(userSetting.getStickyTop()){
                userSetting.setUpdateTime(time);
                update(userSetting);
            }
        }
    }
}
