/*
 * Acts as the IM plugin's central hub: a lazily created singleton that holds the callbacks the
 * host app registers and passes UI actions on to them (forwarding, favorites, QR scanning,
 * starting calls, employee and friend lookups). When no callback is registered, the forwarding
 * methods do nothing, return null or return false. It also opens the chat screen and creates
 * groups through ECGroupManager, saving each new group locally before inviting members. It reads
 * and writes the notification and playback switches through ECPreferences, and queries the local
 * DB tools for unread counts, group members and clearing history. The toolbar panel list and the
 * context are static, so every caller shares them; the setters must run before the actions that
 * use their listeners.
 */
package com.yuntongxun.plugin.im.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.zxing.Result;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.common.utils.ECPreferenceSettings;
import com.yuntongxun.plugin.common.common.utils.ECPreferences;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroup;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupMember;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXConversationTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXGroupMemberTools;
import com.yuntongxun.plugin.greendao3.helper.RXEmployee;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.proxy.member.OnSyncMemberInfoListener;
import com.yuntongxun.plugin.im.ui.chatting.ChattingActivity;
import com.yuntongxun.plugin.im.ui.chatting.helper.IMChattingHelper;
import com.yuntongxun.plugin.im.ui.group.OnGroupShareCodeListerner;
import com.yuntongxun.plugin.im.ui.group.model.GroupMemberService;
import com.yuntongxun.plugin.zxing.OnScanQRCodeListener;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Im模块管理类
 * 
 */
public class IMPluginManager {

	private static final String TAG = LogUtil.getLogUtilsTag(IMPluginManager.class);

	/**
	 * Volatile so that the double-checked locking in init and getManager never lets another thread
	 * see a half-built instance.
	 */
	private static volatile IMPluginManager ImManager;

	/**
	 * Overwritten on every init call, so it holds the context passed most recently.
	 */
	private static Context mContext;

	/**
	 * 工具条面板集合
	 */
	public static List<IMPanel> panelList = new ArrayList<>();

	/**
	 * 收藏消息监听
	 */
	private OnCollectClickListener onCollectClickListener;

	/**
	 * 消息点击监听
	 */
	private OnMessageClickListener mOnMessageClickListener;

	/**
	 * 转发消息选择会话的监听
	 */
	public OnReturnIdsClickListener onReturnIdsClickListener;

	/**
	 * 回调判断是否正在通话的监听
	 */
	private OnIsMettingListener mOnIsMettingListener;

	/**
	 * 发起音视频通话的监听
	 */
	private OnCallLogClickListener onCallLogClickListener;

	/**
	 * 聊天界面退出回调
	 */
	private OnExitChattingActivity onExitChattingActivity;

	/**
	 * 根据voip查询Employ实体里的员工信息
	 */
	private OnQueryEmployeeByAccountOrMtelListener onQueryEmployeeByAccountOrMtelListener;

	/**
	 * 根据联系人ID查询 RXEmployee实体离的员工信息
	 */
	public OnQueryByDBRXSpecialListener onQueryByDBRXSpecialListener;

	/**
	 * 根据voip查询是否是好友关系
	 */
	private OnQueryStatusByAccountListener onQueryStatusByAccountListener;

	/**
	 * 好友验证消息监听
	 */
	public OnReceiverFriendValMsgListener onReceiverFriendValMsgListener;

	/**
	 * 创建会话监听
	 */
	public OnCreateGroupStateListener onCreategroupStateListener;

	/**
	 * 公众号回掉监听
	 */
	private OfficialAccountListener officialAccountListener;

	/**
	 * 绑定View的监听
	 * 
	 */
	public OnIMBindViewListener onImBindViewListener;

	/**
	 * 处理发送文件监听
	 */
	private OnSendFileMessagePreviewListener handleSendFileMessageListener;

	/**
	 * 更新用户信息回调
	 */
	private Map<String, OnSyncMemberInfoListener> onSyncMemberInfoListeners = Collections
			.synchronizedMap(new LinkedHashMap<String, OnSyncMemberInfoListener>());

	/**
	 * 账户状态监听
	 */
	private OnAccountStatusListener onAccountStatusListener;

	/**
	 * 扫一扫监听
	 */
	private OnQRCodeListener onQRCodeListener;

	/**
	 * 群分享二维码监听
	 */
	private OnGroupShareCodeListerner onGroupShareCodeListerner;

	/**
	 * Returns the live synchronized map, not a copy; anyone iterating it must hold the map's lock,
	 * as Collections.synchronizedMap requires.
	 */
	public Map<String, OnSyncMemberInfoListener> getOnSyncMemberInfoListeners() {
		return onSyncMemberInfoListeners;
	}

	private IMPluginManager() {
	}

	/**
	 * Stores the context on every call, builds the shared instance if it is still missing, then
	 * has the IMChattingHelper singleton initialize its manager.
	 */
	public void init(Context ctx) {
		mContext = ctx;
		if (ImManager == null) {
			synchronized (IMPluginManager.class) {
				if (ImManager == null) {
					ImManager = new IMPluginManager();
				}
			}
		}
		IMChattingHelper.getInstance().initManager();
	}

	public static IMPluginManager getManager() {
		if (ImManager == null) {
			synchronized (IMPluginManager.class) {
				if (ImManager == null) {
					ImManager = new IMPluginManager();
				}
			}
		}
		return ImManager;
	}

	/**
	 * 添加 工具条 view.
	 */
	public void addPanel(IMPanel imPanel) {
		// The list-replacing addPanel overload can set the static list to null, so it is rebuilt
		// here before any add.
		if (panelList == null) {
			panelList = new ArrayList<>();
		}

		if (imPanel == null) {
			return;
		}

		// Duplicates are not checked, so adding the same panel twice shows it twice in the list.
		panelList.add(imPanel);
		LogUtil.d(TAG, "------------------------------------------------------------------------------------------------------------------------------------------------------");
		LogUtil.d(TAG, "[addPanel] Arrays.tostring:" + Arrays.toString(panelList.toArray()));
		for (IMPanel panel : panelList) {
			// A BOTH panel matches both loops, so it is logged once as single chat and once as
			// group chat.
			if (panel.getPanelType() == IMPanel.PANELTYPE.SINGLECHAT || panel.getPanelType() == IMPanel.PANELTYPE.BOTH)
			LogUtil.d(TAG, "[addPanel] singlechat:" + panel.toString());
		}
		for (IMPanel panel : panelList) {
			if (panel.getPanelType() == IMPanel.PANELTYPE.GROUPCHAT || panel.getPanelType() == IMPanel.PANELTYPE.BOTH)
				LogUtil.d(TAG, "[addPanel] groupchat:" + panel.toString());
		}
		LogUtil.d(TAG, "------------------------------------------------------------------------------------------------------------------------------------------------------");
	}

	/**
	 * 初始化需要显示的panels
	 */
	public void addPanel(List<IMPanel> panels) {
		// Replaces the shared static list with the caller's own list object, so later single
		// addPanel calls append to that caller's list.
		this.panelList = panels;
	}

	/**
	 * 设置账户状态监听
	 */
	public void setOnAccountStatusListener(OnAccountStatusListener accountListener) {
		this.onAccountStatusListener = accountListener;
	}

	/**
	 * 设置官方帐号监听
	 */
	public void setOfficialAccountListener(OfficialAccountListener officialAccountListener) {
		this.officialAccountListener = officialAccountListener;
	}

	/**
	 * 获取官方帐号监听
	 */
	public OfficialAccountListener getOfficialAccountListener() {
		return officialAccountListener;
	}

	/**
	 * 获取账户状态监听
	 */
	public OnAccountStatusListener getOnAccountStatusListener() {
		return onAccountStatusListener;
	}

	/**
	 * 获取处理文件预览处理监听
	 */
	public OnSendFileMessagePreviewListener getHandleSendFileMessageListener() {
		return handleSendFileMessageListener;
	}

	/**
	 * 设置处理文件预览处理监听
	 */
	public void setHandleSendFileMessageListener(OnSendFileMessagePreviewListener listener) {
		this.handleSendFileMessageListener = listener;
	}

	/**
	 * 增加成员信息同步监听
	 */
	public void addSyncMemberInfoListener(String key, OnSyncMemberInfoListener listener) {
		// Putting an existing key replaces its old listener; the LinkedHashMap keeps the first
		// insertion order.
		this.onSyncMemberInfoListeners.put(key, listener);
	}

	/**
	 * 删除成员信息同步监听
	 */
	public void removeSyncMemberInfoListener(String key) {
		// Removing an absent key is a no-op either way; the containsKey check only skips the call.
		if (onSyncMemberInfoListeners.containsKey(key)) {
			this.onSyncMemberInfoListeners.remove(key);
		}
	}

	/**
	 * 清除所有成员信息同步监听
	 */
	public void clearSyncMemberInfoListeners() {
		this.onSyncMemberInfoListeners.clear();
	}

	/**
	 * 设置收藏消息监听
	 */
	public void setOnCollectClickListener(OnCollectClickListener onCollectClickListener) {
		this.onCollectClickListener = onCollectClickListener;
	}

	/**
	 * 设置绑定View的监听
	 */
	public void setOnIMBindViewListener(OnIMBindViewListener onImBindViewListener) {
		this.onImBindViewListener = onImBindViewListener;
	}

	/**
	 * 设置二维码扫描监听
	 */
	public void setOnQRCodeListener(OnQRCodeListener onQRCodeListener) {
		this.onQRCodeListener = onQRCodeListener;
	}

	/**
	 * 设置群分享二维码监听
	 */
	public void setOnGroupShareCodeListener(OnGroupShareCodeListerner onGroupShareCodeListerner) {
		this.onGroupShareCodeListerner = onGroupShareCodeListerner;
	}

	/**
	 * 获取会话页面监听
	 */
	public OnMessageClickListener getOnMessageClickListener() {
		return mOnMessageClickListener;
	}

	/**
	 * 设置会话页面监听
	 */
	public void setOnMessageClickListener(OnMessageClickListener onMessageClickListener) {
		this.mOnMessageClickListener = onMessageClickListener;
	}

	/**
	 * 启动单聊页面
	 */
	public void startSingChat(Context context, String contact) {
		// Defaults to a normal chat, not a file-transfer chat.
		startSingChat(context, contact, false);
	}

	/**
	 * 启动即时通信单聊页面
	 */
	public void startSingChat(Context context, String contact, boolean fileTransfer) {
		try {
			Intent intent = new Intent(context, ChattingActivity.class);
			String name;
			// Ids starting with "g" in any case are treated as group ids, and the title is the
			// locally stored group name; if the group is not in the local DB, the raw id is shown.
			if (isPeerChat(contact)) {
				ECGroup group = DBECGroupTools.getInstance().getECGroup(contact);
				name = group == null ? contact : group.getName();
			} else {
				name = IMPluginHelper.initNickName(context, contact);
			}
			// ChattingActivity reads these three extras: the target id, the display title and the
			// file-transfer flag.
			intent.putExtra("recipients", contact);
			intent.putExtra("contact_user", name);
			intent.putExtra("is_file_transfer", fileTransfer);
			// CLEAR_TOP brings an existing ChattingActivity to the top instead of stacking a new
			// copy on it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		} catch (Exception e) {
			// Any failure, including a bad context or a DB error, is only printed; the caller gets
			// no signal that the screen did not open.
			e.printStackTrace();
		}
	}

	private static boolean isPeerChat(String chat) {
		return chat != null && chat.toLowerCase().startsWith("g");
	}

	/**
	 * Builds a default group title from up to three of the map's ids, with the current user always
	 * counted. The map's display names are preferred, with a fallback to IMPluginHelper's nickname
	 * lookup.
	 */
	private String getGroupName(Context ctx, Map<String, String> mSelectMembers) {
		StringBuilder sb = new StringBuilder();
		// 这里返回的是uid
		final String name_id = AppMgr.getUserId();
		// 处理group名字
		List<String> tt_ids = new ArrayList<>(mSelectMembers.keySet());
		// The user's id is added to a copy of the keys, so the caller's map is left unchanged.
		if (!tt_ids.contains(name_id)) {
			tt_ids.add(name_id);
		}

		// Example: keys [a, b] with user u gives ids [a, b, u], so 3 names are joined as
		// "Ann、Bob、Me". With five keys, only the first three in the map's key order are used.
		int calculate = tt_ids.size() > 3 ? 3 : tt_ids.size();
		for (int i = 0; i < calculate; i++) {
			String name = mSelectMembers.get(tt_ids.get(i));
			// Ids not in the map, such as the user's own, have no display name there and are
			// resolved by nickname.
			if (name == null) {
				name = IMPluginHelper.initNickName(ctx, tt_ids.get(i));
			}
			sb.append(name).append("、");
		}
		// Drops the trailing "、". The list always holds at least the user's id, so the builder is
		// never empty here.
		String s = sb.toString().substring(0, sb.length() - 1);
		// Caps the title at 16 characters; an example 20-character join keeps only its first 16.
		if (s.length() > 16) {
			s = s.substring(0, 16);
		}
		return s;
	}

	/**
	 * Same title rule as the map version, but every name comes from the nickname lookup.
	 */
	private String getGroupName(Context context, List<String> mSelectMembers) {
		StringBuilder sb = new StringBuilder();
		// 这里返回的是uid
		final String name_id = AppMgr.getUserId();
		// 处理group名字
		List<String> tt_ids = mSelectMembers;
		// tt_ids is the caller's list itself, so the user's id is appended to mSelectMembers. The
		// list must be modifiable, and later checks in startGroupChat see the added id.
		if (!tt_ids.contains(name_id)) {
			tt_ids.add(name_id);
		}

		int calculate = tt_ids.size() > 3 ? 3 : tt_ids.size();
		for (int i = 0; i < calculate; i++) {
			String name = IMPluginHelper.initNickName(context, tt_ids.get(i));
			sb.append(name).append("、");
		}
		String s = sb.toString().substring(0, sb.length() - 1);
		if (s.length() > 16) {
			s = s.substring(0, 16);
		}
		return s;
	}

	/**
	 * 发起讨论组或者群组聊天
	 */
	public void startGroupChat(Context context, List<String> mSelectMembers,
			OnCreateGroupStateListener onCreateGroupListener) {
		// The group type is chosen by configuration: RXConfig.GROUP_TYPE of 1 creates a discussion
		// group, any other value a normal group.
		startGroupChat(context, mSelectMembers, RXConfig.GROUP_TYPE == 1, onCreateGroupListener);
	}

	/**
	 * 发起讨论组或者群组聊天
	 */
	public void startGroupChat(Context context, Map<String, String> mSelectMembers,
			OnCreateGroupStateListener onCreateGroupListener) {
		startGroupChat(context, mSelectMembers, RXConfig.GROUP_TYPE == 1, onCreateGroupListener);
	}

	public void startGroupChat(Context context, List<String> mSelectMembers, boolean isDiscuss,
			final OnCreateGroupStateListener listener) {
		// Stored before validation, so the field holds this listener even if creation fails right
		// away.
		this.onCreategroupStateListener = listener;
		if (listener != null) {
			listener.onStart();
		}

		// An empty or null selection fails with code 170002 before any SDK call; onStart has
		// already fired.
		if (mSelectMembers == null || mSelectMembers.size() <= 0) {
			if (listener != null) {
				listener.onFailed(170002);
			}
			return;
		}

		// 点击确认后，首先要创建讨论组或者群组
		final ECGroup group = new ECGroup();
		// 此处名字为选择的成员名字
		final String group_name = getGroupName(context, mSelectMembers);
		group.setName(group_name);
		group.setScope(ECGroup.Scope.VIP);
		// Takes the second constant of ECGroup.Permission by position, so reordering that enum
		// changes the permission used.
		group.setPermission(ECGroup.Permission.values()[1]);
		// 这里ID应该是uid
		group.setOwner(AppMgr.getUserId());
		group.setIsDiscuss(isDiscuss);

		// A null manager means the SDK group service is not available; the request fails with code
		// 170000 and nothing is created.
		final ECGroupManager mGroupManager = ECDevice.getECGroupManager();
		if (mGroupManager == null) {
			if (listener != null) {
				listener.onFailed(170000);
			}
			return;
		}
		mGroupManager.createGroup(group, new ECGroupManager.OnCreateGroupListener() {

			@Override
			public void onCreateGroupComplete(ECError error, final ECGroup groupId) {

				// Only error code 200 counts as success; any other code goes to onFailed
				// unchanged.
				if (error.errorCode == 200) {
					groupId.setIsNotice(true);
					// The member list already holds the user's id because getGroupName appended
					// it. Example: [a, b] becomes [a, b, u], so the count is 3 and the next check
					// adds nothing.
					groupId.setCount(mSelectMembers.size());
					if (!mSelectMembers.contains(AppMgr.getUserId())) {
						groupId.setCount(groupId.getCount() + 1);
					}
					// 创建群成功后本地化
					DBECGroupTools.getInstance().insert(RXGroup.copyForm(groupId), true);
					// 群已建立，邀请讨论组或者群组成员
					if (mSelectMembers.size() > 1) {
						// Every id in the list is force-pulled into the group, including the
						// owner's appended id, and the listener is handed to inviteMembers. A list
						// with only one id completes at once with the new group id.
						GroupMemberService.inviteMembers(groupId.getGroupId(), "", ECGroupManager.InvitationMode.FORCE_PULL,
								mSelectMembers.toArray(new String[mSelectMembers.size()]), listener);
					} else {
						if (listener != null) {
							listener.onCompleted(groupId.getGroupId());
						}
					}
				} else {
					if (listener != null) {
						listener.onFailed(error.errorCode);
					}
				}

			}
		});
	}

	/**
	 * 发起讨论组或者群组聊天
	 * 
	 * @param isDiscuss
	 *            是否是讨论组
	 */
	public void startGroupChat(Context context, Map<String, String> mSelectMembers, boolean isDiscuss,
			final OnCreateGroupStateListener onCreateGroupListener) {
		// Mirrors the list version, except that member ids are the map's keys and are copied
		// before use, so the caller's map is never changed.
		this.onCreategroupStateListener = onCreateGroupListener;
		if (onCreateGroupListener != null) {
			onCreateGroupListener.onStart();
		}

		if (mSelectMembers == null || mSelectMembers.size() <= 0) {
			if (onCreateGroupListener != null) {
				onCreateGroupListener.onFailed(170002);
			}
			return;
		}

		// 点击确认后，首先要创建讨论组或者群组

		final ECGroup group = new ECGroup();
		// 此处名字为选择的成员名字
		final String group_name = getGroupName(context, mSelectMembers);
		group.setName(group_name);
		group.setScope(ECGroup.Scope.VIP);
		group.setPermission(ECGroup.Permission.values()[1]);
		// 这里ID应该是uid
		group.setOwner(AppMgr.getUserId());
		group.setIsDiscuss(isDiscuss);

		final ECGroupManager mGroupManager = ECDevice.getECGroupManager();
		if (mGroupManager == null) {
			if (onCreateGroupListener != null) {
				onCreateGroupListener.onFailed(170000);
			}
			return;
		}
		mGroupManager.createGroup(group, new ECGroupManager.OnCreateGroupListener() {

			@Override
			public void onCreateGroupComplete(ECError error, final ECGroup groupId) {

				if (error.errorCode == 200) {
					groupId.setIsNotice(true);
					// Copies the keys so the count and the invite array come from one snapshot.
					// Example: keys {a, b} without u gives count 2 + 1 = 3.
					List<String> values = new ArrayList<>(mSelectMembers.keySet());
					groupId.setCount(values.size());
					if (!values.contains(AppMgr.getUserId())) {
						groupId.setCount(groupId.getCount() + 1);
					}
					// 创建群成功后本地化
					DBECGroupTools.getInstance().insert(RXGroup.copyForm(groupId), true);
					// 群已建立，邀请讨论组或者群组成员
					if (values.size() > 1 || !values.contains(AppMgr.getUserId())) {
						// Members are invited when an id other than the owner's is present. When
						// only the owner's id is present, onCompleted fires at once with the new group id.
						GroupMemberService.inviteMembers(groupId.getGroupId(), "", ECGroupManager.InvitationMode.FORCE_PULL,
								values.toArray(new String[values.size()]), onCreateGroupListener);
					} else {
						if (onCreateGroupListener != null) {
							onCreateGroupListener.onCompleted(groupId.getGroupId());
						}
					}
				} else {
					if (onCreateGroupListener != null) {
						onCreateGroupListener.onFailed(error.errorCode);
					}
				}

			}
		});
	}

	/**
	 * 发起会话
	 */
	public void startGroupChat(Context context, OnCreateGroupStateListener onCreateGroupListener,
			String... mSelectMembers) {
		// Copies into a modifiable ArrayList because getGroupName appends the user's id, and a
		// list backed by Arrays.asList would throw on add.
		List<String> members = new ArrayList<>(Arrays.asList(mSelectMembers));
		startGroupChat(context, members, onCreateGroupListener);
	}

	/**
	 * 转发消息给指定的人或者群
	 */
	public void forwardMessage(Context context, List<RXMessage> status, final OnReturnIdsCallback callback) {
		// With no listener registered, nothing happens and the callback is never invoked.
		if (onReturnIdsClickListener != null) {
			onReturnIdsClickListener.onForwardAction(context, status, callback);
		}
	}

	/**
	 * 逐条转发消息给指定的人或者群
	 */
	public void forwardOneByOneMessage(Context context, List<RXMessage> status, final OnReturnIdsCallback callback) {
		// Same delegation as forwardMessage, using the listener's per-message action.
		if (onReturnIdsClickListener != null) {
			onReturnIdsClickListener.onOneByOneForwardAction(context, status, callback);
		}
	}

	/**
	 * 根据voip号码返回Emeloyee实体
	 */
	public RXEmployee queryEmployeeByAccount(String account) {
		// Returns null when no lookup listener is registered, so callers must handle a null
		// employee.
		if (onQueryEmployeeByAccountOrMtelListener == null) {
			return null;
		}

		return onQueryEmployeeByAccountOrMtelListener.onGetEmployee(account);
	}

	/**
	 * 根据voip号码返回是否 是好友
	 */
	public boolean queryIsFriendByAccount(String account) {
		// One listener answers both the friend check and the group-membership check; without it,
		// both report false.
		if (onQueryStatusByAccountListener == null) {
			return false;
		}

		return onQueryStatusByAccountListener.onQueryIsFriends(account);
	}

	/**
	 * 根据voip群组号码返回是否已经加入群组
	 */
	public boolean queryIsJoinGroupByGroupId(String groupId) {
		if (onQueryStatusByAccountListener == null) {
			return false;
		}

		return onQueryStatusByAccountListener.onQueryIsJoinGroup(groupId);
	}

	/**
	 * 收藏会话，点击界面某条消息收藏时调用
	 */
	public void favoriteECMessage(Activity context, ECMessage ecMessage) {
		// Both favorite methods use the same OnCollectClick name, overloaded for a single message
		// and a list.
		if (onCollectClickListener != null) {
			onCollectClickListener.OnCollectClick(context, ecMessage);
		}
	}

	/**
	 * 收藏会话，多选收藏消息时调用
	 */
	public void favoriteECMessages(Activity context, List<ECMessage> ecMessage) {
		if (onCollectClickListener != null) {
			onCollectClickListener.OnCollectClick(context, ecMessage);
		}
	}

	/**
	 * 扫一扫启动二维码扫描
	 */
	public void startScanQRCode(Context context, String title, OnScanQRCodeListener listener) {
		// Scanning only starts if a QR listener is registered; otherwise the scan listener passed
		// in is never called.
		if (onQRCodeListener != null) {
			onQRCodeListener.onStartScanQRCode(context, title, listener);
		}
	}

	/**
	 * 处理二维码扫描结果
	 * 
	 * @param rawResult
	 *            扫描结果
	 */
	public void startQRCodeResult(Context context, Result rawResult) {
		if (onQRCodeListener != null) {
			onQRCodeListener.onStartQRResultCode(context, rawResult);
		}
	}

	/**
	 * 开始语音通话
	 */
	public void startVoiceCall(Context context, String recipients) {
		// Calls are started by the registered call-log listener; without one, the request is
		// silently dropped.
		if (onCallLogClickListener != null) {
			onCallLogClickListener.onVoiceCallLogClick(context, recipients);
		}
	}

	/**
	 * 开始视频通话
	 */
	public void startVideoCall(Context context, String recipients) {
		if (onCallLogClickListener != null) {
			onCallLogClickListener.onVideoCallLogClick(context, recipients);
		}
	}

	/**
	 * 是否正在开会，视像会议模块处理
	 */
	public boolean isVideoMetting() {
		// Asks the listener twice: the first answer decides whether to show the busy toast, the
		// second is returned. The two can differ if the state changes between calls.
		if (mOnIsMettingListener != null) {
			if (mOnIsMettingListener.isVideoMeeting()) {

				ToastUtil.showMessage(R.string.remind_video_meeting_busy);
			}
			return mOnIsMettingListener.isVideoMeeting();
		}

		return false;
	}

	/**
	 * 是否正在开会，语音会议模块处理
	 */
	public boolean isVocieMetting() {
		// Same pattern as the video check, using the voice-meeting query and its busy message.
		if (mOnIsMettingListener != null) {
			if (mOnIsMettingListener.IsVoiceMetting()) {

				ToastUtil.showMessage(R.string.remind_voice_meeting_busy);
			}

			return mOnIsMettingListener.IsVoiceMetting();
		}

		return false;
	}

	/**
	 * 语音VoIP模块处理
	 */
	public boolean isVoiceVoIPCalling() {
		// Shows the VoIP voice busy toast before reporting true.
		if (mOnIsMettingListener != null) {
			if (mOnIsMettingListener.isVoiceCalling()) {

				ToastUtil.showMessage(R.string.remind_voip_voice_busy);
			}

			return mOnIsMettingListener.isVoiceCalling();
		}

		return false;
	}

	/**
	 * 视频VoIP模块处理
	 */
	public boolean isVideoVoIPCalling() {
		// Shows the VoIP video busy toast before reporting true.
		if (mOnIsMettingListener != null) {
			if (mOnIsMettingListener.isVideoCalling()) {

				ToastUtil.showMessage(R.string.remind_voip_video_busy);
			}

			return mOnIsMettingListener.isVideoCalling();
		}

		return false;
	}

	/**
	 * 点击页面后退，触发回调方法处理
	 */
	public void exitChattingActivity() {
		if (onExitChattingActivity != null) {
			onExitChattingActivity.exitChattingActivity();
		}
	}

	/**
	 * 判断是否已经占线，包括音视频会议占线、voip呼叫占线
	 */
	public boolean isCalling() {
		// Short-circuits in this order, so only the first busy state found shows its toast.
		// Example: during a video meeting, only the video-meeting message appears and the VoIP
		// checks are skipped.
		return isVideoMetting() || isVocieMetting() || isVoiceVoIPCalling() || isVideoVoIPCalling();
	}

	/**
	 * 获取未读消息总数
	 */
	public static int getUnReadMsgCount() {
		// Total unread across all sessions, from which the unread count of sessions flagged for no
		// notification is taken.
		int unreadCount = DBRXConversationTools.getInstance().queryAllSessionUnreadCount();
		LogUtil.d(TAG, "getUnReadMsgCount,,,    unreadCount=" + unreadCount);
		int notifyUnreadCount = DBRXConversationTools.getInstance().getUnNotifyUnreadCount();
		LogUtil.d(TAG, "getUnReadMsgCount,,,    notifyUnreadCount=" + notifyUnreadCount);
		// Subtracts only when the result stays non-negative. Example: 10 and 3 give 7, but 10 and
		// 12 leave 10 unchanged.
		if (unreadCount >= notifyUnreadCount) {
			unreadCount -= notifyUnreadCount;
		}
		// Clamps a negative total from the DB to 0.
		return (unreadCount < 0 ? 0 : unreadCount);
	}

	/**
	 * 设置转发消息选择会话的监听
	 */
	public void setOnReturnIdsClickListener(OnReturnIdsClickListener onReturnIdsClickListener) {
		this.onReturnIdsClickListener = onReturnIdsClickListener;
	}

	/**
	 * 是否显示消息提醒通知
	 */
	public void setReceiveMessagesNotify(boolean useNotify) {
		updateSettingState(ECPreferenceSettings.SETTINGS_SHOW_NOTIFY, useNotify);
	}

	/**
	 * 是否显示消息提醒通知
	 * 
	 * @return true 为显示
	 */
	public boolean getReceiveMessagesNotifySetting() {
		// Each getter reads the stored boolean and falls back to the setting enum's default value,
		// which must be a Boolean or the cast throws.
		SharedPreferences setting = ECPreferences.getSharedPreferences();
		return setting.getBoolean(ECPreferenceSettings.SETTINGS_SHOW_NOTIFY.getId(),
				(Boolean) ECPreferenceSettings.SETTINGS_SHOW_NOTIFY.getDefaultValue());
	}

	/**
	 * 新消息声音提醒
	 */
	public void useSoundToNotify(boolean useSound) {
		updateSettingState(ECPreferenceSettings.SETTINGS_NEW_MSG_SOUND, useSound);
	}

	/**
	 * 新消息声音提醒
	 * 
	 * @return true 为使用
	 */
	public boolean getSoundNotifySetting() {
		SharedPreferences setting = ECPreferences.getSharedPreferences();
		return setting.getBoolean(ECPreferenceSettings.SETTINGS_NEW_MSG_SOUND.getId(),
				(Boolean) ECPreferenceSettings.SETTINGS_NEW_MSG_SOUND.getDefaultValue());
	}

	/**
	 * 新消息震动提醒
	 */
	public void useShakeToNotify(boolean useShock) {
		updateSettingState(ECPreferenceSettings.SETTINGS_NEW_MSG_SHAKE, useShock);
	}

	/**
	 * 新消息震动提醒
	 * 
	 * @return true 为使用
	 */
	public boolean getShakeNotifySetting() {
		SharedPreferences setting = ECPreferences.getSharedPreferences();
		return setting.getBoolean(ECPreferenceSettings.SETTINGS_NEW_MSG_SHAKE.getId(),
				(Boolean) ECPreferenceSettings.SETTINGS_NEW_MSG_SHAKE.getDefaultValue());
	}

	/**
	 * 使用耳机播放
	 */
	public void useHandSetToPlayVoice(boolean useHandSet) {
		// Stored under the SETTINGS_USE_HEAD_SET key; getHandSetSetting reads the same key back.
		updateSettingState(ECPreferenceSettings.SETTINGS_USE_HEAD_SET, useHandSet);
	}

	/**
	 * 耳机或者扬声器播放
	 * 
	 * @return true 为耳机播放
	 */
	public boolean getHandSetSetting() {
		SharedPreferences setting = ECPreferences.getSharedPreferences();
		return setting.getBoolean(ECPreferenceSettings.SETTINGS_USE_HEAD_SET.getId(),
				(Boolean) ECPreferenceSettings.SETTINGS_USE_HEAD_SET.getDefaultValue());
	}

	/**
	 * 清除所有的会话信息
	 */
	public void clearAllChatRecord() {
		// Runs the deletes on ECHandlerHelper's thread instead of the caller's. Messages are
		// cleared before conversations, and the success toast follows both deletes.
		new ECHandlerHelper().postRunnOnThead(new Runnable() {

			@Override
			public void run() {
				// 删除所有消息
				DBECMessageTools.getInstance().deleteAll();
				// 删除所有会话
				DBRXConversationTools.getInstance().deleteAll();
				ToastUtil.showMessage("清除成功");
			}
		});
	}

	/**
	 * 返回指定群ID的成员voip号码
	 */
	public String[] getGroupMember(String groupId) {
		// The array has the same size and order as the DB query result; an empty member list gives
		// an empty array.
		List<RXGroupMember> members = DBRXGroupMemberTools.getInstance().querySubGroupMembers(groupId, 0);
		String[] mem = new String[members.size()];
		for (int i = 0; i < mem.length; i++) {
			mem[i] = members.get(i).getVoipAccount();
		}
		return mem;
	}

	private void updateSettingState(ECPreferenceSettings setting, Object obj) {
		try {
			// The final true is passed straight to ECPreferences.savePreference. An
			// InvalidClassException, raised for a value type it does not accept, is only printed,
			// so the setter returns normally.
			ECPreferences.savePreference(setting, obj, true);
		} catch (InvalidClassException e) {

			e.printStackTrace();
		}
	}

	// ---------------------回调注册监听------------------------

	/**
	 * 设置发起音视频通话的监听
	 */
	public void setOnCallLogClickListener(OnCallLogClickListener onCallLogClickListener) {
		this.onCallLogClickListener = onCallLogClickListener;
	}

	/**
	 * 根据联系人ID获取员工信息
	 */
	public void setOnQueryByDBRXSpecialListener(OnQueryByDBRXSpecialListener onQueryByDBRXSpecialListener) {
		this.onQueryByDBRXSpecialListener = onQueryByDBRXSpecialListener;
	}

	/**
	 * 朋友验证消息通知
	 */
	public void setOnReceiverFriendValMsgListener(OnReceiverFriendValMsgListener onReceiverFriendValMsgListener) {
		this.onReceiverFriendValMsgListener = onReceiverFriendValMsgListener;
	}

	/**
	 * 回调通过voip号码获取 Emeloyee的实体
	 */
	public void setOnQueryEmployeeByAccountOrMtelListener(
			OnQueryEmployeeByAccountOrMtelListener onQueryEmployeeByAccountOrMtelListener) {
		this.onQueryEmployeeByAccountOrMtelListener = onQueryEmployeeByAccountOrMtelListener;
	}

	/**
	 * 回调通过voip号码判断是否是好友
	 */
	public void setOnQueryAccountByIsFriendsListener(OnQueryStatusByAccountListener onQueryAccountByIsFriendseListener) {
		this.onQueryStatusByAccountListener = onQueryAccountByIsFriendseListener;
	}

	/**
	 * 判断是否正在开会或者通话占线的监听回调接口
	 */
	public void setOnIsMettingListener(OnIsMettingListener onIsMettingListener) {
		this.mOnIsMettingListener = onIsMettingListener;
	}

	/**
	 * 返回按钮，调用后退触发回调
	 */
	public void setOnExitChattingActivity(OnExitChattingActivity onExitChattingActivity) {
		this.onExitChattingActivity = onExitChattingActivity;
	}

	/**
	 * 设置上传文件监听
	 */
	public void setOnUplodeFileListener(OnUplodeFileListener onUplodeFileListener) {
		// Stored for other components, which fetch it through getOnUplodeFileListener; no method
		// here calls it.
		this.onUplodeFileListener = onUplodeFileListener;
	}

	/**
	 * 获取上传文件监听
	 */
	public OnUplodeFileListener getOnUplodeFileListener() {
		return onUplodeFileListener;
	}

	/**
	 * 文件上传监听
	 */
	private OnUplodeFileListener onUplodeFileListener;
}
