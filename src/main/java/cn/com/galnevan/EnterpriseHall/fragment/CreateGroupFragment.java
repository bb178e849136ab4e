/*
 * Runs a screen that creates a chat group and then invites members to it. A tap on the create
 * button builds a GroupInfo and passes it to the XMPP service. A broadcast receiver then reacts to
 * "ACTION_GROUP_ADDED" by offering to pick friends, and to "ACTION_SYNC_GROUP_MEMBERS" by closing
 * the screen. Picked user ids come back through onActivityResult (request 81) on phones, or
 * through onArgsReceived with "Select_Conv_User" on tablets, and trigger the invitation. The group
 * field and the receiverRegistered flag are shared across these steps.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.SelectFriendsAct;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.view.dialog.ConfirmDialog;
import cn.com.galnevan.EnterpriseHall.view.widget.CleanableEditText;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;
import cn.com.galnevan.EnterpriseHall.xmpp.model.GroupInfo;

import in.srain.cube.util.CLog;

public class CreateGroupFragment extends BaseFragment
		implements View.OnClickListener, CommonTopBar.OnLeftClickListener {
	private CleanableEditText groupNameInput;
	private CleanableEditText groupSubjectInput;
	private CleanableEditText announcementInput;
	private Button createButton;
	private CommonTopBar topBar;

	/**
	 * Guards against registering the receiver twice or unregistering it when it is not registered.
	 * Unregistering an unknown receiver throws IllegalArgumentException.
	 */
	private boolean receiverRegistered;
	private GroupInfo group;
	/**
	 * Receives the group service's results: creation success or failure, then completion of the
	 * member sync.
	 */
	BroadcastReceiver groupReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("ACTION_GROUP_ADDED".equals(intent.getAction())) {
				if (intent.getBooleanExtra("isError", false)) {
					getBaseActivity().dialogManager.showMessage(getActivity(), "创建群组失败", null);
				} else {
					getBaseActivity().dialogManager.showMessage(getActivity(), "创建群组成功", new ConfirmDialog.ConfirmListener() {
						@Override
						public void onCancel() {
						}

						@Override
						public void onConfirm() {
							// On success the user moves on to choose friends for the group just
							// created.
							openFriendSelector();
						}
					});
				}
			} else if ("ACTION_SYNC_GROUP_MEMBERS".equals(intent.getAction())) {
				// Member sync has finished: a phone returns RESULT_OK and goes back, and a tablet
				// shows MyGroupsFragment and drops the receiver.
				getBaseActivity().dialogManager.dismissLoading();
				if (!getBaseActivity().application.isTablet) {
					getBaseActivity().setResult(Activity.RESULT_OK);
					getBaseActivity().handleBackPress();
				} else {
					((ContactsFragment)getParentFragment()).switchFragment(R.id.fl_contacts_content, MyGroupsFragment.class, intent);
					if (receiverRegistered) {
						receiverRegistered = false;
						getBaseActivity().unregisterReceiver(groupReceiver);
					}
				}
			}
		}
	};

	@Override
	public void onArgsReceived(Object arguments) {
		super.onArgsReceived(arguments);
		// With "Select_Conv_User" the extra holds the picked user ids, which are invited to the
		// group created earlier. Without it, the fragment is being reopened, so the three input
		// fields are cleared.
		if (arguments != null && arguments instanceof Intent) {
			Intent intent = (Intent) arguments;
			if (intent.hasExtra("Select_Conv_User")) {
				if (getBaseActivity() != null) {
					registerGroupReceiver();
				}

				String[] userIds = intent.getStringArrayExtra("Select_Conv_User");
				if (userIds != null && userIds.length > 0 && xxService != null) {
					if (xxService.isAuthenticated()) {
						getBaseActivity().dialogManager.showLoading(getActivity());
						xxService.inviteGroupMembers(group.getId(), userIds, group.getName());
					}
				}
			} else {
				if (getBaseActivity() != null) {
					registerGroupReceiver();
				}
				if (groupNameInput != null) {
					groupNameInput.setText("");
				}
				if (groupSubjectInput != null) {
					groupSubjectInput.setText("");
				}
				if (announcementInput != null) {
					announcementInput.setText("");
				}
			}
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.create_group_fragment;
	}

	public void registerGroupReceiver() {
		if (!receiverRegistered) {
			receiverRegistered = true;
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("ACTION_GROUP_ADDED");
			intentFilter.addAction("ACTION_SYNC_GROUP_MEMBERS");
			// From API 33 the registration passes RECEIVER_NOT_EXPORTED, so broadcasts from other
			// apps are not delivered to this receiver.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				getBaseActivity().registerReceiver(groupReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getBaseActivity().registerReceiver(groupReceiver, intentFilter);
			}
		}
	}

	@Override
	public void initContentView(View contentView) {
		registerGroupReceiver();

		topBar = (CommonTopBar) contentView.findViewById(R.id.backTopBar);
		if (getBaseActivity().application.isTablet) {
			contentView.setBackgroundResource(R.drawable.window_rectangle_bg);
			topBar.setLeftImage(R.drawable.back_pad);
		} else {
			contentView.setBackgroundResource(R.drawable.white_rectangle_bg);
			topBar.setLeftImage(R.mipmap.back);
		}
		topBar.setTitle(R.string.create_group);
		topBar.setOnLeftClickListener(this);
		groupNameInput = (CleanableEditText) contentView.findViewById(R.id.et_group_name);
		groupSubjectInput = (CleanableEditText) contentView.findViewById(R.id.et_group_subject);
		announcementInput = (CleanableEditText) contentView.findViewById(R.id.et_group_announcement);
		createButton = (Button) contentView.findViewById(R.id.btn_create);
		createButton.setOnClickListener(this);

		bindXmppService();
	}

	@Override
	public void onDestroy() {
		if (receiverRegistered) {
			receiverRegistered = false;
			getBaseActivity().unregisterReceiver(groupReceiver);
		}
		unbindXmppService();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		CLog.d("BaseFragment","CreateGroupFragment onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + intent);
		// Request code 81 matches the one openFriendSelector uses when it launches
		// SelectFriendsAct on phones.
		if (requestCode == 81) {
			if (intent != null) {
				String[] userIds = intent.getStringArrayExtra("Select_Conv_User");
				if (userIds != null && userIds.length > 0) {
					if (xxService != null && xxService.isAuthenticated()) {
						getBaseActivity().dialogManager.showLoading(getActivity());
						xxService.inviteGroupMembers(group.getId(), userIds, group.getName());
					}
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_create) {
			String groupName = groupNameInput.getText().toString();
			String groupSubject = groupSubjectInput.getText().toString();
			String announcement = announcementInput.getText().toString();
			if (TextUtils.isEmpty(groupName)) {
				ConfirmDialog.getInstance().showMessage(getActivity(),getString(R.string.input_group_name_tip),null);
				return;
			}
			// Only the name is required, and the subject and announcement may be empty.
			if (groupSubject == null) {
				groupSubject = "";
			}
			if (announcement == null) {
				announcement = "";
			}
			group = new GroupInfo();
			// The group id is the current time in milliseconds plus "@" and the conference domain,
			// for example 1700000000000@<CONFERENCE>.
			group.setId(generateGroupId() + "@" + cn.com.galnevan.EnterpriseHall.xmpp.core.XmppConfig.CONFERENCE);
			group.setName(groupName);
			group.setTitle(groupSubject);
			group.setDescription(announcement);
			// Without a bound service, nothing is sent and no loading dialog appears.
			if (xxService != null) {
				getBaseActivity().dialogManager.showLoading(getActivity());
				xxService.createGroup(group);
			}
		}
	}

	private String generateGroupId() {
		StringBuilder id = new StringBuilder(System.currentTimeMillis() + "");
		return id.toString();
	}

	/**
	 * Passes the new group's id to the friend picker. A tablet swaps in SelectFriendsFragment
	 * inside ContactsFragment, and a phone starts SelectFriendsAct for result 81.
	 */
	private void openFriendSelector() {
		Bundle bundle = new Bundle();
		bundle.putInt("tagFromFragment", 0);
		bundle.putString("groupId", group.getId());
		if (getBaseActivity().application.isTablet) {
			Intent intent = new Intent();
			intent.putExtras(bundle);
			((ContactsFragment)getParentFragment()).switchFragment(R.id.fl_contacts_content, SelectFriendsFragment.class, intent);
		} else {
			Intent intent = new Intent(getActivity(), SelectFriendsAct.class);
			intent.putExtras(bundle);
			getActivity().startActivityForResult(intent, 81);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}

	@Override
	public void onLeftClick() {
		// A tablet returns to MyGroupsFragment inside ContactsFragment, and a phone goes back
		// through the activity.
		if (getBaseActivity().application.isTablet) {
			((ContactsFragment)getParentFragment()).switchFragment(R.id.fl_contacts_content, MyGroupsFragment.class, null);
		} else {
			getBaseActivity().handleBackPress();
		}
	}
}
