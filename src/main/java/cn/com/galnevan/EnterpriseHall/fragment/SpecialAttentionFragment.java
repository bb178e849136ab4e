/*
 * Shows the users marked for special attention and keeps that list in step with the server, with
 * the local focus flag in OrgDao as the source of what is displayed. initContentView runs
 * initServices first, so `friends` is loaded from the database before the adapter wraps it. About
 * 400 ms later an automatic pull-refresh starts, and loadFocusCallback reconciles the database
 * with the server and refills `friends` in place. Adds come from a selection result and removals
 * from the swipe menu, and both go through addFocusCallback, which reads the shared `operation`
 * field to pick its branch. Tapping a row opens a chat with a roster friend, or offers to send a
 * friend request.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.ChattingAct;
import cn.com.galnevan.EnterpriseHall.action.SelectFriendsAct;
import cn.com.galnevan.EnterpriseHall.constant.AvatarImage;
import cn.com.galnevan.EnterpriseHall.constant.BindConstants;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BaseListAdapter;
import cn.com.galnevan.EnterpriseHall.core.ViewHolder;
import cn.com.galnevan.EnterpriseHall.db.OrgDao;
import cn.com.galnevan.EnterpriseHall.model.ApiResponse;
import cn.com.galnevan.EnterpriseHall.model.Contact;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
import cn.com.galnevan.EnterpriseHall.util.AppManager;
import cn.com.galnevan.EnterpriseHall.util.DensityUtils;
import cn.com.galnevan.EnterpriseHall.util.IntentHelper;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.util.ToastUtil;
import cn.com.galnevan.EnterpriseHall.view.PullRefreshHelper;
import cn.com.galnevan.EnterpriseHall.view.SwipeMenuBuilder;
import cn.com.galnevan.EnterpriseHall.view.dialog.ConfirmDialog;
import cn.com.galnevan.EnterpriseHall.view.swipe.menu.SwipeMenuCreator;
import cn.com.galnevan.EnterpriseHall.view.swipe.menu.SwipeMenuItem;
import cn.com.galnevan.EnterpriseHall.view.swipe.menu.SwipeMenuListView;
import cn.com.galnevan.EnterpriseHall.view.swipe.menu.SwipeMenuView;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;
import cn.com.galnevan.EnterpriseHall.xmpp.core.XmppConfig;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.FriendDao;
import cn.com.galnevan.EnterpriseHall.xmpp.group.MessageDao2;
import cn.com.galnevan.EnterpriseHall.xmpp.info.ChatMessage2;
import cn.com.galnevan.EnterpriseHall.xmpp.service.XXService;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Roster;
import org.json.JSONArray;
import org.json.JSONException;

public class SpecialAttentionFragment extends BaseFragment implements AdapterView.OnItemClickListener, ConfirmDialog.ConfirmListener,
		SwipeMenuListView.OnMenuItemClickListener, CommonTopBar.OnLeftClickListener, CommonTopBar.OnRightClickListener,
		PtrHandler {

	private SwipeMenuListView listView;

	private ApiClient focusManager;

	/**
	 * The adapter wraps this same list object, so every update clears or adds to it in place and
	 * then calls notifyDataSetChanged instead of reassigning it.
	 */
	private List<Contact> friends;

	private BaseListAdapter<Contact> adapter;

	/**
	 * Set by onItemClick and read later by onConfirm when the dialog is accepted.
	 */
	private Contact selectedUser;

	private FriendDao chatManager;

	private MessageDao2 rosterManager;

	/**
	 * Holds the IM login ids from the last selection until addFocusCallback marks them as focused.
	 */
	private String[] selectedUsers;

	private View emptyView;

	private PtrFrameLayout ptrFrame;

	/**
	 * Tells the shared addFocusCallback and showFailureToast which kind of request the current
	 * reply belongs to.
	 */
	enum Operation { NONE, ADD, REMOVE }

	private Operation operation = Operation.NONE;

	private CommonTopBar topBar;

	private OrgDao friendDao;

	@Override
	public void onArgsReceived(final Object obj) {
		super.onArgsReceived(obj);

		if (obj != null && obj instanceof Intent) {
			final Intent intent = (Intent)obj;
			if (intent.hasExtra("Select_Conv_User")) {
				selectedUsers = intent.getStringArrayExtra("Select_Conv_User");
				if (selectedUsers != null && selectedUsers.length > 0) {
					// Joins the ids with commas and then cuts the final comma, so ["a","b"] is
					// built as "a,b," and sent as "a,b".
					final StringBuffer buffer = new StringBuffer();
					for (String imLoginId : selectedUsers) {
						buffer.append(imLoginId);
						buffer.append(",");
					}

					getBaseActivity().dialogManager.showLoading(getAttachedActivity());

					operation = Operation.ADD;
					focusManager.addFocusUsers(buffer.substring(0, buffer.length() - 1), addFocusCallback);
				}
			}
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.special_attentions_fragment;
	}

	/**
	 * Must run before initListAdapter, because the adapter is built over the `friends` list that
	 * is loaded here.
	 */
	public void initServices() {
		bindXmppService();

		focusManager = ApiClient.getInstance();
		chatManager = new FriendDao(getAttachedActivity());
		friendDao = new OrgDao(getAttachedActivity());
		rosterManager = new MessageDao2(getAttachedActivity());

		friends = friendDao.getFocusUsers();
	}

	@Override
	public void initContentView(View contentView) {
		initServices();

		topBar = (CommonTopBar) contentView.findViewById(R.id.backTopBar);
		// On a pad there is no back image, and no left-click listener is registered.
		if (!getBaseActivity().application.isPad) {
			topBar.setLeftImage(R.mipmap.back);
			topBar.setRightImage(R.mipmap.add);
			topBar.setOnLeftClickListener(this);
		} else {
			topBar.setRightImage(R.drawable.add_pad);
		}
		topBar.setTitle(R.string.special_attention);
		topBar.setOnRightClickListener(this);

		ptrFrame = (PtrFrameLayout) contentView.findViewById(R.id.fragment_ptr_home_ptr_frame);
		listView = (SwipeMenuListView) contentView.findViewById(R.id.swipeMenuListView);
		emptyView = contentView.findViewById(R.id.empty_view);
		TextView tvEmptyTitle = (TextView) contentView.findViewById(R.id.tv_empty_title);
		tvEmptyTitle.setText(R.string.special_attention_title);
		listView.setEmptyView(emptyView);

		listView.setDrawingCacheEnabled(false);
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(this);


		// Each row gets a single swipe action that cancels attention, and it is handled in
		// onMenuItemClick.
		SwipeMenuCreator creator = SwipeMenuBuilder.from(getAttachedActivity()).createMenu(R.string.cancel_attention);
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(this);


		final PullRefreshHelper refreshHelper = new PullRefreshHelper(getAttachedActivity(),
				ptrFrame, 2);
		refreshHelper.setup();

		ptrFrame.setPtrHandler(this);
		// Horizontal drags do not start a pull-refresh, so the row swipe menu can open.
		ptrFrame.disableWhenHorizontalMove(true);

		initListAdapter();
	}

	public void initListAdapter() {
		adapter = new BaseListAdapter<Contact>(getAttachedActivity(), R.layout.common_contacts_item, friends) {
			@Override
			protected void convert(ViewHolder vh, int position, Contact item) {
				// Null entries are skipped, and the recycled row keeps whatever it showed before.
				if (item != null) {
					String name = item.getName();
					if (TextUtils.isEmpty(name))
						name = "unknown";

					// 0 is View.VISIBLE.
					vh.setVisibility(R.id.view_horizontal_line, 0);
					vh.setText(R.id.tv_username, name);
					Button btn = vh.getButton(R.id.iv_user_icon);
					setUserIcon(btn, item.getIconId());
				}
			}
		};

		listView.setAdapter(adapter);

		// Starts the first server load about 400 ms after the list is attached.
		ptrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptrFrame.autoRefresh(true);
			}
		}, 400);
	}

	/**
	 * Picks the avatar whose value equals iconId and falls back to default_image when none matches,
	 * including when iconId is null. Corners are rounded to 5 dp.
	 */
	public void setUserIcon(Button btn, String iconId) {
		int drawableId = R.mipmap.default_image;
		for (AvatarImage avatarImage : AvatarImage.values()) {
			if (avatarImage.getValue().equals(iconId)) {
				drawableId = avatarImage.getKey();
				break;
			}
		}

		// The bitmap is decoded again each time a row is bound.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
		RoundedBitmapDisplayer.RoundedDrawable icon =
				new RoundedBitmapDisplayer.RoundedDrawable(bitmap, DensityUtils.dp2px(getAttachedActivity(), 5f), 0);
		btn.setBackgroundDrawable(icon);
	}

	@Override
	public void onDestroy() {
		unbindXmppService();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 76 is the request code passed when SelectFriendsAct is started from onRightClick.
		if (requestCode == 76 && data != null) {
			selectedUsers = data.getStringArrayExtra("Select_Conv_User");
			if (selectedUsers != null && selectedUsers.length > 0) {
				final StringBuffer buffer = new StringBuffer();
				for (String imLoginId : selectedUsers) {
					buffer.append(imLoginId);
					buffer.append(",");
				}

				getBaseActivity().dialogManager.showLoading(getAttachedActivity());

				operation = Operation.ADD;
				focusManager.addFocusUsers(buffer.substring(0, buffer.length() - 1), addFocusCallback);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedUser = friends.get(position);

		// A session id is the IM login id with "@pxh" appended, the same form that onConfirm uses.
		final String sessionId = selectedUser.getImLoginId() + "@pxh";
		final String username = selectedUser.getName();
		// 从数据库会话中找。若存在，则直接进入聊天；若不存在，则提示是否申请添加
		boolean existed = chatManager.isFriend(sessionId);
		if (existed) {
			// On a pad the chat replaces the parent ContactsFragment content; on a phone
			// ChattingAct is started with CLEAR_TOP.
			if (getBaseActivity().application.isPad) {
				final Intent intent = new Intent();
				intent.putExtra("sessionId", sessionId);
				intent.putExtra("username", username);
				((ContactsFragment) getParentFragment()).switchFragment(R.id.fl_contacts_content,
						ChattingFragment.class, intent);
			} else {
				final Bundle bundle = new Bundle();
				bundle.putString("sessionId", sessionId);
				bundle.putString("username", username);
				final Intent intent = new Intent(getAttachedActivity(), ChattingAct.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtras(bundle);
				startActivity(intent);
				getAttachedActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		} else {
			// For a user who is not yet a friend, a confirm dialog opens with this fragment as the
			// listener, which leads to onConfirm or onCancel.
			final String content = getString(R.string.apply_add_user, username);
			getBaseActivity().dialogManager.showConfirm(getAttachedActivity(), content, this);
		}
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// Pulling is allowed only when the list itself is scrolled to the top.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// The fetch is delayed by 300 ms; loadFocusCallback ends the refresh in both its success
		// and failure paths.
		ptrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				focusManager.getFocusUsers(loadFocusCallback);
			}
		}, 300);
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onConfirm() {
		// Needs the XMPP service bound in initServices and an authenticated session.
		if (xxService != null && xxService.isAuthenticated()) {
			final String sessionId = selectedUser.getImLoginId() + "@pxh";

			// With accept_all the roster entry is added directly into a group; with manual only a
			// subscription request is sent. Any other mode sends nothing, but the toast is still
			// shown.
			if (XmppConfig.subscriptionMode == Roster.SubscriptionMode.accept_all) {
				xxService.addRosterEntry(sessionId, selectedUser.getName(), new String[]{"我的好友"});
			} else if (XmppConfig.subscriptionMode == Roster.SubscriptionMode.manual) {
				xxService.requestSubscription(sessionId);
			}

			ToastUtil.showToast("请求已发送");

			// 保存发送的好友请求到数据库
			final String currentUserId = PreferenceUtils.getString(getAttachedActivity(), "account");
			final String contentInDb = getString(R.string.is_send_add_user_request, selectedUser.getName());

			final ChatMessage2 message = new ChatMessage2(currentUserId, sessionId, "", contentInDb,
					ChatMessage2.MessageType.SEND_SUBSCRIBE_USER.ordinal(), ChatMessage2.ReadState.IS_READ.ordinal(),
					System.currentTimeMillis());
			// Skips the insert when a matching record already exists for this user and session, so
			// confirming twice does not store the request twice.
			if (!rosterManager.containsMessage(currentUserId, sessionId, "")) {
				rosterManager.insertMessage(message);
			}
		} else {
			getBaseActivity().dialogManager.showAlert(getAttachedActivity(), "请求发送失败", null);

			// When this check passes, the inherited authPending flag is set. The XMPP service is
			// then asked to reconnect by broadcast, or started if it is not running.
			if (in.srain.cube.f.f.qx().ac(getAttachedActivity())) {
				authPending = true;
				if (AppManager.getInstance(getAttachedActivity()).isServiceRunning(XXService.class.getCanonicalName())) {
					getAttachedActivity().sendBroadcast(new Intent("cn.com.galnevan.AppHall2016.RECONNECT_ALARM"));
				} else {
					getAttachedActivity().startService(new Intent(getAttachedActivity(), XXService.class));
				}
			}
		}
	}

	@Override
	public void onLeftClick() {
		if (!getBaseActivity().application.isPad) {
			getBaseActivity().handleBackPress();
		}
	}

	@Override
	public void onRightClick() {
		// The pad path swaps in SelectFriendsFragment inside the parent. The phone path starts
		// SelectFriendsAct for result 76, and the result returns through onActivityResult.
		if (getBaseActivity().application.isPad) {
			final Intent intent = new Intent();
			intent.putExtra("isFromSpecialAttention", true);
			((ContactsFragment)getParentFragment()).switchFragment(R.id.fl_contacts_content,
					SelectFriendsFragment.class, intent);
		} else {
			final Bundle bundle = new Bundle();
			bundle.putBoolean("isFromSpecialAttention", true);
			IntentHelper.startActivityForResult(getAttachedActivity(), SelectFriendsAct.class, bundle,
					76);
			getAttachedActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}

	@Override
	public boolean onMenuItemClick(SwipeMenuView view, int position, SwipeMenuItem item, int index) {
		// The position and id are kept because the removal is applied later, in addFocusCallback.
		pendingRemovePosition = position;
		pendingRemoveId = friends.get(position).getId();
		getBaseActivity().dialogManager.showLoading(getAttachedActivity());
		// Removal cannot be cancelled from the loading dialog while the request is in flight.
		getBaseActivity().dialogManager.loadingDialog.setCancelable(false);
		operation = Operation.REMOVE;
		focusManager.removeFocusUser(pendingRemoveId, addFocusCallback);
		return false;
	}

	private void showFailureToast() {
		// Any operation other than ADD, including NONE, gets the removal failure message.
		final int msgId = (operation == Operation.ADD) ?
				R.string.add_focus_users_fail : R.string.remove_focus_users_fail;
		getBaseActivity().dialogManager.showAlert(getAttachedActivity(),
				getString(msgId), null);
	}

	private String pendingRemoveId;

	private int pendingRemovePosition;

	/**
	 * Serves both add and remove requests; `operation` must be set before each call, and only the
	 * most recent value is seen.
	 */
	RequestHandler<JsonData> addFocusCallback = new RequestHandler<JsonData>() {
		@Override
		public JsonData processOriginData(JsonData originData) {
			return null;
		}

		@Override
		public void onRequestFinish(JsonData httpResult) {
			final ApiResponse response = ApiResponse.parse(httpResult.toString());
			if (response != null && response.getStatus() == ApiResponse.ApiResponseStatus.SUCCESS) {
				getBaseActivity().dialogManager.dismissLoading();
				if (operation == Operation.ADD) {
					if (selectedUsers != null && selectedUsers.length > 0) {
						// An add replaces the visible list with exactly the selected users, each
						// first flagged as focused, and adds the value of getUser as it comes
						// back.
						friends.clear();

						for (String imLoginId : selectedUsers) {
							friendDao.updateFocus(imLoginId, BindConstants.BindFlag.TRUE.ordinal());
							final Contact contact = friendDao.getUser(imLoginId);
							friends.add(contact);
						}

						adapter.notifyDataSetChanged();
					}
				} else {
					// A removal clears the flag for the stored id and drops the row at the stored
					// position.
					friendDao.updateFocus(pendingRemoveId, BindConstants.BindFlag.FALSE.ordinal());
					friends.remove(pendingRemovePosition);
					adapter.notifyDataSetChanged();
				}
				listView.setListViewHeightBasedOnChildren();
			} else {
				showFailureToast();
			}
			// On success and on failure alike, a reload from the server follows to bring the list
			// back in step.
			ptrFrame.autoRefresh();
		}

		@Override
		public void onRequestFail(FailData networkError) {
			showFailureToast();
			ptrFrame.autoRefresh();
		}
	};

	RequestHandler<JsonData> loadFocusCallback = new RequestHandler<JsonData>() {
		@Override
		public JsonData processOriginData(JsonData originData) {
			return null;
		}

		@Override
		public void onRequestFinish(JsonData httpResult) {
			final ApiResponse response = ApiResponse.parse(httpResult.toString());
			if (response != null && response.getStatus() == ApiResponse.ApiResponseStatus.SUCCESS) {
				try {
					JSONArray data = new JSONArray(response.getData());
					final List<Contact> list = Contact.parseFocusUserData(data);
					if (list != null && list.size() > 0) {
						// Server contacts not equal to a current entry are treated as new: they
						// are re-flagged if their id is already stored, or inserted otherwise.
						List<Contact> listMore = new ArrayList<>();
						listMore.addAll(list);
						listMore.removeAll(friends);
						// 增加的
						if (listMore.size() > 0) {
							for (Contact contact : listMore) {
								if (friendDao.containsUser(contact.getId())) {
									friendDao.updateFocus(contact.getId(), BindConstants.BindFlag.TRUE.ordinal());
								} else {
									friendDao.insertUser(contact);
								}
							}
						}
						// Contact has no equals, so the server list is matched by id.
						List<String> serverIds = new ArrayList<>();
						for (Contact contact : list) {
							serverIds.add(contact.getId());
						}
						// Any locally focused user whose id or IM login id is missing from the
						// server ids is unflagged. For example, with server ids {7, 9} and local
						// focus users 7 and 8, only 8 is cleared.
						for (Contact contact : friendDao.getFocusUsers()) {
							if (!serverIds.contains(contact.getId()) && !serverIds.contains(contact.getImLoginId())) {
								friendDao.updateFocus(contact.getId(), BindConstants.BindFlag.FALSE.ordinal());
							}
						}
						listMore.clear();
						friends.clear();
					} else {
						// 删除全部
						for (Contact contact : friends) {
							friendDao.updateFocus(contact.getId(), BindConstants.BindFlag.FALSE.ordinal());
						}
						friends.clear();
					}


					// The list is always rebuilt from the database, which makes the stored flags
					// decide what is shown.
					List<Contact> focusUsers = friendDao.getFocusUsers();
					if (focusUsers.size() > 0) friends.addAll(focusUsers);
					adapter.notifyDataSetChanged();
					listView.setListViewHeightBasedOnChildren();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Runs for every reply, including non-success statuses, so the pull header never stays
			// open.
			ptrFrame.refreshComplete();
		}

		@Override
		public void onRequestFail(FailData networkError) {
			ptrFrame.refreshComplete();
		}
	};
}
