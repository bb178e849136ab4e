/*
 * Shows a group's details screen as a five-column grid of members and settings, driven by
 * GroupInfoPresenter and the adapter's click callbacks. onCreate reads the group and the user's
 * own member card from the local database, then asks the presenter for members, which arrive in
 * onLoadGroupMemberComplete. While the screen is started it listens to GroupMemberService and
 * GroupService and triggers their syncs. Their callbacks refresh the title, the group and the
 * adapter. User actions either open other screens, whose results come back in onActivityResult
 * under request codes 10 and 42, or call the services directly. Broadcasts for member changes,
 * contact sync, sticky-top and mute also feed back into the same refresh paths.
 */
package com.yuntongxun.plugin.im.ui.group;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupOption;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.dialog.RXAlertDialog;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.ui.SuperPresenterActivity;
import com.yuntongxun.plugin.common.ui.base.RXDialogMgr;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroup;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupMember;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXUserSetting;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXConversationTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXGroupMemberTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXUserSettingTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.manager.IMPluginManager;
import com.yuntongxun.plugin.im.manager.OnReturnIdsCallback;
import com.yuntongxun.plugin.im.manager.RETURN_TYPE;
import com.yuntongxun.plugin.im.ui.chatting.ChattingActivity;
import com.yuntongxun.plugin.im.ui.chatting.NewSeeRoomMemberUI;
import com.yuntongxun.plugin.im.ui.chatting.helper.IMChattingHelper;
import com.yuntongxun.plugin.im.ui.contact.GroupMangerUI;
import com.yuntongxun.plugin.im.ui.group.adapter.GroupInfoAdapter;
import com.yuntongxun.plugin.im.ui.group.adapter.GroupInfoPresenter;
import com.yuntongxun.plugin.im.ui.group.adapter.IGroupInfoAdapter;
import com.yuntongxun.plugin.im.ui.group.adapter.IGroupInfoView;
import com.yuntongxun.plugin.im.ui.group.model.GroupMemberService;
import com.yuntongxun.plugin.im.ui.group.model.GroupService;
import com.yuntongxun.plugin.im.ui.history.FileHistoryActivity;
import com.yuntongxun.plugin.im.ui.history.MessageHistoryActivity;
import com.yuntongxun.plugin.im.ui.settings.EditConfigureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own presenter view, the adapter's action handler and a listener for both
 * services, so every refresh path ends in this class.
 */
public class GroupInfoActivity extends SuperPresenterActivity<IGroupInfoView, GroupInfoPresenter>
        implements GroupMemberService.OnSynsGroupMemberListener
        , GroupService.Callback, IGroupInfoAdapter, IGroupInfoView {

    private static final String TAG = LogUtil.getLogUtilsTag(GroupInfoActivity.class);

    /**
     * Intent extra key holding the group id that onCreate reads.
     */
    public static final String GROUP_ID = "group_id";
    /**
     * Set to true in the result intent when the group is deleted or left (see onGroupDel).
     */
    public static final String EXTRA_QUEIT = "com.yuntongxun.rongxin_quit";
    public static final String EXTRA_RELOAD = "com.yuntongxun.rongxin_reload";

    private RecyclerView recyclerView;

    /**
     * Null after onDestroy, so callbacks that touch it assume the screen is still alive.
     */
    private GroupInfoAdapter mAdapter;
    private ECGroup mGroup;
    private RXUserSetting mUserSetting;
    /**
     * The current user's member row in this group; may be null, in which case onModifySelfName
     * does nothing.
     */
    private RXGroupMember memberCard;
    /**
     * The same list instance is handed to the adapter and is refilled in place by
     * onLoadGroupMemberComplete rather than replaced.
     */
    private List<RXGroupMember> groupMemberList = new ArrayList<>();
    /**
     * Only passed to the adapter once in initView; later loads pass the presenter's operator list
     * instead.
     */
    private ArrayList<String> groupMemberListManger = new ArrayList<>();

    private String groupId;
    /**
     * Becomes true only after chat history is cleared successfully, and goBack returns it so the
     * chat screen can reload.
     */
    private boolean mClearChatmsg = false;
    /**
     * Stays false until the first member load reports the real value.
     */
    private boolean isOwner = false; // 是否为群拥有者
    /**
     * Also decides whether exiting dismisses the group or just quits it, for non-discussion
     * groups.
     */
    private boolean mIsAdmin = false;

    /**
     * Records which field the edit screen is changing (1 name, 2 declaration), because both edits
     * return under request code 10; -1 before any edit.
     */
    private int mEditMode = -1;

    /**
     * Page size passed to every presenter member load.
     */
    private int mQueryCount = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra(GROUP_ID);
        mGroup = DBECGroupTools.getInstance().getECGroup(groupId);
        // The member card is read before the null check, but the screen closes at once if the
        // group row is missing.
        memberCard = DBRXGroupMemberTools.getInstance().queryECGroupMemberByAccount(groupId, AppMgr.getUserId());
        if (mGroup == null) {
            // Returns before initView, which dereferences mGroup for the title and adapter.
            finish();
            return;
        }

        initView();

        // Initial member load, using the locally stored group.
        mPresenter.getGroupMember(mGroup, mQueryCount);
        // The sync's completion broadcast is one of this screen's receiver actions and triggers
        // another member reload.
        RongXinApplicationContext.sendBroadcast("com.yuntongxun.rongxin.ACTION_CONTACT_SYNC");
    }

    @Override
    protected String[] getReceiverAction() {
        // Each action listed here is handled in onHandleReceiver.
        return new String[]{
                "com.yuntongxun.plugin.im.ACTION_GROUP_MEMBER_CHANGE",
                "com.yuntongxun.action.intent.action_set_sticky_on_top",
                "com.yuntongxun.rongxin.ACTION_CONTACT_SYNC_COMPLETE",
                "com.yuntongxun.action.intent.action_sticky_on_top",
                "com.yuntongxun.action.intent.ACTION_MSG_NOTICE_SET_MUTE",
        };
    }

    @Override
    public void onHandleReceiver(Context context, Intent intent) {
        super.onHandleReceiver(context, intent);
        // Broadcasts without an action are ignored.
        if (null == intent || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        if ("com.yuntongxun.plugin.im.ACTION_GROUP_MEMBER_CHANGE".equals(intent.getAction())) {
            mPresenter.getGroupMember(mGroup, mQueryCount);
        } else if ("com.yuntongxun.action.intent.action_set_sticky_on_top".equals(intent.getAction())) {
            String type = intent.getStringExtra("type");
            // Only type "1" is handled, the same type onSwitchTopChat sends for this group.
            if (TextUtil.isEmpty(type) || !type.equals("1")) {
                return;
            }
            updateStickeyTopStatus(intent);

        } else if ("com.yuntongxun.action.intent.action_sticky_on_top".equals(intent.getAction())) {
            // Applies only when the broadcast names this group's id.
            if (intent.getStringExtra("userName").equals(groupId)) {
                updateStickeyTopStatus(intent);
            }
        } else if ("com.yuntongxun.action.intent.ACTION_MSG_NOTICE_SET_MUTE".equals(intent.getAction())) {
            String userName = intent.getStringExtra("userName");
            if (TextUtil.isEmpty(userName)) {
                return;
            }
            // The mute state is forwarded to GroupService only when BackwardSupportUtil.isPeerChat
            // accepts the name.
            if (BackwardSupportUtil.isPeerChat(userName)) {
                boolean mute = intent.getBooleanExtra("isMute", false);
                GroupService.setGroupMsgNoticeSetMute(mute, intent.getStringExtra("userName"));
            }
        } else if ("com.yuntongxun.rongxin.ACTION_CONTACT_SYNC_COMPLETE".equals(intent.getAction())) {
            mPresenter.getGroupMember(mGroup, mQueryCount);
            // 同步成功
        }
    }

    private void initView() {

        // The toolbar back button goes through goBack so the result intent carries the
        // cleared-history flag.
        setOnBackItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Title is formatted with the stored member count; it is rebuilt the same way after each
        // sync.
        setActionBarTitle(this.getString(R.string.str_group_info_title, "" + mGroup.getCount()));

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        // The activity fills both constructor arguments and implements IGroupInfoAdapter, so the
        // adapter's item actions land in the on... methods below.
        mAdapter = new GroupInfoAdapter(this, this);
        mAdapter.setGroup(mGroup);
        // At this point the list is empty and both flags are false; real data comes later from
        // onLoadGroupMemberComplete.
        mAdapter.setData(groupMemberList, groupMemberListManger, isOwner, mIsAdmin);
        mAdapter.setMemberCard(memberCard);
        mAdapter.setGroupSetting(mPresenter.getBaseUserSetting(groupId));
        mAdapter.setShowNickName(DBRXUserSettingTools.getInstance().checkIsShowNickName(groupId));
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listeners are added before the syncs start so their callbacks reach this screen; onStop
        // removes them, and each return to the foreground repeats both syncs.
        GroupMemberService.addListener(this);
        GroupService.addListener(this);
        GroupMemberService.synsGroupMemberPage(mGroup.getGroupId());
        GroupService.syncGroupInfo(mGroup.getGroupId());
    }

    @Override
    protected void onStop() {
        super.onStop();
        GroupService.removeListener(this);
        GroupMemberService.removeListener(this);
    }

    private void goBack() {
        Intent intent = new Intent();
        intent.setClass(this, ChattingActivity.class);
        // Writes the same key as EXTRA_RELOAD, carrying whether history was cleared.
        intent.putExtra("com.yuntongxun.rongxin_reload", mClearChatmsg);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_recycler_view_base;
    }

    @Override
    public void onSynsGroupMember(String groupId) {
        // The progress dialog is dismissed before the id check, so a sync of any group closes it.
        dismissDialog();
        if (mGroup == null || !mGroup.getGroupId().equals(groupId)) {
            return;
        }
        setActionBarTitle(this.getString(R.string.str_group_info_title, "" + mGroup.getCount()));
        // The title view is re-laid out so its changed text is measured again.
        View titlebarView = getToolBar().findViewById(R.id.ytx_action_title);
        titlebarView.requestLayout();
        // A finished member sync triggers a group info sync, whose callback then reloads members
        // from the presenter.
        GroupService.syncGroupInfo(mGroup.getGroupId());
    }

    @Override
    public void onSyncGroupInfo(String groupId) {
        dismissDialog();
        if (mGroup == null || !mGroup.getGroupId().equals(groupId)) {
            return;
        }
        // The sync writes to the local database, so the group is re-read from there; if it is gone
        // the UI is left untouched.
        mGroup = DBECGroupTools.getInstance().getECGroup(groupId);
        if (mGroup == null) {
            return;
        }
        setActionBarTitle(this.getString(R.string.str_group_info_title, "" + mGroup.getCount()));
        View titlebarView = getToolBar().findViewById(R.id.ytx_action_title);
        titlebarView.requestLayout();
        mPresenter.getGroupMember(mGroup, mQueryCount);
        RXUserSetting userSetting = mPresenter.getBaseUserSetting(groupId);
        // The adapter gets the new group object and the refreshed user setting before being
        // redrawn.
        mAdapter.setGroup(mGroup);
        mAdapter.setGroupSetting(userSetting);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGroupDel(String groupId) {
        if (mGroup == null || !mGroup.getGroupId().equals(groupId)) {
            return;
        }
        // Ignores other groups; for this one the result carries EXTRA_QUEIT and the screen closes
        // whether or not the local row still exists.
        dismissDialog();
        RXGroup receiverGroup = DBECGroupTools.getInstance().getECGroup(mGroup.getGroupId());
        Intent intent = new Intent();
        intent.putExtra(EXTRA_QUEIT, true);
        setResult(Activity.RESULT_OK, intent);
        if (receiverGroup == null) {
            finish();
            return;
        }
        finish();
    }

    @Override
    public void onError(ECError error) {
        // Errors only close the progress dialog; no message is shown here.
        dismissDialog();
    }

    @Override
    public GroupInfoPresenter getPresenter() {
        // Creates a new presenter each time it is called.
        return new GroupInfoPresenter();
    }

    @Override
    public void onLoadGroupMemberComplete(List<RXGroupMember> members, ArrayList<String> operators, boolean isOwner, boolean mIsAdmin) {
        // Stored flags are read later when opening the member list, editing, and exiting.
        this.isOwner = isOwner;
        this.mIsAdmin = mIsAdmin;
        groupMemberList.clear();
        groupMemberList.addAll(members);
        mAdapter.setData(groupMemberList, operators, isOwner, mIsAdmin);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStartGroupMemberDetail(RXGroupMember groupMember) {
        if (groupMember == null) {
            return;
        }
        // Member taps reuse the plugin's avatar click handling, keyed by the member's VoIP
        // account.
        IMPluginHelper.initAvatarClickListener(this, groupMember.getVoipAccount());
    }

    @Override
    public void onStartAddGroupMember() {
        // Does nothing unless the host app registered a return-ids listener; that listener picks
        // contacts and reports them back through the callback.
        if (IMPluginManager.getManager().onReturnIdsClickListener != null) {
            String[] mIds = mPresenter.getGroupMemberAccount(mGroup);

            IMPluginManager.getManager().onReturnIdsClickListener.onReturnIdsClick(
                    GroupInfoActivity.this, mIds, RETURN_TYPE.ADDMEMBER_USERID, true, new OnReturnIdsCallback() {
                        @Override
                        public void returnIds(String... ids) {
                            // A null or empty selection invites nobody and shows no dialog.
                            if (null == ids || ids.length <= 0) {
                                return;
                            }
                            showPostingDialog(R.string.invite_join_group_posting);
                            // The invite reason is formatted with the current user's name and the
                            // group name, and members are added with FORCE_PULL mode.
                            final String remark = getString(R.string.group_invite_reason,
                                    AppMgr.getPluginUser().getUserName(), mGroup.getName());
                            GroupMemberService.inviteMembers(mGroup.getGroupId(), remark,
                                    ECGroupManager.InvitationMode.FORCE_PULL, ids, null);
                        }
                    });
        }

    }

    @Override
    public void onGroupManger() {
        Intent intent = new Intent();
        intent.setClass(GroupInfoActivity.this, GroupMangerUI.class);
        // Both management entries open GroupMangerUI under request code 42 and differ only in
        // extra_group_type (true here, false in onGroupMangerAdd).
        intent.putExtra("extra_group_id", mGroup.getGroupId());
        intent.putExtra("extra_group_name", mGroup.getName());
        intent.putExtra("extra_group_type", true);
        startActivityForResult(intent, 42);
    }

    @Override
    public void onGroupQrCode() {
        Intent intent = new Intent();
        intent.setClass(GroupInfoActivity.this, GroupQRUI.class);
        // The whole ECGroup object is passed under the "extra_group_id" key, not just the id.
        intent.putExtra("extra_group_id", mGroup);
        startActivity(intent);
    }

    @Override
    public void onGroupMangerAdd() {
        Intent intent = new Intent();
        intent.setClass(GroupInfoActivity.this, GroupMangerUI.class);
        intent.putExtra("extra_group_id", mGroup.getGroupId());
        intent.putExtra("extra_group_name", mGroup.getName());
        intent.putExtra("extra_group_type", false);
        startActivityForResult(intent, 42);
    }

    @Override
    public void onGroupChangeType(final ECGroup group) {
        RXAlertDialog dialog = RXDialogMgr.showDialog(GroupInfoActivity.this,
                getString(R.string.group_change_type),
                getString(R.string.group_change_type_title),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The upgrade runs only after the user confirms; showDialog may return
                        // null, so the dialog is shown only when one came back.
                        GroupMemberService.UpgradGroup(group);
                    }
                }, null);
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onGroupFileHistory() {
        Intent intent = new Intent(GroupInfoActivity.this, FileHistoryActivity.class);
        intent.putExtra("extra_talker", mGroup.getGroupId());
        intent.putExtra("extra_is_group", true);
        intent.putExtra("extra_name", mGroup.getName());
        startActivity(intent);
    }

    @Override
    public void onStartDelGroupMember(final RXGroupMember groupMember) {
        RXAlertDialog dialog = RXDialogMgr.showDialog(GroupInfoActivity.this,
                getString(R.string.app_tip), getString(R.string.str_group_member_remove_tips, groupMember.getDisplayName()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removal uses the member's owning group id and VoIP account; delete mode
                        // is then left so the grid returns to normal.
                        GroupMemberService.removerMember(groupMember.getBelong(), groupMember.getVoipAccount());

                        if (mAdapter.isInDelMode()) {
                            mAdapter.changeDelMode();
                        }

                    }
                }, null);
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onStartAllGroupMember() {
        Intent intent = new Intent();
        intent.setClass(GroupInfoActivity.this, NewSeeRoomMemberUI.class);
        // The member list screen receives the grid's first visible position and a pixel offset so
        // it can open at the same place.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            int gridPos = gridLayoutManager.findFirstVisibleItemPosition();
            LogUtil.i(TAG, "curr pos : " + gridPos);
            intent.putExtra("", gridPos);
        }
        View itemView = recyclerView.getChildAt(0);
        // The top is negated so a first row scrolled 30 px above the list gives an offset of 30;
        // with no children the offset is 0.
        int offset = itemView != null ? -itemView.getTop() : 0;
        intent.putExtra("offset", offset);
        intent.putExtra("extra_purpose_type", 1);
        intent.putExtra("extra_group_id", mGroup.getGroupId());
        intent.putExtra("extra_group_member_count", mGroup.getCount());
        intent.putExtra("isOwner", isOwner);
        intent.putExtra("mIsAdmin", mIsAdmin);
        intent.putExtra("isDiscuss", mGroup.isDiscuss());
        startActivity(intent);
    }

    @Override
    public void onModifyGroupName() {
        // mEditMode must be set before launching, since onActivityResult reads it to know which
        // field came back.
        mEditMode = 1;
        Intent intent = new Intent(this, EditConfigureActivity.class);
        intent.putExtra("config_type", 1);
        intent.putExtra("edit_default_data", mGroup.getName());
        // Discussion groups always pass true; other groups pass the owner flag from the last
        // member load.
        intent.putExtra("is_owner", mGroup.isDiscuss() ? true : isOwner);
        startActivityForResult(intent, 10);
    }

    @Override
    public void onModifyGroupDeclare() {
        mEditMode = 2;
        Intent intent = new Intent(this, EditConfigureActivity.class);
        intent.putExtra("config_type", 2);
        intent.putExtra("edit_default_data", mGroup.getDeclare());
        intent.putExtra("is_owner", mGroup.isDiscuss() ? true : isOwner);
        startActivityForResult(intent, 10);
    }

    @Override
    public void onSwitchNewsNotify(boolean enable) {
        // Without a group id nothing is sent and no dialog appears.
        if (mGroup == null || mGroup.getGroupId() == null) return;
        // dismissDialog is only called from the service callbacks and the clear-history handler,
        // so this dialog stays until one of them runs.
        showPostingDialog(getString(R.string.im_login_posting_submit));
        ECGroupOption eGroupOption = new ECGroupOption();
        eGroupOption.setGroupId(mGroup.getGroupId());
        // Enabled maps to NORMAL, disabled to SILENCE.
        eGroupOption.setRule(enable ? ECGroupOption.Rule.NORMAL : ECGroupOption.Rule.SILENCE);
        GroupService.setGroupMessageOption(eGroupOption);
    }

    @Override
    public void onSwitchTopChat(boolean enable) {
        // Type "1" matches the type filter in the sticky-on-top broadcast handler.
        IMChattingHelper.getInstance().setStickyTopStatus(enable, groupId, "1");
    }

    @Override
    public void onSyncGroup() {
    }

    @Override
    public void onModifySelfName() {
        if (memberCard == null) {
            return;
        }
        RXDialogMgr.showDialog(this,
                getString(R.string.ytx_nickname_cur_chatroom),
                memberCard.getDisplayName(),
                getString(R.string.ytx_set_nickname_cur_chatroom), true,
                new RXDialogMgr.OnEditDialogClickListener() {


                    @Override
                    public boolean onEditClick(CharSequence text) {
                        // Whitespace-only input is rejected with a toast; valid input updates the
                        // local card, is sent to the service and redraws the adapter at once.
                        String displayName = text.toString().trim();
                        if (TextUtils.isEmpty(displayName) || TextUtils.isEmpty(displayName.trim())) {
                            ToastUtil.showMessage(R.string.ytx_empty_group_alias);
                            return true;
                        }
                        memberCard.setDisplayName(displayName);
                        GroupMemberService.modifyGroupMemberCard(groupId, RXGroupMember.toECGroupMember(memberCard), true);
                        mAdapter.setMemberCard(memberCard);
                        mAdapter.notifyDataSetChanged();
                        return true;
                    }
                });
    }

    @Override
    public void onShowNickNameINGroup() {

        // The adapter's current value is read before it changes, so if nicknames are hidden, true
        // is stored, logged and then applied to the adapter.
        DBRXUserSettingTools.getInstance().setUpdateIsShowNickNameStaus(groupId, !mAdapter.isShowNickName());
        LogUtil.i(TAG, "[ ISShowNickName ]" + !mAdapter.isShowNickName());
        mAdapter.setShowNickName(!mAdapter.isShowNickName());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStartChatHistory() {
        Intent intent = new Intent(this, MessageHistoryActivity.class);
        intent.putExtra("extra_talker", groupId);
        intent.putExtra("extra_is_group", true);
        startActivity(intent);
    }

    @Override
    public void onClearChatMessage() {
        RXAlertDialog alertDialog = new RXAlertDialog.Builder(GroupInfoActivity.this).setTitle(R.string.app_tip).setMessage(R.string.fmt_delcontactmsg_confirm_group)
                .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion runs synchronously inside this click handler; the flag is set
                        // only when it does not throw, and the dialog is always closed in finally.
                        showPostingDialog(R.string.im_clear_chat);
                        try {
                            DBRXConversationTools.getInstance().deleteChatting(mGroup.getGroupId(), true);
                            ToastUtil.showMessage(R.string.im_clear_msg_success);
                            mClearChatmsg = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            dismissDialog();
                        }
                    }
                }).setPositiveColor(Color.RED).setNegativeButton(R.string.app_cancel, null).create();
        if (alertDialog != null) {
            // Registered with RXDialogMgr before showing.
            RXDialogMgr.putDialog(this, alertDialog);
            alertDialog.show();
        }
    }

    @Override
    public void onExitGroup() {
        // Discussion groups always quit; other groups are dismissed when the user is admin and
        // quit otherwise, and the action below follows the same choice.
        int quitMsg = mGroup.isDiscuss() ? R.string.discussion_fmt_confirm_quit_group :
                mIsAdmin ? R.string.fmt_confirm_dismiss_group : R.string.fmt_confirm_quit_group;
        RXAlertDialog dialog = RXDialogMgr.showDialog(GroupInfoActivity.this, getString(R.string.app_tip),
                this.getString(quitMsg),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showPostingDialog(R.string.group_exit_posting);
                        if (mGroup.isDiscuss()) {
                            GroupService.quitGroup(mGroup.getGroupId());
                        } else if (mIsAdmin) {
                            GroupService.disGroup(mGroup.getGroupId());
                        } else {
                            GroupService.quitGroup(mGroup.getGroupId());
                        }
                    }
                }, null);
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 42 and 10 are handled; 10 also needs RESULT_OK and data, while 42 is
        // handled for any result.
        if ((requestCode != 42 && requestCode != 10)
                || (requestCode == 10 && (resultCode != Activity.RESULT_OK || data == null))) {
            return;
        }

        if (requestCode == 10) {
            String editData = data.getStringExtra("result_data");
            if (mGroup == null) {
                return;
            }
            if (mEditMode == 1) {
                // An empty new name is ignored.
                if (TextUtils.isEmpty(editData)) return;
                mGroup.setName(editData);
            } else if (mEditMode == 2) {
                // A declaration equal to the current one, with null treated as "", is ignored; for
                // example a null declaration and an empty result send nothing.
                if (editData
                        .equals(TextUtil.isEmpty(mGroup.getDeclare()) ? "" : mGroup.getDeclare()))
                    return;
                mGroup.setDeclare(editData);
            }
            doModifyGroup(mEditMode);
        } else if (requestCode == 42) {
            // After either management screen returns, members are re-synced from the server.
            GroupMemberService.synsGroupMember(groupId);
        }
    }

    /**
     * The mode is passed through so GroupService knows which field changed (1 name, 2
     * declaration).
     */
    private void doModifyGroup(int mode) {
        showPostingDialog(R.string.im_login_posting_submit);
        GroupService.modifyGroup(mGroup, mode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the grid is in delete mode, back only leaves that mode and keeps the screen
            // open.
            if (mAdapter.isInDelMode()) {
                mAdapter.changeDelMode();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // References to the adapter and group are dropped when the screen is destroyed.
        if (null != mAdapter) {
            mAdapter = null;
        }

        mGroup = null;
        System.gc();
    }

    private void updateStickeyTopStatus(Intent intent) {
        // A missing "checked" extra counts as not sticky; the update time is stored as
        // milliseconds in string form.
        boolean isStickyTop = intent.getBooleanExtra("checked", false);
        RXUserSetting setting = mPresenter.getBaseUserSetting(groupId);
        setting.setStickyTop(isStickyTop);
        setting.setUpdateTime(System.currentTimeMillis() + "");
        DBRXUserSettingTools.getInstance().update(setting);
        // the chat list sorts by the conversation's own flag
        DBRXConversationTools.getInstance().setStickyTop(groupId, isStickyTop);
        // The adapter gets the updated setting so the toggle matches the stored state.
        mAdapter.setGroupSetting(setting);
        mAdapter.notifyDataSetChanged();
    }

}
