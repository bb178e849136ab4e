/*
 * Collects the string constants the app's components share for broadcast intents: action names
 * plus a few key and value strings. Receivers match an action by its whole text, so sender and
 * receiver must both use the same constant. Nearly every constant is a literal, which the Java
 * compiler copies into each class that reads it. DOWNLOAD_ENTERPRISE_SUCCESS and
 * DOWNLOAD_ENTERPRISE_FAILURE are the exceptions: they are built when the class is first
 * initialized, from the package name RongXinApplicationContext reports. The class holds no state
 * and has no methods.
 */
package com.yuntongxun.plugin.common;

/**
 * 企信内部Intent Action定义，app广播事件
 */
public class CASIntent {

	/**
	 * A short key rather than an action. As a compile-time literal its text is copied into every
	 * class that uses it, so a change to the text reaches only the classes that are recompiled.
	 */
	public static final String KEY_PHONE_NUMBER = "phoneNumber";
	/**
	 * A lookup finds a value only with exactly this text, so a key that differs in case or
	 * spelling finds nothing.
	 */
	public static final String KEY_RAW_CONTACT_ID = "rawContactId";
	
	/**
	 * These keys use snake_case text while the two above use camelCase, so the text cannot be
	 * inferred from the constant name and must be taken from here.
	 */
	public static final String KEY_SIP_ACCOUNT= "sip_account";
	public static final String KEY_LOCAL_PHONE_NUMBER= "local_phone";
	/**
	 * Nothing in this class ties this key to the VALUE_DIAL_MODE_ strings below. They are plain
	 * strings, so compare them with equals, not ==.
	 */
	public static final String KEY_NET_DIAL_MODE="dial_mode";
	public static final String KEY_VOIP_CHATTING="voip_chatting";
	
	/**
	 * Each dial-mode value is a distinct string, so an equals check against them selects at most
	 * one.
	 */
	public static final String VALUE_DIAL_MODE_DIRECT="direct_talk";
	public static final String VALUE_DIAL_MODE_FREE="voip_talk";
	public static final String VALUE_DIAL_MODE_VEDIO="vedio_talk";
	public static final String VALUE_DIAL_MODE_BACK="back_talk";
	/**
	 * The source markers share no prefix with the dial-mode values, so a prefix test cannot sort a
	 * value into one group or the other.
	 */
	public static final String VALUE_DIAL_SOURCE_PHONE="srcPhone";
	public static final String VALUE_DIAL_VOIP_INPUT="VoIPInput";
	
	
	/**
	 * Actions from here on are long dotted strings. Android matches an intent's action against a
	 * filter by whole-string equality, never by prefix, so the filter must list this exact text.
	 */
	public static final String INTENT_VOICE_PALY_COMPLETE="com.yuntongxun.laidian.intent.CASIntent.INTENT_VOICE_PALY_COMPLETE";
	
	/**
	 * Dismissing a chat room has its own action, separate from INTENT_RECIVE_CHAT_ROOM below, so a
	 * receiver that needs both events must register both.
	 */
	public static final String INTENT_CHAT_ROOM_DISMISS="com.yuntongxun.laidian.intent.CASIntent.INTENT_CHAT_ROOM_DISMISS";
	/**
	 * 创建或者解散讨论组成功广播intent
	 */
	public static final String INTENT_RECIVE_CHAT_ROOM="com.yuntongxun.laidian.intent.CASIntent.INTENT_RECIVE_CHAT_ROOM";
	
	/** 删除企业讨论组消息 **/
	public static final String INTENT_DELETE_GROUP_MESSAGE = "com.yuntongxun.laidian.intent.CASIntent.INTENT_DELETE_GROUP_MESSAGE";
	/**
	 * 引导页返回的intent
	 */
	public static final String INTENT_ENTERPRISE_INVITE="com.yuntongxun.laidian.intent.CASIntent.INTENT_ENTERPRISE_INVITE";
	/**
	 * 用户被讨论组邀请广播
	 */
	public static final String INTENT_CHAT_ROOM_INVITE="com.yuntongxun.laidian.intent.CASIntent.INTENT_CHAT_ROOM_INVITE";
	
	/** 用户被群组删除消息广播 */
	public static final String INTENT_REMOVE_FROM_GROUP = "com.yuntongxun.laidian.intent.CASIntent.INTENT_REMOVE_FROM_GROUP";
	/** 用户解散或删除群组广播消息 */
	public static final String INTENT_DISMISS_GROUP = "com.yuntongxun.laidian.intent.CASIntent.INTENT_DISMISS_GROUP";
	/**
	 * 用户成功加入公开讨论组
	 */
	public static final String INTENT_JOIN_GROUP_SUCCESS="com.yuntongxun.laidian.intent.CASIntent.INTENT_JOIN_GROUP_SUCCESS";
	
	/**
	 * 多人语音通话结束后发送的广播
	 */
	public static final String INTENT_OVER_INTER_PHONE="com.yuntongxun.laidian.intent.CASIntent.INTENT_OVER_INTER_PHONE";
	
	/**
	 * 多人音视频会议已解散的广播
	 */
	public static final String INTENT_TEL_CONFERENCE_DISMISS="com.yuntongxun.laidian.intent.CASIntent.INTENT_TEL_CONFERENCE_DISMISS";
	
	/**
	 * The video-conference and telephone-conference dismiss actions are separate strings, so a
	 * receiver that cares about both must add both to its filter.
	 */
	public static final String INTENT_VIDEO_CONFERENCE_DISMISS="com.yuntongxun.laidian.intent.CASIntent.INTENT_VIDEO_CONFERENCE_DISMISS";
	
	/**
	 * Has no shared text with INTENT_OVER_INTER_PHONE, so being told a call ended does not arrive
	 * through this action.
	 */
	public static final String INTENT_RECIVE_INTER_PHONE="com.yuntongxun.laidian.intent.CASIntent.INTENT_RECIVE_INTER_PHONE";
	
	/**
	 * INTENT_KICKEDOFF and INTETN_KICKOFF below are different strings, so a filter on one does not
	 * catch broadcasts sent with the other.
	 */
	public static final String INTENT_KICKEDOFF="com.yuntongxun.laidian.intent.CASIntent.INTENT_KICKEDOFF";
	
	/**
	 * 表示P2P通信已经开启
	 */
	public static final String INTENT_P2P_ENABLED="com.yuntongxun.laidian.intent.CASIntent.INTENT_P2P_ENABLED";
	
	/**
	 * Incoming-IM and system-message actions are distinct, so each needs its own filter entry.
	 */
	public static final String INTENT_IM_RECIVE="com.yuntongxun.laidian.intent.CASIntent.INTENT_IM_RECIVE";
	
	public static final String INTENT_RECEIVE_SYSTEM_MESSAGE="com.yuntongxun.laidian.intent.CASIntent.INTENT_RECEIVE_SYSTEM_MESSAGE";
	
	public static final String INTETN_CHATTING_CALL="com.yuntongxun.laidian.intent.CASIntent.INTETN_CHATTING_CALL";
	
	/**
	 * The action text is not just the common prefix plus the constant name, so reference this
	 * constant rather than rebuilding the string from the name.
	 */
	public static final String INTETN_KICKOFF="com.yuntongxun.laidian.intent.CASIntent.INTETN_INTETN_KICKOFF";
	
	/**
	 * Connect and disconnect are two separate actions, so a receiver tracking connection state
	 * must register both.
	 */
	public static final String INTENT_DISCONNECT_CCP="com.yuntongxun.laidian.intent.CASIntent.INTENT_DISCONNECT_CCP";
	public static final String INTENT_CONNECT_CCP="com.yuntongxun.laidian.intent.CASIntent.INTENT_CONNECT_CCP";
	
	
	
	/**
	 * Uses the same long prefix as the actions above. Only the full string matters for matching.
	 */
	public static final String INTENT_INVALIDPROXY="com.yuntongxun.laidian.intent.CASIntent.INTENT_INVALIDPROXY";

	/** 客户端更新广播 */
	public static final String UPDATE_CLIENT_INFO="com.yuntongxun.action.intent.update_client_info";
	
	/**网络状态改变信号Action*/
	public static final String ACTION_MSG_CHANGE="android.net.conn.MSG_CHANGEE";
	
	/**
	 * Same text as the Android system connectivity-change broadcast action. A receiver filtering
	 * on it therefore gets the platform's network-change broadcasts as well as any the app sends
	 * itself.
	 */
	public static final String ACTION_NET_CHANGE="android.net.conn.CONNECTIVITY_CHANGE";
	
	/**
	 * This group uses a different prefix from the actions above. Prefixes carry no meaning in
	 * matching; only the whole string does.
	 */
	public static final String ACTION_USER_ACTIVED="com.yuntongxun.phone.intent.HisunIntent.ACTION_SYS_ACTIVED_RECEIVER";
	
	/**
	 * The alarm trigger and the alarm-at-time actions are separate strings, so a receiver for one
	 * does not see the other.
	 */
	public static final String ACTION_ALARM_TRRIGER="com.yuntongxun.phone.intent.HisunIntent.ACTION_ALARM_TRRIGER";
	
	public static final String ACTION_ALARM_AT_TIME="com.yuntongxun.phone.intent.HisunIntent.ACTION_ALARM_AT_TIME";
	
	/**
	 * Shares this group's prefix. A receiver must still list this action by its full text.
	 */
	public static final String ACTION_SERVICE_DESTORY = "com.yuntongxun.phone.intent.HisunIntent.ACTION_SERVICE_DESTORY";
	
	/** 客户端音视频来电topper界面广播 */
	public static final String ACTION_VIDEO_INCALL="com.yuntongxun.laidian.intent.CASIntent.ACTION_VIDEO_INCALL";
	
	/** 客户端语音来电topper界面广播 */
	public static final String ACTION_VOIP_INCALL="com.yuntongxun.laidian.intent.CASIntent.ACTION_VOIP_INCALL";
	
	/** 客户端SIP账号语音去电广播 */
	public static final String ACTION_VOIP_OUTCALL="com.yuntongxun.laidian.intent.CASIntent.ACTION_VOIP_OUTCALL";
	
	/** 客户端视频网电广播 */
	public static final String ACTION_VIDEO_INTCALL="com.yuntongxun.laidian.intent.CASIntent.ACTION_VIDEO_INTCALL";
	
	/** 客户端视频电话 */
	public static final String ACTION_VIDEO_OUTCALL="com.yuntongxun.laidian.intent.CASIntent.ACTION_VIDEO_OUTCALL";

	/** 客户端账号注销广播 */
	public static final String ACTION_ACCOUNT_LOGOUT="com.yuntongxun.laidian.intent.CASIntent.ACTION_ACCOUNT_LOGOUT";

	/** 客户端强制下线广播 */
	public static final String ACTION_FORCE_DEACTIVE = "com.yuntongxun.laidian.intent.CASIntent.ACTION_FORCE_DEACTIVE";
	/**
	 * 表示这个用户是第一次使用该应用
	 */
	public static final String ACTION_FIRST_USER="com.examplebank.imapp_action_firstuser";
	/**
	 * 固定网电广播通信
	 */
	public static final String ACTION_COMMON_DIAL_CALL="com.yuntongxun.laidian.intent.CASIntent.ACTION_COMMON_DIAL_CALL";
	
	/** IM Message init */
	public static final String ACTION_IM_CALL_LOG_INIT = "com.yuntongxun.laidian.intent.CASIntent.ACTION_IM_CALL_LOG_INIT";
	
	/** IM group notice init */
	public static final String ACTION_IM_GROUP_NOTICE_LOG_INIT = "com.yuntongxun.laidian.intent.CASIntent.ACTION_IM_GROUP_NOTICE_LOG_INIT";
	
	/** IM video voip call msg init */
	public static final String ACTION_IM_VIDEO_CALL_LOG_INIT = "com.yuntongxun.laidian.intent.CASIntent.ACTION_IM_VIDEO_CALL_LOG_INIT";
	
	/** callLog select from db */
	public static final String ACTION_CALL_LOG_INIT = "com.yuntongxun.laidian.intent.CASIntent.ACTION_CALL_LOG_INIT";
	
	/** 通联所需基本信息 */
	public static final String ACTION_INIT_CLIENT_ACCOUNT_INFO = "com.yuntongxun.laidian.intent.ACTION_INIT_CLIENT_USER_INFO";
	
	/** init client basic info */
	public static final String ACTION_INIT_CLIENT_USER_INFO = "com.yuntongxun.laidian.intent.ACTION_INIT_CLIENT_USER_INFO";

	/** init friends from db*/
	public static final String ACTION_FRIEND_INIT = "com.yuntongxun.laidian.intent.ACTION_FRIEND_INIT";

	/** init groups from db*/
	public static final String INTENT_INIT_PRIVATE_GROUP_LIST = "com.yuntongxun.laidian.intent.CASIntent.INTENT_INIT_PRIVATE_GROUP_LIST";

	/** init groups no members from db*/
	public static final String ACTION_NULL_CONTACTS_NUMBER = "com.yuntongxun.laidian.intent.CASIntent.ACTION_NULL_CONTACTS_NUMBER";
	
	/** init official account from db*/
	public static final String ACTION_OFFICIAL_ACCOUNT_INIT = "com.yuntongxun.laidian.intent.ACTION_OFFICIAL_ACCOUNT_INIT";

	/** init account contacts */
	public static final String ACTION_ACCOUT_INIT_CONTACTS = "com.yuntongxun.laidian.intent.CASIntent.ACCOUT_INIT_CONTACTS";
	/** init special focus conatcts from db*/
	public static final String ACTION_SPECIAL_FOCUS_CONTACT_INIT = "com.yuntongxun.laidian.intent.ACTION_SPECIAL_FOCUS_CONTACT_INIT";

	/** 跨页面草稿存储广播 */
	public static final String ACTION_SAVE_DRAFT = "com.yuntongxun.laidian.intent.ACTION_SAVE_DRAFT";

	/**
	 * Named like the expert actions near the end of the class and sharing their prefix, but each
	 * of these is a separate action string.
	 */
	public static final String ACTION_EXPERT_MAIN = "com.yuntongxun.laidian.intent.CASIntent.ACTION_EXPERT_MAIN";

	/**
	 * Differs from ACTION_CONTACT_SYNC below only by a suffix. Because filters compare whole
	 * strings, registering for one does not deliver the other.
	 */
	public static final String ACTION_CONTACT_SYNC_COMPLETE ="com.yuntongxun.rongxin.ACTION_CONTACT_SYNC_COMPLETE";

	public static final String ACTION_CONTACT_SYNC ="com.yuntongxun.rongxin.ACTION_CONTACT_SYNC";

	/**
	 * Group sync has three distinct actions in this class: this one,
	 * ACTION_START_GROUP_SYNC_RECEIVER and ACTION_START_GROUP_SYNC. None of them stands in for
	 * another.
	 */
	public static final String ACTION_SYNC_GROUP ="com.yuntongxun.rongxin.ACTION_SYNC_GROUP";
	
	
	/** 新版INIT消息ACTION */
	public static final String ACTION_START_GROUP_SYNC_RECEIVER = "com.yuntongxun.plugin.im.action.group_sync";
	/**
	 * Differs from the group-sync action above only in one path segment, so each needs its own
	 * filter entry.
	 */
	public static final String ACTION_START_GROUPMEMBER_SYNC_RECEIVER = "com.yuntongxun.plugin.im.action.groupmember_sync";
	
	/** 应用内更新 */
	public static final String ACTION_APP_UPDATE_RECEIVER = "com.yuntongxun.action.intent.app_update";
	
	/**
	 * A fixed literal, unlike the success and failure actions below, which are computed at run
	 * time.
	 */
	public static final String DOWNLOAD_ENTERPRISE="com.yuntongxun.action.intent.downloadenterprise";

	/**
	 * Concatenated once, when CASIntent is initialized. For example, a package name of a.b gives
	 * a.b.action.downloadenterprise.success. It is not a compile-time constant, so the first read
	 * triggers class initialization, and RongXinApplicationContext must already report the package
	 * name at that point.
	 */
	public static final String DOWNLOAD_ENTERPRISE_SUCCESS = RongXinApplicationContext.getPackageName()+".action.downloadenterprise.success";

	/**
	 * Derived in the same way as the success action and differs only in its last segment, so a
	 * receiver filtering on one never gets the other.
	 */
	public static final String DOWNLOAD_ENTERPRISE_FAILURE  = RongXinApplicationContext.getPackageName()+".action.downloadenterprise.failure";

	/**
	 * Enterprise init and the enterprise book below are separate actions that share only a prefix.
	 */
	public static final String ACTION_ENTERPRISE_INIT = "com.yuntongxun.laidian.intent.CASIntent.ACTION_ENTERPRISE_INIT";

	/** 企业通讯录 */
	public static final String ACTION_ENTERPRISE_BOOK = "com.yuntongxun.laidian.intent.CASIntent.ACTION_ENTERPRISE_BOOK";

	/**
	 * Uses the shorter prefix group while the surrounding actions use the longer one. Only the
	 * exact text decides matching.
	 */
	public static final String ACTION_VOIP_NOTIFICATION_FINISH = "com.yuntongxun.action.intent.ACTION_VOIP_NOTIFICATION_FINISH";
	
	/** 企业通讯录 */
	public static final String ACTION_ENTERPRISE_CONTACT_DETAIL = "com.yuntongxun.plugin.rxcontacts.intent.EnterpriseContactDetailUI";

	/** 滚动通知 */
	public static final String ACTION_STICKY_ON_TOP = "com.yuntongxun.action.intent.action_sticky_on_top";

	/** 大会议开始广播 */
	public static final String PHONE_CONF_MEETING_NOTIFY = "com.yuntongxun.action.intent.phone_conf_meeting_notify";
	
	/** 会议开始前提醒广播 */
	public static final String CONF_REMIND_BEFORE_NOTIFY = "com.yuntongxun.action.intent.conf_remind_before_notify";
	
	/** 会议预约提醒广播 */
	public static final String CONF_SELF_RESERVE_CONF_NOTIFY = "com.yuntongxun.action.intent.conf_self_reserve_conf_notify";
	
	/** 大会议开始刷新会议列表广播 */
	public static final String PHONE_CONF_REFRESH_LIST = "com.yuntongxun.action.intent.refresh_conf_list";
	
	/** 在线会议室开始刷新会议列表广播 */
	public static final String PHONE_CONF_REFRESH_NOW_LIST = "com.yuntongxun.action.intent.refresh_conf_now_list";
	
	/** 会议被踢广播 */
	public static final String ACTION_KICK_OFF_CONF = "com.yuntongxun.action.intent.conf_kick_off_conf";
	
	/** 当前会议删除广播 */
	public static final String ACTION_CURRENT_CONF_DEL = "com.yuntongxun.action.intent.current_conf_del";
	
	/**
	 * A standalone action; no other constant here shares its text, so only a filter listing it
	 * receives it.
	 */
	public static final String ACTION_START_VIDYO_OFF = "com.yuntongxun.action.intent.vidyo.startoff";

	/**设置顶部滚动通知广播*/
	public static final String ACTION_SET_STICKY_ON_TOP = "com.yuntongxun.action.intent.action_set_sticky_on_top";

	/**
	 * Shares only the prefix with the vidyo start-off action above and is not interchangeable with
	 * it.
	 */
	public static final String ACTION_IMFILTER_VIDYO_MESSAGE = "com.yuntongxun.action.intent.imfilter.vidyo.message";

	/**
	 * This action and ACTION_MSG_COUNT_NOTICE_SET_MUTE below are separate strings, so setting the
	 * mute for one kind of notice broadcasts under only one of them.
	 */
	public static final String ACTION_MSG_NOTICE_SET_MUTE = "com.yuntongxun.action.intent.ACTION_MSG_NOTICE_SET_MUTE";

    public static final String ACTION_MSG_COUNT_NOTICE_SET_MUTE = "com.yuntongxun.action.intent.ACTION_MSG_COUNT_NOTICE_SET_MUTE";

	/**
	 * Its text differs from ACTION_START_GROUP_SYNC_RECEIVER above, so the two cannot replace each
	 * other in a filter.
	 */
	public static final String ACTION_START_GROUP_SYNC ="com.yuntongxun.plugin.im.intent.StartGroupSync";

	/**
	 * A member change is announced under its own action, separate from ACTION_GROUP_STATUS_CHANGE
	 * below.
	 */
	public static final String ACTION_GROUP_MEMBER_CHANGE ="com.yuntongxun.plugin.im.ACTION_GROUP_MEMBER_CHANGE";
	
	/** 考勤广播 */
	public static final String SPPED_ATTEN_DANCE="com.examplebank.imapp_spped_atten_dance";

	/**
	 * This action and the two session actions below share a prefix that differs from the rest of
	 * the class. Senders and receivers must reuse the constant rather than retype the literal,
	 * since any changed character means no match.
	 */
	public static final String ACTION_GROUP_DEL = "com.yuntonxun.ecdemo.ACTION_GROUP_DEL";
	/** 阅后即焚 **/
	public static final String CHATTING_CONTENT_ANIM = "com.yuntongxun.action.intent.chatting_content_anim";

	/**
	 * Session deletion and ACTION_SESSION_CHANGE below are distinct strings.
	 */
	public static final String ACTION_SESSION_DEL = "com.yuntonxun.ecdemo.ACTION_SESSION_DEL";

	/**
	 * A revoke notification arrives only through this exact action.
	 */
	public static final String ACTION_MESSAGE_REVOKE = "com.yuntongxun.action.intent.action_message_revoke";
	
	/** 群组状态变化广播 */
	public static final String ACTION_GROUP_STATUS_CHANGE = "com.yuntongxun.action.intent.ACTION_GROUP_STATUS_CHANGE";

	public static final String ACTION_MULTI_DEVICE_ONOFFLINE = "com.yuntongxun.action.intent.ACTION_MULTI_DEVICE_ONLINE";

	/**
	 * The device-state and device on/offline actions are separate strings, so each needs its own
	 * filter entry.
	 */
	public static final String ACTION_MULTI_DEVICE_STATE = "com.yuntongxun.action.intent.ACTION_MULTI_DEVICE_STATE";

	public static final String ACTION_SESSION_CHANGE ="com.yuntonxun.ecdemo.ACTION_SESSION_CHANGE";

	/**微信回调广播**/
	public static final String ACTION_WX_RESPONSE = "com.yuntongxun.action.intent.action_wx_response";

	/**推荐人广播**/
	public static final String RECEIVE_CONTACT_RECOMMEND = "com.yuntongxun.action.intent.contactRecommendReceiver";
	/**
	 * The RECEIVE_ and UPDATE_ recommend actions are two distinct strings, so registering for one
	 * does not deliver the other.
	 */
	public static final String UPDATE_CONTACT_RECOMMEND = "com.yuntongxun.action.intent.UPDATE_CONTACT_RECOMMEND";

    /**消息助手广播*/
	public static final String RECEIVE_MEETING_NEWS = "com.yuntongxun.action.intent.meetingNewsReceiver";
	/**
	 * As with the recommend pair above, the receive and update meeting-news actions are distinct
	 * and must be registered separately.
	 */
	public static final String UPDATE_MEETING_NEWS = "com.yuntongxun.action.intent.UPDATE_MEETING_NEWS";

	/** IM邀请回调 */
	public static final String ACTION_INCOMING_VOICE_VIDEO = "com.yuntongxun.action.intent.action_inComing_voice_video";

	/**
	 * The update detail strings from here down all share one prefix but differ in their last
	 * segment, so each value travels under its own string.
	 */
	public static final String UPDATE_URL = "com.examplebank.imapp_UPDATER_URI";

	/**
	 * A separate string from UPDATE_URL, so a reader of the version gets nothing under the URL
	 * string, and the reverse.
	 */
	public static final String UPDATE_VER = "com.examplebank.imapp_UPDATER_VER";
	/** 更新日志 **/
	public static final String UPDATER_DESC = "com.examplebank.imapp_UPDATER_DESC";

	/** 是否强制更新 **/
	public static final String UPDATER_FORCED = "com.examplebank.imapp_UPDATER_FORCED";

	/** 更新版本tag **/
	public static final String UPDATER_TAG = "com.examplebank.imapp_UPDATER_TAG";
	/**版本大小**/
	public static final String UPDATE_SIZE = "com.examplebank.imapp_UPDATER_SIZE";
	/** 红包有变化 **/
	public static final String UPDATE_REDPACKET = "com.examplebank.imapp_update_redpacket";

	/**注册或重置密码后重新登录 **/
	public static final String REGIST_OR_RESET_PWD_RE_LOGIN = "com.yuntongxun.action.intent.regist_or_reset_pwd_re_login";

	/**
	 * Moment deletion is separate from ACTION_DELETE_CIRCLE_NEWS at the end of the class.
	 */
	public static final String ACTION_MOMENT_DELETE = "com.yuntongxun.laidian.intent.ACTION_MOMENT_DELETE";

	/**
	 * New circle news and pushed circle news are two actions; a receiver for one is not woken by
	 * the other.
	 */
	public static final String ACTION_NEW_CIRCLE_NEWS = "com.yuntongxun.laidian.intent.ACTION_NEW_CIRCLE_NEWS";

	public static final String ACTION_PUSH_CIRCLE_NEWS = "com.yuntongxun.laidian.intent.ACTION_PUSH_CIRCLE_NEWS";
	
	/**
	 * Hiding and showing the work unread mark use two actions, so a receiver that toggles the mark
	 * must register both.
	 */
	public static final String ACTION_WORK_UNREAD_HIDE = "com.yuntongxun.laidian.intent.ACTION_WORK_UNREAD_HIDE";
	
	public static final String ACTION_WORK_UNREAD_SHOW = "com.yuntongxun.laidian.intent.ACTION_WORK_UNREAD_SHOW";

	/**
	 * Comment updates and praise updates below are separate actions.
	 */
	public static final String ACTION_UPDATE_CIRCLE_NEWS_COMMENT = "com.yuntongxun.laidian.intent.ACTION_UPDATE_CIRCLE_NEWS_COMMENT";

	public static final String ACTION_UPDATE_CIRCLE_NEWS_PRAISE = "com.yuntongxun.laidian.intent.ACTION_UPDATE_CIRCLE_NEWS_PRAISE";

	/**
	 * Transfer uses the same prefix as the circle-news actions but is unrelated to them in
	 * matching.
	 */
	public static final String ACTION_TRANSFER_MESSAGE = "com.yuntongxun.laidian.intent.ACTION_TRANSFER_MESSAGE";
	/**
	 * The expert actions from here to ACTION_EXPERT_LIST_VIEW each carry a distinct final segment,
	 * so one filter entry per action is needed.
	 */
	public static final String ACTION_EXPERT_CONMUI="com.yuntongxun.laidian.intent.CASIntent.ACTION_EXPERT_CONMUI";
	public static final String ACTION_EXPERT_DETAIL_VIEW="com.yuntongxun.laidian.intent.CASIntent.ACTION_EXPERT_DETAIL_VIEW";
	public static final String ACTION_EXPERT_ORDER="com.yuntongxun.laidian.intent.CASIntent.ACTION_EXPERT_ORDER";
	public static final String ACTION_EXPERT_LIST_VIEW="com.yuntongxun.laidian.intent.CASIntent.ACTION_EXPERT_LIST_VIEW";


	/**
	 * Short keys, unlike the dotted actions. Android's getStringExtra returns null for a key that
	 * was never put, so readers should expect null.
	 */
	public static final String MESSAGE_ID="msg_id";
	public static final String GROUP_ID="group_id";
	
	/**
	 * Circle-news deletion is its own action, separate from ACTION_MOMENT_DELETE above.
	 */
	public static final String ACTION_DELETE_CIRCLE_NEWS = "com.yuntongxun.laidian.intent.ACTION_DELETE_CIRCLE_NEWS";
}
