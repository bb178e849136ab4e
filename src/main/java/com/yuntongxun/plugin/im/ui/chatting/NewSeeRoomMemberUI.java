/*
 * Shows the members of one group or discussion as a list grouped by initial letter, with a side
 * letter bar for jumping, a search box that filters, and invite and remove actions for admins and
 * owners. onCreate reads the group id and role flags from the intent, loads the group from the
 * local database and calls initView, which fills sortModelList and hands it to SortAdapter. While
 * the activity is started it listens to GroupMemberService and GroupService, and their sync
 * callbacks reload sortModelList from the database and reapply the current search text through
 * filterData. Invites and removals are only sent to the service here; the list itself is rebuilt
 * only in those sync callbacks.
 */
package com.yuntongxun.plugin.im.ui.chatting;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mars.xlog.Log;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.common.dialog.RXAlertDialog;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.ui.RongXinCompatActivity;
import com.yuntongxun.plugin.common.ui.base.RXDialogMgr;
import com.yuntongxun.plugin.common.view.LinearItemDecoration;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroup;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupMember;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXGroupMemberTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXUserSettingTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.manager.IMPluginManager;
import com.yuntongxun.plugin.im.manager.OnReturnIdsCallback;
import com.yuntongxun.plugin.im.manager.RETURN_TYPE;
import com.yuntongxun.plugin.im.ui.group.model.GroupMemberService;
import com.yuntongxun.plugin.im.ui.group.model.GroupService;
import com.yuntongxun.plugin.im.ui.sort.PinyinComparator;
import com.yuntongxun.plugin.im.ui.sort.PinyinUtils;
import com.yuntongxun.plugin.im.ui.sort.SideBar;
import com.yuntongxun.plugin.im.ui.sort.SortAdapter;
import com.yuntongxun.plugin.im.ui.sort.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 新版查看群成员列表
 */
public class NewSeeRoomMemberUI extends RongXinCompatActivity implements GroupMemberService.OnSynsGroupMemberListener,
        GroupService.Callback,SortAdapter.OnViewClickListener{
    private final static String TAG = "RongXin.NewSeeRoomMemberUI";
    private RXGroup mGroup;
    private LinearLayoutManager manager;
    private RecyclerView mRecyclerView;
    private EditText mSearchView;
    /**
     * Only when true can a long press open the remove dialog.
     */
    private boolean isOwner;
    private boolean isDiscuss;
    private TextView dialog;

    /**
     * Full, unfiltered member list; filterData builds filtered copies from it for the adapter, so
     * this list must be rebuilt before filtering.
     */
    private ArrayList<SortModel> sortModelList;
    private SortAdapter adapter;


    private PinyinComparator pinyinComparator;//排序规则,根据a-z进行排序源数据
    private SideBar sideBar;
    private String mGroupId;
    /**
     * Chooses between display name and employee name for each row; the chosen name is also what
     * search matches against.
     */
    private boolean mIsShowNickName = false;
    /**
     * When true, a group (not a discussion) gets the add button that opens the invite picker.
     */
    private boolean mIsAdmin;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGroupId = getIntent().getStringExtra("extra_group_id");
        isOwner = getIntent().getBooleanExtra("isOwner", false);
        isDiscuss = getIntent().getBooleanExtra("isDiscuss", false);
        mIsAdmin = getIntent().getBooleanExtra("mIsAdmin", false);

        mGroup = DBECGroupTools.getInstance().getECGroup(mGroupId);
        mIsShowNickName = DBRXUserSettingTools.getInstance().checkIsShowNickName(mGroupId);
        // The rest of the activity reads mGroup without checking it, so a group missing from the
        // local database ends the screen before any view is built.
        if(mGroup == null){
            finish();
            return;
        }
        sortModelList = new ArrayList<>();
        initView();
    }

    /**
     * 初始化联系人列表数据
     */
    private void initScrollDatas() {

            // This method runs again on every sync callback, so clearing here makes a reload
            // replace the list instead of appending duplicates.
            sortModelList.clear();
            // The cursor is turned into RXGroupMember objects by querySubGroupMembers; the group's
            // member count from mGroup is passed as the query's third argument.
            Cursor cursor = DBRXGroupMemberTools.getInstance().querySubAll(mGroupId, "", mGroup.getCount());
            List<RXGroupMember> members = DBRXGroupMemberTools.getInstance().querySubGroupMembers(cursor,mGroupId);
            if (members != null && members.size() > 0) {

                for (int i = 0; i < members.size(); i++) {

                    SortModel sortModel = new SortModel();

                    final RXGroupMember member = members.get(i);
                    String userName="";
                    if(mIsShowNickName){
                        userName = member.getDisplayName();
                    }else{
                        userName = member.getEmployeeName();
                    }
                    sortModel.setName(userName);
                    //汉字转换成拼音
                    if(member.getRole() == 0||member.getRole() == 1){
                        sortModel.setLetters(getString(R.string.str_group_role_tip));
                    }else{
                        String pinyin = PinyinUtils.getPingYin(userName);
                        // The first pinyin character, upper-cased, becomes the section: a name
                        // whose pinyin starts with "zhang" gets "Z", and an empty pinyin gets "#".
                        String sortString = TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase();
                        // 正则表达式，判断首字母是否是英文字母
                        if (sortString.matches("[A-Z]")) {
                            sortModel.setLetters(sortString.toUpperCase());
                        } else {
                            sortModel.setLetters("#");
                        }
                    }
                    sortModel.setRxGroupMember(member);
                    sortModelList.add(sortModel);
                }
                //根据a-z进行排序源数据
                Collections.sort(sortModelList, pinyinComparator);

            }
    }



    private void initView() {
        setActionBarTitle(getString(isDiscuss ? R.string.discuss_members : R.string.group_members));
        // Discussions never get the add button, whatever the admin flag says.
        if(!isDiscuss) {
            if(mIsAdmin) {
                setActionMenuItem(0, R.drawable.ic_add, new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        startSelelctUI();
                        return true;
                    }
                });
            }
        }

        // 实例化排序规则
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.sideBar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    manager.scrollToPositionWithOffset(position, 0);
                }

            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mSearchView = (EditText) findViewById(R.id.ytx_search_et);

        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                if (adapter != null) {
                    filterData(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Must run before the adapter is created, because the adapter is built from sortModelList.
        initScrollDatas();

        manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        //设置item之间的间隔
        LinearItemDecoration decoration = new LinearItemDecoration.Builder(this)
                .setSpan(1f)
                .setColorResource(R.color.list_devider_color)
                .setShowLastLine(true)
                .build();

        mRecyclerView.addItemDecoration(decoration);
        //设置适配器
        adapter = new SortAdapter(this, sortModelList,mIsShowNickName);
        adapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(adapter);
    }

    private void startSelelctUI() {

        // If no picker listener is registered with IMPluginManager, the add button does nothing.
        if(IMPluginManager.getManager().onReturnIdsClickListener == null)
            return;
        // The accounts already in the group are passed to the picker together with
        // RETURN_TYPE.ADDMEMBER_USERID.
        String[] groupAllMemberAccount = DBRXGroupMemberTools.getInstance().getGroupAllMemberAccount(mGroup);
        IMPluginManager.getManager().onReturnIdsClickListener.onReturnIdsClick(this, groupAllMemberAccount, RETURN_TYPE.ADDMEMBER_USERID,true, new OnReturnIdsCallback() {
            @Override
            public void returnIds(String... accounts) {
                // A null or empty selection sends no invite and shows no dialog.
                if(accounts != null && accounts.length > 0){
                    // The posting dialog is closed by dismissDialog in onSynsGroupMember or
                    // onSyncGroupInfo.
                    showPostingDialog(R.string.invite_join_group_posting);
                    //调用邀人加群方法
                    String reason = getString(R.string.group_invite_reason,AppMgr.getPluginUser().getUserName(), mGroup.getName());
                    // FORCE_PULL is the invitation mode passed to inviteMembers, and the reason
                    // text is built from the current user's name and the group name.
                    GroupMemberService.inviteMembers(mGroup.getGroupId(), reason, ECGroupManager.InvitationMode.FORCE_PULL, accounts, null);
                }
            }
        });
    }

    // 删除群成员
    private void showRemoveMemberDialog(final RXGroupMember groupMember) {
        // The removal request is sent only when the confirm button is pressed; showDialog can
        // return null, which is checked before show.
        RXAlertDialog dialog = RXDialogMgr.showDialog(NewSeeRoomMemberUI.this, getString(R.string.app_tip), getString(R.string.str_group_member_remove_tips, groupMember.getDisplayName()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request uses the member's own group (getBelong) and VoIP account, not
                // mGroupId.
                GroupMemberService.removerMember(groupMember.getBelong(), groupMember.getVoipAccount());
            }
        }, null);
        if (dialog != null) {
            dialog.show();
        }
    }




    @Override
    protected void onStart() {
        super.onStart();
        // Listeners are added here and removed in onStop, so sync callbacks reach this screen only
        // while it is started; group info is requested again on every start.
        GroupMemberService.addListener(this);
        GroupService.syncGroupInfo(mGroup.getGroupId());
        GroupService.addListener(this);
    }

    @Override
    protected void onStop() {
        GroupService.removeListener(this);
        GroupMemberService.removeListener(this);
        super.onStop();
    }



    @Override
    protected void onResume() {
        super.onResume();
        if(adapter != null){
            // Reapplying the current search text keeps the shown rows in step with any change made
            // while the screen was paused.
            filterData(mSearchView.getText().toString());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ytx_new_show_all_member_layout;
    }

    @Override
    public void onSynsGroupMember(String groupId) {
        // The dialog is dismissed before the group check, so a sync for any group closes it.
        dismissDialog();
        if (!mGroupId.equals(groupId)){
            return;
        }
        getToolBar().findViewById(R.id.ytx_action_title).requestLayout();
        // Reload from the database, then reapply the search; filterData reads sortModelList, so
        // this order matters.
        initScrollDatas();
        filterData(mSearchView.getText().toString());
        // Asking for group info here leads to onSyncGroupInfo, which reloads the member list once
        // more.
        GroupService.syncGroupInfo(mGroup.getGroupId());
    }

    @Override
    public void onError(ECError error) {

    }

    @Override
    public void onGroupDel(String s) {

    }

    @Override
    public void onSyncGroup() {

    }

    @Override
    public void onSyncGroupInfo(final String groupId) {
        dismissDialog();
        // Callbacks for other groups are ignored.
        if (mGroup == null || !mGroup.getGroupId().equals(groupId)) {
            return;
        }
        // mGroup is refreshed because initScrollDatas reads its member count for the database
        // query.
        mGroup = DBECGroupTools.getInstance().getECGroup(groupId);
        if(mGroup == null)
            return;
        getToolBar().findViewById(R.id.ytx_action_title).requestLayout();
        // Before initView has created the adapter, the group is still refreshed but the list is
        // not touched.
        if(adapter != null){
            initScrollDatas();
            filterData(mSearchView.getText().toString());
        }
    }


    /**
     * 根据输入框中的值来过滤数据并更新RecyclerView
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<>();

        // An empty search shows the whole list.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList.addAll(sortModelList);
        } else {
            for (SortModel sortModel : sortModelList) {
                String name = sortModel.getName();
                if(TextUtils.isEmpty(name))
                    continue;
                // A row matches if its name contains the text, or if getFirstSpell(name) starts
                // with it as is, lower-cased or upper-cased; if getFirstSpell returns "ZS", both
                // "Z" and "zs" match.
                if (name.indexOf(filterStr) != -1
                        || PinyinUtils.getFirstSpell(name).startsWith(filterStr)
                        || PinyinUtils.getFirstSpell(name).toLowerCase().startsWith(filterStr)
                        || PinyinUtils.getFirstSpell(name).toUpperCase().startsWith(filterStr)
                        ) {
                    filterDateList.add(sortModel);
                }
            }
        }
        Log.e("MemberUI", "filterStr=" + filterStr+", filterDateList.size()="+filterDateList.size()+", sortModelList.size()="+sortModelList.size());

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateList(filterDateList);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position refers to the adapter's current filtered list, so the member is taken from
        // the adapter, not from sortModelList.
        RXGroupMember rxGroupMember = adapter.getItem(position).getRxGroupMember();
        if (rxGroupMember == null) {
            LogUtil.e(TAG, "RXGroupMember nil .");
            return;
        }
        IMPluginHelper.initAvatarClickListener(this,rxGroupMember.getVoipAccount());
    }


    @Override
    public void onItemLongClick(View view,  int position) {
        RXGroupMember rxGroupMember = adapter.getItem(position).getRxGroupMember();
        // The owner can remove anyone except their own account.
        if (isOwner && !rxGroupMember.getVoipAccount().equals(AppMgr.getUserId())) {
            showRemoveMemberDialog(rxGroupMember);
        }
    }
}
