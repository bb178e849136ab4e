/*
 * Background worker that takes two intent actions. IntentService runs onHandleIntent on one worker
 * thread, one intent at a time, so the group syncs and member database writes never overlap.
 * group_sync calls GroupService.syncGroup only while isFirstSync is set. groupmember_sync can
 * optionally resync groups, then deletes and/or inserts one member row for a group and rebuilds
 * that group's avatar. The lifecycle overrides only log and pass through to super.
 */
package com.yuntongxun.plugin.im.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupMember;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXGroupMemberTools;
import com.yuntongxun.plugin.im.common.base.RongXinPortraitureUtils;
import com.yuntongxun.plugin.im.ui.group.model.GroupService;

public class GroupSyncService extends IntentService {

    private static final String TAG = LogUtil.getLogUtilsTag(GroupSyncService.class);

    /**
     * Android creates the service through this public no-argument constructor, and the string
     * becomes the worker thread's name.
     */
    public GroupSyncService() {
        super("GroupSyncService");
    }

    public GroupSyncService(String name) {
        super(name);
        LogUtil.d(TAG, "[GroupSyncService] name is " + name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if(intent == null) {
            LogUtil.e(TAG, "[onHandleIntent] intent is null...");
            return;
        }
        LogUtil.d(TAG, "[onHandleIntent] intent " + intent + " action "  + intent.getAction()
                + " ThreadName " + Thread.currentThread().getName());

        if("com.yuntongxun.plugin.im.action.group_sync".equals(intent.getAction())) {
            //群组同步，仅首次同步时执行
            if(GroupService.isFirstSync) {
                GroupService.syncGroup();
            }
        } else if("com.yuntongxun.plugin.im.action.groupmember_sync".equals(intent.getAction())) {
            //群组成员GroupMember 同步
            String groupId = intent.getStringExtra("groupId");
            String member = intent.getStringExtra("member");
            boolean isDel = intent.getBooleanExtra("delete", false);
            boolean isInsert = intent.getBooleanExtra("insert", false);
            boolean isSyncGroup = intent.getBooleanExtra("syncGroup", false);
            // The group resync runs before the groupId check, so it happens even when the intent
            // carries no groupId.
            if (isSyncGroup)
                GroupService.syncGroup();
            LogUtil.d(TAG, "[onHandleIntent] setMonthCalendar groupMember sync groupId is " + groupId
                    + " member " + member + " delete " + isDel + " insert "
                    + isInsert + " syncGroup " + isSyncGroup);

            // Without a groupId, the member changes and the avatar rebuild are all skipped.
            if (TextUtils.isEmpty(groupId)) {
                return;
            }

            // Deletion runs before insertion. With both flags set for the same member, the old row
            // is removed and a fresh one is written.
            if (isDel && (!TextUtils.isEmpty(member))) {
                DBRXGroupMemberTools.getInstance().delMember(groupId, member);
            }

            if (isInsert && (!TextUtils.isEmpty(member))) {
                // The inserted row has only the group it belongs to and the member account set,
                // and its other fields keep their defaults.
                RXGroupMember groupMember = new RXGroupMember();
                groupMember.setBelong(groupId);
                groupMember.setVoipAccount(member);
                DBRXGroupMemberTools.getInstance().insert(groupMember);
            }
            // Runs for every groupmember_sync with a groupId, even when neither flag was set or
            // member was empty.
            RongXinPortraitureUtils.initGroupAvatar(RongXinApplicationContext.getContext(), groupId);
        }
    }

    @Override
    public void onCreate() {
        LogUtil.d(TAG, "[onCreate] ThreadName " + Thread.currentThread().getName());
        super.onCreate();
    }

    /**
     * IntentService's onStartCommand calls onStart, which queues the intent for onHandleIntent, so
     * super must still be called here.
     */
    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        if(intent != null) {
            LogUtil.d(TAG, "[onStart] " + intent + " action " + intent.getAction()
             + " startId " + startId);
        } else {
            LogUtil.e(TAG, "[onStart] intent is null...");
        }
        super.onStart(intent, startId);
    }

    /**
     * Similar to {@link #onStart}, but the return value of this method specifies further conditions for the service with the system runs.
     */
    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        if(intent != null) {
            LogUtil.d(TAG, "[onStartCommand] " + intent + " action " + intent.getAction()
                    + " flags " + flags
                    + " startId " + startId);
        } else {
            LogUtil.e(TAG, "[onStartCommand] intent is null...");
        }
        // The value from super (START_NOT_STICKY unless intent redelivery is turned on) decides
        // whether the system restarts the service after it is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "[onDestroy]");
    }
}
