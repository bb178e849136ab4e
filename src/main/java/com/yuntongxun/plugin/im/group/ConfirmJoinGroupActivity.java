/*
 * Shows a confirmation screen for joining a group read from a scanned QR code. The "result" intent
 * extra is JSON whose "data" field holds Base64-encoded JSON with groupid, count and name; these
 * fill the labels, and the group id starts a member query that rewrites the locally stored members
 * and group record and loads the group portrait. Tapping the join row passes the decoded JSON and
 * group id to the GroupQRCodeListener taken from ZXingHelper. A receiver registered in onCreate
 * and unregistered in onDestroy reloads the portrait each time the group sync broadcast arrives.
 */
package com.yuntongxun.plugin.im.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;
import com.yuntongxun.plugin.common.common.utils.Base64;
import com.yuntongxun.plugin.common.ui.ECSuperActivity;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroup;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXGroupMemberTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.common.base.RongXinPortraitureUtils;
import com.yuntongxun.plugin.zxing.GroupQRCodeListener;
import com.yuntongxun.plugin.zxing.ZXingHelper;

import java.util.List;

import org.json.JSONObject;

public class ConfirmJoinGroupActivity extends ECSuperActivity {

    private ImageView ivGroup;
    private TextView tvGroupName;
    private TextView tvGroupCount;
    private JSONObject jsonObject;
    private int groupCount;
    private String groupId = "";
    private String groupName = "";
    private RelativeLayout rlJoinGroup;

    private String result;
    private GroupQRCodeListener mOnGroupQRListener;

    private JoinBroadcastReceiver myBroadcastReceiver;


    @Override
    public int getLayoutId() {
        return R.layout.activity_confirm_joingroup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.fmt_join_group_title));
        // finish() only schedules closing, so initView below still runs even when the extra is
        // missing.
        initIntentData();
        initView();
        setmOnGroupQRListener(ZXingHelper.getInstance().getOnGroupQRListener());
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.yuntongxun.rongxin.ACTION_SYNC_GROUP");
        myBroadcastReceiver = new JoinBroadcastReceiver();
        // Registered here and removed in onDestroy; the two calls must stay paired or the receiver
        // leaks.
        registerReceiver(myBroadcastReceiver, myIntentFilter);
    }

    private void initIntentData() {
        result = getIntent().getStringExtra("result");
        if (result == null) {
            finish();
        }
    }


    private void initView() {
        ivGroup = findViewById(R.id.group_qr_iv);
        tvGroupName = findViewById(R.id.group_name);
        tvGroupCount = findViewById(R.id.tv_group_count);
        rlJoinGroup = findViewById(R.id.group_join);
        try {
            // Two-stage parse: the outer JSON is replaced by the decoded inner payload, so the
            // click handler later sends the inner JSON, not the raw scan result.
            jsonObject = new JSONObject(result);
            String data = jsonObject.getString("data");
            String object = new String(Base64.decode(data));
            jsonObject = new JSONObject(object);
            if (jsonObject != null && jsonObject.has("groupid")) {
                groupId = jsonObject.optString("groupid");
                // The member query is asynchronous, so count and name below are read before its
                // callback runs.
                synsGroupMember(groupId);
            }
            if (jsonObject != null && jsonObject.has("count")) {
                groupCount = jsonObject.optInt("count");
            }
            if (jsonObject != null && jsonObject.has("name")) {
                groupName = jsonObject.optString("name");
            }
        } catch (Exception e) {
            // Any parse or decode failure lands here, leaving the labels at their defaults of an
            // empty name and a count of 0.
            e.printStackTrace();
            finish();
        }
        tvGroupName.setText(groupName);
        // The shown count comes from the QR payload, not from the member query.
        tvGroupCount.setText(getString(R.string.join_group_count_txt, groupCount + ""));
        rlJoinGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a groupid in the payload, or without a listener, tapping does nothing.
                if (jsonObject != null && jsonObject.has("groupid")) {
                    if (mOnGroupQRListener != null) {
                        mOnGroupQRListener.onQRCodeListener(ConfirmJoinGroupActivity.this, jsonObject.toString(), groupId);
                    }
                }
            }
        });
    }

    public void setmOnGroupQRListener(GroupQRCodeListener mOnGroupQRListener) {
        this.mOnGroupQRListener = mOnGroupQRListener;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myBroadcastReceiver);
    }

    /**
     * 同步群组信息
     */
    public void synsGroupMember(final String groupId) {
        ECDevice.getECGroupManager().queryGroupMembers(groupId, new ECGroupManager.OnQueryGroupMembersListener() {  /*查询群组全部成员信息*/
            @Override
            public void onQueryGroupMembersComplete(ECError ecError, List<ECGroupMember> list) {
                // Only error code 200 changes local data; any other code leaves the stored members
                // and group as they were.
                if (ecError.errorCode == 200) {
                    // Old members are deleted before inserting so removed members do not linger;
                    // an empty list therefore clears the group's members and skips everything
                    // else.
                    DBRXGroupMemberTools.getInstance().del(groupId);
                    if (list != null && !list.isEmpty()) {
                        DBRXGroupMemberTools.getInstance().insertRX(list, true);
                        ECGroup group = new ECGroup();
                        group.setGroupId(groupId);
                        // The stored count is the queried member total, e.g. 5 returned members
                        // store a count of 5.
                        group.setCount(list.size());
                        RXGroup rxGroup = RXGroup.copyForm(group);
                        DBECGroupTools.getInstance().insert(rxGroup);
                        //查询成功,设置为非新群组
                        DBECGroupTools.getInstance().updateJoinStatus(groupId, false);
                        // The portrait is only loaded after a successful, non-empty query or when
                        // the sync broadcast arrives.
                        RongXinPortraitureUtils.initRongxinPortraiture(ConfirmJoinGroupActivity.this, ivGroup, groupId);
                    }

                }
            }
        });
    }

    private class JoinBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the current groupId field, which stays an empty string when the payload had no
            // groupid.
            RongXinPortraitureUtils.initRongxinPortraiture(ConfirmJoinGroupActivity.this, ivGroup, groupId);
        }
    }

}
