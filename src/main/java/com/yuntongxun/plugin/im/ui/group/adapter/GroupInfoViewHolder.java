/*
 * Holds the footer of the group info grid. It looks up every setting row once and wires each row's
 * click to one IGroupInfoAdapter method, while the adapter fills in titles, text and switch states
 * on each bind. Every listener checks the callback for null, so clicks are ignored when no
 * callback was given. Because most listeners are set here rather than on bind, they stay attached
 * across rebinds and only the displayed values change.
 */
package com.yuntongxun.plugin.im.ui.group.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.view.SettingItem;
import com.yuntongxun.plugin.im.R;

public class GroupInfoViewHolder extends RecyclerView.ViewHolder {
    public TextView mGroupAllCount; // group member view
    public SettingItem mGroupName; // group name
    public SettingItem mGroupManger; // group manger
    public SettingItem mGroupQrCode; // qr code
    public SettingItem mGroupMaxCount; // group max count
    public SettingItem mGroupDeclare; // group declare
    public SettingItem mGroupTop; // "switch"  with top chat
    public SettingItem mGroupNotify; // "switch" with News Notify
    public SettingItem mGroupClear; // clear chat
    public SettingItem mGroupHistory; // chat history
    public SettingItem mGroupMemberDisplayName; //self name in group
    public SettingItem mShowDisplayName; // show group members displayName if true  or show nickname if false
    public SettingItem news_file_history; // news file history

    /**
     * Shown by the adapter only for discussions when RXConfig.UPGRADE_GROUP is on. Its click
     * listener is set on bind, not here.
     */
    public SettingItem group_change_type;
    /**
     * Shows the other managers' names and opens the add-manager action. The adapter shows it only
     * to admins of ordinary groups.
     */
    public SettingItem addManger;

    public TextView exitBtn; // exit group

    /**
     * callBack is captured by each listener below. Every id must exist in the footer layout,
     * because each found view is used without a null check.
     */
    public GroupInfoViewHolder(View view, IGroupInfoAdapter callBack) {
        super(view);
        group_change_type = (SettingItem) view.findViewById(R.id.group_change_type);
        mGroupAllCount = (TextView) view.findViewById(R.id.group_all);
        mGroupName = (SettingItem) view.findViewById(R.id.group_name);
        mGroupManger = (SettingItem) view.findViewById(R.id.group_manger);
        addManger = (SettingItem) view.findViewById(R.id.group_manger_add);
        mGroupQrCode = (SettingItem) view.findViewById(R.id.group_qr_code);
        mGroupMaxCount = (SettingItem) view.findViewById(R.id.group_max_count);
        mGroupDeclare = (SettingItem) view.findViewById(R.id.group_declare);
        mGroupTop = (SettingItem) view.findViewById(R.id.top_chat);
        mGroupNotify = (SettingItem) view.findViewById(R.id.news_notify);
        mGroupClear = (SettingItem) view.findViewById(R.id.clear_msg);
        mGroupHistory = (SettingItem) view.findViewById(R.id.news_history);
        mGroupMemberDisplayName = (SettingItem) view.findViewById(R.id.name_in_group);
        mShowDisplayName = (SettingItem) view.findViewById(R.id.show_name_in_group);
        news_file_history = (SettingItem) view.findViewById(R.id.news_file_history);
        exitBtn = (TextView) view.findViewById(R.id.red_btn);
        // The QR row's visibility is fixed here from RXConfig.SCAN_CODE_GROUP; the adapter only
        // sets its title and icon.
        mGroupQrCode.setVisibility(RXConfig.SCAN_CODE_GROUP ? View.VISIBLE : View.GONE);
        // Both name rows start hidden. The adapter fills in their text but never changes their
        // visibility.
        mGroupMemberDisplayName.setVisibility(View.GONE);
        mShowDisplayName.setVisibility(View.GONE);
        mGroupAllCount.setOnClickListener(new View.OnClickListener() { // 查看群成员
            @Override
            public void onClick(View view) {
                if (callBack != null) {
                    callBack.onStartAllGroupMember();
                }
            }
        });

        mGroupQrCode.setOnClickListener(new View.OnClickListener() { // 群二维码
            @Override
            public void onClick(View view) {
                if (callBack != null) {
                    callBack.onGroupQrCode();
                }
            }
        });

        addManger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callBack != null) {
                    callBack.onGroupMangerAdd();
                }
            }
        });

        mGroupName.setOnClickListener(new View.OnClickListener() { // 修改群名
            @Override
            public void onClick(View view) {
                if (callBack != null) {
                    callBack.onModifyGroupName();
                }
            }
        });

        mGroupManger.setOnClickListener(new View.OnClickListener() { // 管理员管理
            @Override
            public void onClick(View view) {
                if (callBack != null) {
                    callBack.onGroupManger();
                }
            }
        });

        mGroupDeclare.setOnClickListener(new View.OnClickListener() { // 群公告
            @Override
            public void onClick(View view) {
                if (callBack != null) {
                    callBack.onModifyGroupDeclare();
                }
            }
        });

        mGroupMemberDisplayName.setOnClickListener(new View.OnClickListener() { // 修改自己的名字
            @Override
            public void onClick(View view) {
                if (callBack != null) {
                    callBack.onModifySelfName();
                }
            }
        });

        // Only the switch part of the row is clickable. The callback gets the checked state as
        // read at click time, and the adapter binds checked to mean notifications are off.
        mGroupNotify.getCheckedTextView().setOnClickListener(new View.OnClickListener() { // 消息开关
            @Override
            public void onClick(View view) {
                if (callBack != null) {
                    callBack.onSwitchNewsNotify(mGroupNotify.isChecked());
                }
            }
        });

        news_file_history.setOnClickListener(new View.OnClickListener() { // 群文件
            @Override
            public void onClick(View view) {
                if (callBack != null) {
                    callBack.onGroupFileHistory();
                }
            }
        });

        // Unlike the notify switch, this passes the inverse of the current checked state.
        mGroupTop.getCheckedTextView().setOnClickListener(new View.OnClickListener() { // 置顶开关
            @Override
            public void onClick(View view) {
                if (callBack != null) {
                    callBack.onSwitchTopChat(!mGroupTop.isChecked());
                }
            }
        });

        // Sends no state; the adapter exposes the current value through isShowNickName.
        mShowDisplayName.getCheckedTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onShowNickNameINGroup();
                }
            }
        });

        mGroupHistory.setOnClickListener(new View.OnClickListener() { // 聊天记录
            @Override
            public void onClick(View view) {
                if (callBack != null) {
                    callBack.onStartChatHistory();
                }
            }
        });

        mGroupClear.setOnClickListener(new View.OnClickListener() { // 清空聊天记录
            @Override
            public void onClick(View view) {
                if (callBack != null) {
                    callBack.onClearChatMessage();
                }
            }
        });

        // The adapter labels this button either quit or dissolve, but both labels lead to the same
        // onExitGroup callback.
        exitBtn.setOnClickListener(new View.OnClickListener() { // 删除群组/退出群组
            @Override
            public void onClick(View view) {
                if (callBack != null) {
                    callBack.onExitGroup();
                }
            }
        });
    }
}
