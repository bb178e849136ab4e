/*
 * Exposes a Cordova plugin that lets the web layer list chat contacts, open a chat screen and send
 * text or file messages. Contacts come from the friend and group DAOs and are merged into one JSON
 * array. Sends are not done here: a broadcast limited to this app's package asks another component
 * to send, and a per-message callback registered with PluginManager under a fresh packet id relays
 * the first status reported for that id back to JavaScript.
 */
package cn.com.galnevan.EnterpriseHall.plugin;

import android.content.Intent;
import android.text.TextUtils;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.ChattingAct;
import cn.com.galnevan.EnterpriseHall.db.UserDao;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.FriendDao;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.GroupDao;
import cn.com.galnevan.EnterpriseHall.xmpp.info.Friend;
import cn.com.galnevan.EnterpriseHall.xmpp.model.GroupInfo;

import java.io.File;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendChatPlugin extends CordovaPlugin {
	public final static String TAG = FriendChatPlugin.class.getSimpleName();

	private FriendDao friendDao;
	private GroupDao groupDao;
	private UserDao userDao;

	/**
	 * Shared singleton through which delivery status for broadcast send requests is routed back to
	 * the matching Cordova callback.
	 */
	private PluginManager messageSender;

	public FriendChatPlugin() {
		super();

		friendDao = new FriendDao(EHApplication.getInstance());
		groupDao = new GroupDao(EHApplication.getInstance());
		userDao = new UserDao(EHApplication.getInstance());

		messageSender = PluginManager.getInstance();
	}

	/**
	 * Returns true for every action, so unknown actions are silently ignored. A missing JSON key
	 * or argument makes getString or getBoolean throw, and that exception leaves execute.
	 */
	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
		if (action.equals("getFriendListCallBack")) {

			in.srain.cube.util.CLog.d(TAG, "getFriendListCallBack=========>>> ");

			// Friends are added first and groups after them, and both use the same three keys;
			// "IsGroup" is what tells them apart, since a group's id is also put under "FriendId".
			JSONArray jsonArray = new JSONArray();

			List<Friend> friends = friendDao.getFriends();
			for (Friend friend : friends) {
				String userId = friend.getUserId();
				String name = friend.getName();
				// A friend entry without a name of its own falls back to the name stored in the
				// user table for that id.
				if (TextUtils.isEmpty(name)) {
					name = userDao.getUser(userId).getName();
				}

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("FriendId", userId);
				jsonObject.put("FriendName", name);
				jsonObject.put("IsGroup", false);

				jsonArray.put(jsonObject);
			}

			List<GroupInfo> groups = groupDao.getGroups();
			for (GroupInfo group : groups) {
				String groupId = group.getId();
				String groupName = group.getName();

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("FriendId", groupId);
				jsonObject.put("FriendName", groupName);
				jsonObject.put("IsGroup", true);

				jsonArray.put(jsonObject);
			}

			callbackContext.success(jsonArray);

		} else if (action.equals("talkToSomeOneCallBack")) {
			String toUserId = args.getString(0);

			in.srain.cube.util.CLog.d(TAG, "talkToSomeOneCallBack=========>>>  toUserId = " + toUserId);

			// The callback is used here only for the empty-id error. Opening the chat screen sends
			// no result back to JavaScript.
			if (TextUtils.isEmpty(toUserId)) {

				callbackContext.error("参数ToUserId的值为空");
			} else {
				String name = userDao.getUser(toUserId).getName();
				// Phones push a full ChattingAct screen with a slide animation, and CLEAR_TOP
				// reuses an existing chat activity rather than stacking another one. Tablets
				// instead broadcast a request, so a component already on screen can show the chat.
				if (!EHApplication.getInstance().isTablet) {

					Intent intent = new Intent(cordova.getActivity(), ChattingAct.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("sessionId", toUserId);
					intent.putExtra("username", name);
					cordova.getActivity().startActivity(intent);
					cordova.getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				} else {
					Intent intent = new Intent("ACTION_USER_CHATTING");
					intent.putExtra("sessionId", toUserId);
					intent.putExtra("username", name);
					cordova.getActivity().sendBroadcast(intent);
				}
			}

		} else if (action.equals("sendMessageToSomeOneCallBack")) {
			JSONObject jsonObject = args.getJSONObject(0);

			in.srain.cube.util.CLog.d(TAG, "sendMessageToSomeOneCallBack=========>>>  data = " + jsonObject.toString());

			String toUserId = jsonObject.getString("ToUserId");
			String message = jsonObject.getString("Message");
			boolean isGroup = jsonObject.getBoolean("IsGroup");

			if (TextUtils.isEmpty(toUserId) || TextUtils.isEmpty(message)) {

				callbackContext.error("参数ToUserId或者Message的值为空");
			} else {
				// A fresh packet id ties this request to its later status reports and travels with
				// the broadcast as "MessageId".
				final String messageId = Packet.nextID();
				// The callback is registered before the broadcast is sent, so it is already in
				// place when the sending side reports a status for this id.
				messageSender.addCallback(messageId, new MessageCallback() {

					@Override
					public void onStatus(String id, int status) {
						// The callback compares ids because it is handed every id it is called
						// with, and it ignores any other message's status.
						if (messageId.equals(id)) {

							JSONObject obj = new JSONObject();

							try {
								obj.put("status", status);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							callbackContext.success(obj);

							// The callback removes itself after the first matching status, so only
							// one status per message ever reaches JavaScript.
							messageSender.removeCallback(id);
						}
					}
				});

				Intent intent = new Intent("ACTION_SEND_MESSAGE");
				// Setting the package keeps this send request inside the app, so only this app's
				// receivers get the message contents.
				intent.setPackage(cordova.getActivity().getPackageName());
				intent.putExtra("ToUserId", toUserId);
				intent.putExtra("Message", message);
				intent.putExtra("IsGroup", isGroup);
				intent.putExtra("MessageId", messageId);
				cordova.getActivity().sendBroadcast(intent);
			}

		} else if (action.equals("sendFileMessageToSomeOneCallBack")) {
			JSONObject jsonObject = args.getJSONObject(0);

			in.srain.cube.util.CLog.d(TAG, "sendFileMessageToSomeOneCallBack=========>>>  data = " + jsonObject.toString());

			String toUserId = jsonObject.getString("ToUserId");
			String filePath = jsonObject.getString("FilePath");
			boolean isGroup = jsonObject.getBoolean("IsGroup");

			if (TextUtils.isEmpty(toUserId) || TextUtils.isEmpty(filePath)) {

				callbackContext.error("参数ToUserId或者Message的值为空");
			} else {
				File file = new File(filePath);

				// The path is checked locally so a missing file fails at once through error() and
				// never reaches the sending component.
				if (!file.exists()) {

					callbackContext.error("要发送的本地路径文件不存在");
				} else {
					// The same register-then-broadcast sequence as for text messages, with
					// "FilePath" in place of "Message".
					final String messageId = Packet.nextID();
					messageSender.addCallback(messageId, new MessageCallback() {

						@Override
						public void onStatus(String id, int status) {
							if (messageId.equals(id)) {

								JSONObject obj = new JSONObject();

								try {
									obj.put("status", status);
								} catch (JSONException e) {
									e.printStackTrace();
								}

								callbackContext.success(obj);

								messageSender.removeCallback(id);
							}
						}
					});

					Intent intent = new Intent("ACTION_SEND_FILE_MESSAGE");
					intent.setPackage(cordova.getActivity().getPackageName());
					intent.putExtra("ToUserId", toUserId);
					intent.putExtra("FilePath", filePath);
					intent.putExtra("IsGroup", isGroup);
					intent.putExtra("MessageId", messageId);
					cordova.getActivity().sendBroadcast(intent);
				}
			}

		}

		return true;
	}
}
