/*
 * Shows the members of one chat group in a list and lets group owners invite new members or remove
 * existing ones. The group id arrives through onArgsReceived. initContentView runs initData, then
 * loadMembers reads the group from GroupDao and asks ApiClient for user info on the combined owner
 * and member ids. refreshMembers then rebuilds the shared members list that MemberAdapter draws.
 * Broadcasts for member sync, group deletion and being kicked out either reload the list or leave
 * the screen. On tablets navigation swaps fragments inside the parent MessageFragment or
 * ContactsFragment; on phones it starts activities.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.OrgUserAct;
import cn.com.galnevan.EnterpriseHall.action.SelectUsersAct;
import cn.com.galnevan.EnterpriseHall.constant.AvatarImage;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.model.Contact;
import cn.com.galnevan.EnterpriseHall.model.UserInfo;
import cn.com.galnevan.EnterpriseHall.db.OrgDao;
import cn.com.galnevan.EnterpriseHall.db.UserDao;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
import cn.com.galnevan.EnterpriseHall.service.MemberCallback;
import cn.com.galnevan.EnterpriseHall.service.UserInfoCallback;
import cn.com.galnevan.EnterpriseHall.util.DensityUtils;
import cn.com.galnevan.EnterpriseHall.util.IntentHelper;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.view.dialog.ConfirmDialog;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.GroupDao;
import cn.com.galnevan.EnterpriseHall.xmpp.model.GroupInfo;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员Fragment
 */

public class GroupMembersFragment extends BaseFragment implements AdapterView.OnItemClickListener, CommonTopBar.OnLeftClickListener, CommonTopBar.OnRightClickListener {

	/**
	 * Group read from GroupDao for groupId; its name is passed along when inviting members.
	 */
	private GroupInfo currentGroup;
	/**
	 * Rows drawn by MemberAdapter. refreshMembers and the failure branch of loadMembers refill it,
	 * and getView callbacks edit entries in place.
	 */
	private List<UserInfo> members;
	private ListView listView;
	private MemberAdapter adapter;
	private UserDao memberDao;
	private GroupDao groupManager;
	private String groupId;
	private String userId;
	private String accountName;
	/**
	 * Set to true once the owner ids contain accountName and never set back to false here. It
	 * shows the add button and the kick buttons.
	 */
	private boolean isAdmin;
	private OrgDao contactDao;
	/**
	 * Users returned by the last getUsersInfo call, or null after that call failed.
	 */
	private List<UserInfo> serverMembers;
	private CommonTopBar topBar;

	@Override
	public int getLayoutId() {
		return R.layout.group_members_fragment;
	}

	@Override
	public void onArgsReceived(Object args) {
		super.onArgsReceived(args);
		if (args != null && args instanceof Intent) {
			Intent intent = (Intent) args;
			// An intent with selected user ids is an invitation, handled like onActivityResult.
			// Any other intent names the group to show.
			if (intent.hasExtra("Select_Conv_User")) {
				String[] uids = intent.getStringArrayExtra("Select_Conv_User");
				if (uids != null && uids.length > 0) {
					if (xxService != null) {
						if (xxService.isAuthenticated()) {
							xxService.inviteMembers(groupId, uids, currentGroup.getName());
						}
					}
				}
			} else {
				// The first id is only stored. A later, different id rebinds the service and
				// reloads the members at once.
				if (TextUtils.isEmpty(groupId)) {
					groupId = intent.getStringExtra("groupId");
				} else {
					if (!intent.getStringExtra("groupId").equals(groupId)) {
						groupId = intent.getStringExtra("groupId");
						bindXmppService();
						loadMembers();
						refreshMembers();
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Registers the group receiver, creates the members list, reads the account and user ids, and
	 * builds the DAOs that later steps read from.
	 */
	public void initData() {
		bindXmppService();
		IntentFilter groupFilter = new IntentFilter();
		// The only actions groupReceiver reacts to.
		String[] actions = new String[] { "ACTION_GROUP_DELETE", "ACTION_SYNC_GROUP_MEMBERS", "ACTION_RECEIVE_KICK_OUT_GROUP" };
		for (String action : actions) {
			groupFilter.addAction(action);
		}

		// On Android 13 and later the receiver is registered as not exported, so broadcasts from
		// other apps do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getBaseActivity().registerReceiver(groupReceiver, groupFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getBaseActivity().registerReceiver(groupReceiver, groupFilter);
		}

		members = new ArrayList<UserInfo>();
		// Keeps only the part before '@', so "abc@host" becomes "abc".
		accountName = PreferenceUtils.getString(getHostActivity(), "account").split("@")[0];
		userId = PreferenceUtils.getString(getHostActivity(), "UserId");

		memberDao = new UserDao(getHostActivity());
		groupManager = new GroupDao(getHostActivity());
		contactDao = new OrgDao(getHostActivity());
	}

	@Override
	public void initContentView(View root) {
		// Must run first, because the adapter and loadMembers use the list and the DAOs it
		// creates.
		initData();

		topBar = (CommonTopBar) root.findViewById(R.id.backTopBar);
		if (getBaseActivity().application.isPad) {
			topBar.setLeftImage(R.drawable.back_pad);
			// isAdmin is normally still false at this point. refreshMembers applies the add
			// button again once membership is known.
			if (isAdmin) {
				topBar.setRightImage(R.drawable.add_pad);
				topBar.setOnRightClickListener(this);
			}
		} else {
			topBar.setLeftImage(R.mipmap.back);
			if (isAdmin) {
				topBar.setRightImage(R.mipmap.add);
				topBar.setOnRightClickListener(this);
			}
		}
		topBar.setTitle(R.string.all_members);
		topBar.setOnLeftClickListener(this);
		listView = (ListView) root.findViewById(R.id.group_listView);
		listView.setOnItemClickListener(this);
		adapter = new MemberAdapter();
		listView.setAdapter(adapter);
		// The getUsersInfo callback in loadMembers closes this dialog.
		getBaseActivity().dialogHelper.showLoading(getHostActivity());
		loadMembers();
	}

	/**
	 * This rebuilds the list from the group's owner ids followed by its member ids. It keeps only
	 * the ids the server returned in serverMembers, so if that list is empty, no rows are added.
	 */
	private void refreshMembers() {
		members.clear();
		if (currentGroup != null) {
			// memberIds holds the owner ids, which come first in the list.
			memberIds = currentGroup.getOwnerIds();
			if (memberIds != null && memberIds.size() > 0) {
				// isAdmin only records that the current account name appears among the owner ids.
				if (memberIds.contains(accountName)) {
					isAdmin = true;
				}

				// 群成员和群嘉宾
				ArrayList<String> tempMembers = new ArrayList<String>();
				tempMembers.addAll(memberIds);
				List<String> guestIds = currentGroup.getMemberIds();
				if (guestIds != null && guestIds.size() > 0) {
					tempMembers.addAll(guestIds);
				}

				ArrayList<String> serIds = new ArrayList<String>();
				if (serverMembers != null && serverMembers.size() > 0) {
					for (UserInfo mem : serverMembers) {
						serIds.add(mem.getUserId());
					}
				}

				// For each id, use the stored user, then the org contact, and otherwise build a
				// bare user from the id. For example, "abc@host" gets userId and imLoginId "abc".
				for (String mid : tempMembers) {

					UserInfo member = memberDao.getUser(mid);
					if (member == null) {
						member = new UserInfo();
						Contact contact = contactDao.getContact(mid);
						if (contact != null) {
							member.setUserId(contact.getId());
							member.setImLoginId(contact.getImLoginId());
							member.setName(contact.getName());
						} else {
							String id = mid.split("@")[0];
							member.setImLoginId(id);
							member.setUserId(id);
						}
					}
					if (serIds.size() > 0) {
						// serIds holds bare ids, so mid is also cut at '@' before matching.
						if (serIds.contains(mid.split("@")[0])) {
							members.add(member);
						}
					}
				}

			}
		}
		adapter.notifyDataSetChanged();
		// This repeats the top bar setup from initContentView, now that isAdmin may have
		// become true.
		if (getBaseActivity().application.isPad) {
			if (topBar != null) {
				topBar.setLeftImage(R.drawable.back_pad);
				if (isAdmin) {
					topBar.setRightImage(R.drawable.add_pad);
					topBar.setOnRightClickListener(this);
				}
			}
		} else if (topBar != null && isAdmin) {
			topBar.setRightImage(R.mipmap.add);
			topBar.setOnRightClickListener(this);
		}

	}

	/**
	 * 获取群组成员
	 */
	private void loadMembers() {
		// Reads the group again on each call, so ACTION_SYNC_GROUP_MEMBERS picks up changed id
		// lists.
		currentGroup = groupManager.getGroup(groupId);
		if (currentGroup != null) {
			memberIds = currentGroup.getOwnerIds();
			if (memberIds != null && memberIds.size() > 0) {
				if (memberIds.contains(accountName)) {
					isAdmin = true;
				}

				// 群成员和群嘉宾
				final ArrayList<String> tempMembers = new ArrayList<String>();
				tempMembers.addAll(memberIds);
				List<String> guestIds = currentGroup.getMemberIds();
				if (guestIds != null && guestIds.size() > 0) {
					tempMembers.addAll(guestIds);
				}

				// Joins the bare ids with commas. For example, "a@host" and "b@host" give "a,b,"
				// before the trailing comma is cut.
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < tempMembers.size(); i++) {
					sb.append(tempMembers.get(i).split("@")[0]);
					sb.append(",");
				}
				// The substring drops the trailing comma. sb is never empty here, because the
				// owner ids are non-empty.
				ApiClient.getInstance().getUsersInfo(sb.substring(0, sb.length() - 1), new MemberCallback(new Handler() {

					// msg.what is -1 on failure and 1 on success, with the user list in msg.obj.
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case -1:
							// With serverMembers null, refreshMembers clears the list and adds no
							// rows. The loop below then adds every owner and member id without
							// filtering, building each user the same way refreshMembers does.
							serverMembers = null;
							refreshMembers();
							for (String mid : tempMembers) {
								UserInfo member = memberDao.getUser(mid);
								if (member == null) {
									member = new UserInfo();
									Contact contact = contactDao.getContact(mid);
									if (contact != null) {
										member.setUserId(contact.getId());
										member.setImLoginId(contact.getImLoginId());
										member.setName(contact.getName());
									} else {
										String id = mid.split("@")[0];
										member.setImLoginId(id);
										member.setUserId(id);
									}
								}
								members.add(member);
							}
							adapter.notifyDataSetChanged();
							break;
						case 1:
							serverMembers = (List<UserInfo>) msg.obj;
							refreshMembers();
							break;
						default:
							break;
						}
						// The loading dialog is dismissed whatever message arrives.
						getBaseActivity().dialogHelper.dismissLoading();
					}

				}));
			}
		}
	}

	/**
	 * Caches one row's views in the tag of convertView, so a recycled row needs no new
	 * findViewById calls.
	 */
	class MemberViewHolder {
		LinearLayout memberLayout;
		Button iconButton;
		TextView nameText;
		TextView affineText;
		Button kickButton;

	}

	private class MemberAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			// Rows come straight from the members list by position.
			return getMember(position);
		}

		@Override
		public int getCount() {
			return members.size();
		}

		public UserInfo getMember(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MemberViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getHostActivity(), R.layout.group_member_item, null);
				holder = new MemberViewHolder();
				holder.memberLayout = (LinearLayout) convertView.findViewById(R.id.line_member_item);
				holder.iconButton = (Button) convertView.findViewById(R.id.iv_user_icon);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_username);
				holder.affineText = (TextView) convertView.findViewById(R.id.tv_affine);
				holder.kickButton = (Button) convertView.findViewById(R.id.btn_kick);
				convertView.setTag(holder);
			} else {
				holder = (MemberViewHolder) convertView.getTag();
			}
			final UserInfo member = getMember(position);
			// The name view's tag records which member this row now shows. The async callback
			// compares it by reference, so a recycled row does not get another member's data.
			holder.nameText.setTag(member);
			
            // Labels only the first row as manager, since the list puts owner ids first.
            if (position == 0) {
            	holder.affineText.setText(R.string.member_manager);            	
            } else {
            	holder.affineText.setText(R.string.member);                
            }

			// Cleared so that a recycled row does not show the previous name while data loads.
			holder.nameText.setText("");

			String username = member.getName();

			/** 如果user没存用户信息，即username为空 **/
			if (TextUtils.isEmpty(username)) {
				holder.memberLayout.setVisibility(View.GONE);
				holder.iconButton.setBackgroundResource(R.mipmap.default_image);

				final MemberViewHolder capturedHolder = holder;
				final String memberId = member.getUserId();

				UserInfoCallback memberCallback = new UserInfoCallback(new Handler() {

					public void handleMessage(Message msg) {
						switch (msg.what) {
						case -1:
							in.srain.cube.util.CLog.d("BaseFragment", "获取用户信息失败--------》 " + memberId);
							if (capturedHolder.nameText.getTag() == member) {
								capturedHolder.memberLayout.setVisibility(View.GONE);
							}
							break;
						case 1:
							UserInfo mem = (UserInfo) msg.obj;
							String name = mem.getName();
							// The fetched name is stored on the shared member object, so the next
							// bind takes the named branch and does not fetch again.
							member.setName(name);
							// Puts the same object back at its own index.
							int index = members.indexOf(member);
							if (index >= 0) {
								members.remove(index);
								members.add(index, member);
							}
							if (capturedHolder.nameText.getTag() != member) {
								break;
							}
							capturedHolder.memberLayout.setVisibility(View.VISIBLE);
							// The avatar id is read from UserDao, not from the response.
							String avatarId = memberDao.getAvatarId(memberId);
							setButtonImage(capturedHolder.iconButton, avatarId);
							capturedHolder.nameText.setText(name);
							break;
						default:
							break;
						}
					}

				}, 1, -1);
				ApiClient.getInstance().getUserInfo(memberId, memberCallback);
			} else {
				holder.memberLayout.setVisibility(View.VISIBLE);
				/** 如果user.getName()不为空 **/
				// 设置自己的头像
				if (member.getUserId().equals(userId)) {
					if (TextUtils.isEmpty(member.getAvatarId())) {
						Drawable drawable = getResources().getDrawable(R.drawable.name_icon_me);
						holder.iconButton.setBackgroundDrawable(drawable);
						holder.iconButton.setText(R.string.me);
					} else {
						setButtonImage(holder.iconButton, member.getAvatarId());
					}
				} else {
					// 设置其他用户的头像
					setButtonImage(holder.iconButton, member.getAvatarId());
				}
				// 设置用户名

				holder.nameText.setText(username);
			}

			// The first row never gets a kick button, and only admins see it on other rows.
			if (isAdmin && position > 0) {
				holder.kickButton.setVisibility(View.VISIBLE);
			} else {
				holder.kickButton.setVisibility(View.GONE);
			}

			// The listener is set on every bind, so it captures this row's member and not that of
			// a recycled row.
			holder.kickButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getBaseActivity().dialogHelper.showConfirm(getHostActivity(), "确定要剔除该成员吗？", new ConfirmDialog.ConfirmListener() {
						@Override
						public void onConfirm() {
							if (xxService != null) {
								// The member is kicked by IM login id, not by user id.
								xxService.kickMember(groupId, member.getImLoginId());
							}
						}

						@Override
						public void onCancel() {
						}
					});
				}
			});
			return convertView;
		}
	}

	/**
	 * Looks for the AvatarImage entry whose value equals the given id and falls back to the
	 * default image when none matches. It decodes that resource and draws it with 5dp rounded
	 * corners.
	 */
	public void setButtonImage(Button avatarButton, String value) {
		int key = R.mipmap.default_image;
		for (AvatarImage imageKey : AvatarImage.values()) {
			if (imageKey.getValue().equals(value)) {
				key = imageKey.getKey();
				break;
			}
		}

		Bitmap avaterImage = BitmapFactory.decodeResource(getResources(), key);
		avatarButton.setBackgroundDrawable(new RoundedBitmapDisplayer.RoundedDrawable(avaterImage, DensityUtils.dpToPx(getHostActivity(), 5.0F), 0));
	}

	/**
	 * Owner ids of the current group, shared by loadMembers and refreshMembers.
	 */
	private List<String> memberIds;

	/**
	 * Registered in initData without a handler, so onReceive runs on the main thread and may touch
	 * members and the adapter.
	 */
	BroadcastReceiver groupReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			in.srain.cube.util.CLog.d("BaseFragment", "【GroupMembersAct】 received action = " + intent.getAction());
			if ("ACTION_SYNC_GROUP_MEMBERS".equals(intent.getAction())) {
				loadMembers();
			} else if ("ACTION_GROUP_DELETE".equals(intent.getAction())) {
				// The isError extra marks a failed deletion, so the screen stays.
				if (!intent.hasExtra("isError")) {
					if (groupId.equals(intent.getStringExtra("groupId"))) {
						// A tablet shows the empty detail panel. A phone goes back as the back
						// button does.
						if (getBaseActivity().application.isPad) {
							showEmptyDetail();
						} else {
							onLeftClick();
						}
					}
				}
			} else if ("ACTION_RECEIVE_KICK_OUT_GROUP".equals(intent.getAction())) {
				// Kick-out broadcasts for other groups are ignored.
				if (groupId.equals(intent.getStringExtra("groupId"))) {
					if (getBaseActivity().application.isPad) {
						showEmptyDetail();
					} else {
						onLeftClick();
					}
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		if (groupReceiver != null) {
			// Undoes the registration made in initData.
			getBaseActivity().unregisterReceiver(groupReceiver);
		}
		unbindXmppService();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 5 matches the startActivityForResult call in onRightClick.
		if (requestCode == 5 && data != null) {
			String[] uids = data.getStringArrayExtra("Select_Conv_User");
			if (uids != null && uids.length > 0) {
				if (xxService != null) {
					if (xxService.isAuthenticated()) {
						xxService.inviteMembers(groupId, uids, currentGroup.getName());
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// A tablet opens the member's profile in the parent fragment's content area. A phone
		// starts OrgUserAct with a slide animation.
		if (getBaseActivity().application.isPad) {
			Intent intent = new Intent();
			intent.putExtra("UserId", members.get(position).getUserId());
			intent.putExtra("tagFromFragment", 2);
			if (getParentFragment() instanceof MessageFragment) {
				((MessageFragment) getParentFragment()).switchContent(R.id.fl_message_content, OrgUserFragment.class, intent);
			} else if (getParentFragment() instanceof ContactsFragment) {
				((ContactsFragment) getParentFragment()).switchContent(R.id.fl_contacts_content, OrgUserFragment.class, intent);
			}
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("UserId", members.get(position).getUserId());
			IntentHelper.startActivity(getHostActivity(), OrgUserAct.class, bundle);
			getHostActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}

	}

	@Override
	public void onRightClick() {
		Bundle bundle = new Bundle();
		bundle.putInt("tagFromFragment", 2);
		bundle.putString("groupId", groupId);
		if (getBaseActivity().application.isPad) {
			Intent intent = new Intent();
			intent.putExtras(bundle);
			if (getParentFragment() instanceof MessageFragment) {
				((MessageFragment) getParentFragment()).switchContent(R.id.fl_message_content, SelectUsersFragment.class, intent);
			} else if (getParentFragment() instanceof ContactsFragment) {
				((ContactsFragment) getParentFragment()).switchContent(R.id.fl_contacts_content, SelectUsersFragment.class, intent);
			}
		} else {
			Intent intent = new Intent(getHostActivity(), SelectUsersAct.class);
			intent.putExtras(bundle);
			getHostActivity().startActivityForResult(intent, 5);
			getHostActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}

	}

	@Override
	public void onLeftClick() {
		if (getBaseActivity().application.isPad) {
			if (getParentFragment() instanceof MessageFragment) {
				((MessageFragment) getParentFragment()).switchContent(R.id.fl_message_content, GroupInfoFragment.class, null);
			} else if (getParentFragment() instanceof ContactsFragment) {
				((ContactsFragment) getParentFragment()).switchContent(R.id.fl_contacts_content, GroupInfoFragment.class, null);
			}
		} else {
			getBaseActivity().goBack();
		}

	}

	/**
	 * Replaces the parent's content area with EmptyFragment. It does nothing when the parent is
	 * neither MessageFragment nor ContactsFragment.
	 */
	private void showEmptyDetail() {
		if (getParentFragment() instanceof MessageFragment) {
			((MessageFragment) getParentFragment()).switchContent(R.id.fl_message_content, EmptyFragment.class, null);
		} else if (getParentFragment() instanceof ContactsFragment) {
			((ContactsFragment) getParentFragment()).switchContent(R.id.fl_contacts_content, EmptyFragment.class, null);
		}
	}
}
