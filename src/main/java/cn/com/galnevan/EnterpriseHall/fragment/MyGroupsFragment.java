/*
 * Shows the account's locally stored groups in a pull-to-refresh list. Each row shows the group's
 * name, member count and id, and whether the account created or joined the group. Rows are read
 * from GroupDao into the shared groups list. Pulling the list, authentication, returning from
 * group creation and several broadcasts ask the XMPP service to sync groups. The receiver reloads
 * the list from the DAO only on "ACTION_SYNC_GROUP" or "ACTION_SYNC_GROUP_MEMBERS". Tapping a row
 * opens that group's chat, and the top bar's add button opens group creation. On pads both screens
 * open inside the parent ContactsFragment rather than as new activities.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.ChattingAct;
import cn.com.galnevan.EnterpriseHall.action.CreateGroupAct;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.util.IntentHelper;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.view.dialog.ChooseAddDialog;
import cn.com.galnevan.EnterpriseHall.view.PullRefreshHelper;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.GroupDao;
import cn.com.galnevan.EnterpriseHall.xmpp.model.GroupInfo;
import cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.emoji.EmojiconTextView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class MyGroupsFragment extends BaseFragment implements AdapterView.OnItemClickListener, CommonTopBar.OnLeftClickListener, CommonTopBar.OnRightClickListener, PtrHandler {

    private View emptyView;

    private PtrFrameLayout ptrFrame;
    private ListView groupListView;
    private GroupAdapter groupAdapter;
    /**
     * The list that the adapter reads on every call. The receiver clears and refills it in place.
     */
    private List<GroupInfo> groups;
    private GroupDao groupManager;
    private CommonTopBar topBar;
    private RelativeLayout searchLayout;
    /**
     * Compared against each group's owners and members to choose the row's state label.
     */
    private String accountName;

    @Override
    public void onArgsReceived(Object data) {
        super.onArgsReceived(data);
        // Only Intent arguments that carry an action are acted on; anything else is ignored after
        // the base handling.
        if (data == null || !(data instanceof Intent)) {
            return;
        }

        Intent intent = (Intent) data;
        if (intent.getAction() == null) {
            return;
        }

        if ("ACTION_SYNC_GROUP_MEMBERS".equals(intent.getAction())) {
            // Dismisses the activity's loading dialog before asking for a group sync.
            getBaseActivity().dialogManager.dismissLoading();
            // xxService is null until the service is bound; the sync is then skipped.
            if (xxService != null) {
                xxService.syncGroups();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_groups_fragment;
    }

    public void initData() {
        IntentFilter syncFilter = new IntentFilter();
        String[] actions = {"ACTION_SYNC_GROUP", "ACTION_RECEIVE_KICK_OUT_GROUP", "ACTION_SYNC_GROUP_MEMBERS",
                "ACTION_GROUP_DELETE", "ACTION_EXIT_GROUP"};
        for (String action : actions) {
            syncFilter.addAction(action);
        }
        // Registered on the activity, so onDestroy has to unregister it; otherwise the activity
        // keeps the receiver after this fragment is gone.
        getBaseActivity().registerReceiver(syncReceiver, syncFilter);
        groupManager = new GroupDao(getAttachedActivity());
        // Must run before the adapter is created, because getCount and getGroup dereference
        // groups.
        groups = groupManager.queryGroups();
        accountName = PreferenceUtils.getString(getAttachedActivity(), "account");
    }

    @Override
    public void initContentView(View contentView) {
        // The receiver and the groups list are set up before any view or the adapter exists.
        initData();
        bindXmppService();

        topBar =(CommonTopBar) contentView.findViewById(R.id.backTopBar);
        searchLayout = (RelativeLayout) contentView.findViewById(R.id.rl_search);
        // On pads only the add icon is set; the left button gets no image or listener.
        if(getBaseActivity().application.isPad){
            topBar.setRightImage(R.drawable.add_pad);

        } else {
            topBar.setLeftImage(R.mipmap.back);
            topBar.setRightImage(R.mipmap.add);
            topBar.setOnLeftClickListener(this);
        }
        topBar.setTitle(R.string.my_groups);
        topBar.setOnRightClickListener(this);
        // The search row opens ChooseAddDialog; on pads it is given this fragment as its host.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseAddDialog dialog = new ChooseAddDialog(getAttachedActivity(), R.style.custom_dialog);
                dialog.getWindow().setWindowAnimations(R.style.dialog_anim_style_2);
                if(getBaseActivity().application.isPad){
                    dialog.setHostFragment(MyGroupsFragment.this);
                }

                dialog.show();
            }
        });
        groupListView = (ListView) contentView.findViewById(R.id.list_groups);
        groupListView.setOnItemClickListener(this);

        ptrFrame = (PtrFrameLayout) contentView.findViewById(R.id.fragment_ptr_home_ptr_frame);
        emptyView = contentView.findViewById(R.id.empty_groups);

        TextView titleText = (TextView) contentView.findViewById(R.id.tv_empty_title);
        titleText.setText(R.string.empty_group_title);
        // The list shows emptyView whenever the adapter's count is zero.
        groupListView.setEmptyView(emptyView);

        PullRefreshHelper refreshHelper = new PullRefreshHelper(getAttachedActivity(), ptrFrame, 2);
        refreshHelper.setupHeader();

        ptrFrame.setPtrHandler(this);
        ptrFrame.disableWhenHorizontalMove(true);

        groupAdapter = new GroupAdapter();
        groupListView.setAdapter(groupAdapter);
        groupListView.setOnItemClickListener(this);
    }

    @Override
    public void onAuthenticated() {
        if (xxService != null) {
            xxService.syncGroups();
        }
    }

    @Override
    public void onDestroy() {
        unbindXmppService();
        if (syncReceiver != null) {
            getBaseActivity().unregisterReceiver(syncReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        in.srain.cube.util.CLog.d("BaseFragment", "MyGroupsFragment onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        switch (requestCode) {
            // 18 is the request code that onRightClick uses to start CreateGroupAct. The result
            // code is not checked, so a sync follows any return from that screen.
            case 18:
                if (xxService != null) {
                    xxService.syncGroups();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (groupAdapter == null) {
            return;
        }

        // getGroup indexes groups directly, so the position must be within the current list.
        GroupInfo group = groupAdapter.getGroup(position);
        if (group == null) {
            return;
        }

        // The group id goes in as "sessionId" and the group name as "username" in both branches.
        if(getBaseActivity().application.isPad){
            Intent intent = new Intent();
            intent.putExtra("sessionId", group.getId());
            intent.putExtra("username", group.getName());
            ((ContactsFragment)getParentFragment()).switchFragment(R.id.fl_contacts_content, ChattingFragment.class, intent);

        } else {
            Bundle bundle = new Bundle();
            bundle.putString("sessionId", group.getId());
            bundle.putString("username", group.getName());
            IntentHelper.startActivity(getAttachedActivity(), ChattingAct.class, bundle);

            getAttachedActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Uses the library's default pull-down check against the list view, not the content view
        // that is passed in.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, groupListView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // The sync starts after 400 ms. The pull header is completed only in the receiver's sync
        // branch, not here.
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (xxService != null) {
                    xxService.syncGroups();
                }
            }
        }, 400);
    }

    BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            in.srain.cube.util.CLog.d("BaseFragment", "\u3010MyGroupsFragment\u3011 received action = " + intent.getAction());

            if ("ACTION_SYNC_GROUP".equals(intent.getAction())
                    || "ACTION_SYNC_GROUP_MEMBERS".equals(intent.getAction())) {
                // Ends a pull refresh if one is showing; syncs started in other ways reach this
                // branch with no refresh active.
                if (ptrFrame.isRefreshing()) {
                    ptrFrame.refreshComplete();
                }
                // Reloads the whole list from the database instead of merging, so groups that have
                // been removed disappear.
                groups.clear();
                List<GroupInfo> mGroups = groupManager.queryGroups();
                if (mGroups.size() > 0) {
                    groups.addAll(mGroups);
                }
                groupAdapter.notifyDataSetChanged();

            } else if ("ACTION_RECEIVE_KICK_OUT_GROUP".equals(intent.getAction())) {
                // Kick-out, delete and exit broadcasts do not touch the list directly. They
                // request a sync, and the list is reloaded only if a sync broadcast follows.
                if (xxService != null) {
                    xxService.syncGroups();
                }

            } else if ("ACTION_GROUP_DELETE".equals(intent.getAction())) {
                if (xxService != null) {
                    xxService.syncGroups();
                }

            } else if ("ACTION_EXIT_GROUP".equals(intent.getAction())) {
                if (xxService != null) {
                    xxService.syncGroups();
                }
            }
        }
    };

    @Override
    public void onLeftClick() {
        if(!getBaseActivity().application.isPad){
            getBaseActivity().handleBackPress();
        }
    }

    @Override
    public void onRightClick() {
        if(getBaseActivity().application.isPad){
            ((ContactsFragment)getParentFragment()).switchFragment(R.id.fl_contacts_content, CreateGroupFragment.class, null);

        } else {
            Intent intent = new Intent(getAttachedActivity(), CreateGroupAct.class);
            getAttachedActivity().startActivityForResult(intent, 18);
            getAttachedActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    /**
     * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
     */
    class GroupViewHolder {
        Button avatarButton;
        EmojiconTextView nameText;
        TextView idText;
        TextView stateText;
        LinearLayout lineLayout;
    }

    public class GroupAdapter extends BaseAdapter {

        int padding = getResources().getDimensionPixelSize(R.dimen.OneDPPadding);

        @Override
        public Object getItem(int position) {
            return getGroup(position);
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        public GroupInfo getGroup(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            GroupViewHolder holder;
            // A recycled view without a tag is inflated again rather than cast.
            if(convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(getAttachedActivity(), R.layout.group_list_item, null);
                holder = new GroupViewHolder();

                holder.lineLayout = (LinearLayout) convertView.findViewById(R.id.line_groups);

                holder.avatarButton = (Button) convertView.findViewById(R.id.groupitem_avatar_iv);
                holder.nameText = (EmojiconTextView) convertView.findViewById(R.id.group_name);
                holder.idText = (TextView) convertView.findViewById(R.id.group_id);
                holder.stateText = (TextView) convertView.findViewById(R.id.join_state);
                convertView.setTag(holder);

            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            final GroupInfo group = getGroup(position);
            holder.avatarButton.setBackgroundResource(R.mipmap.group_head);
            holder.avatarButton.setPadding(0, 0, 0, 0);

            List<String> members = group.getMembers();
            // The count adds owners to members, with null lists counting as 0. For example, 3
            // members and 1 owner show "Name (4人)".
            int bCount = (members == null ? 0 : members.size());
            List<String> admins = group.getOwners();
            bCount += (admins == null ? 0 : admins.size());

            // A group with an empty name shows its bare id, without a count.
            holder.nameText.setText(TextUtils.isEmpty(group.getName()) ? group.getId() : (group.getName() + " (" + bCount + "人)"));
            // Strips the conference suffix from the id before formatting it into the id label.
            holder.idText.setText(getString(R.string.str_group_id_fmt, group.getId().replace("@conference.pxh", "")));
            // Recycled rows may have been set to GONE, so the label is made visible again before
            // the checks below.
            holder.stateText.setVisibility(View.VISIBLE);
            // Ownership is checked first, so an account listed as both owner and member shows
            // "已创建".
            if (admins != null && admins.contains(accountName)) {
                holder.stateText.setText("已创建");
            } else if (members != null && members.contains(accountName)) {
                holder.stateText.setText("已加入");
            } else {
                holder.stateText.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
