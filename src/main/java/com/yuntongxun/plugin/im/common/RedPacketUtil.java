/*
 * Connects chat messaging with a red packet (money gift) and transfer SDK. It configures the SDK
 * once, then opens its send, open, transfer-detail, transfer and change screens, filling
 * RedPacketInfo and TokenData from the local employee record. Results coming back from those
 * screens become chat messages that carry a JSON user-data string. Incoming messages are sorted by
 * marker keys in that string: is_money_msg, is_open_money_msg and money_is_transfer_message. The
 * single shared instance holds two pieces of state: the group member list that feeds the SDK's
 * member picker, and the token callback that sign refresh answers. After init registers the
 * refresh listener, that listener is the only caller of requestSign.
 */
package com.yuntongxun.plugin.im.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECCmdMessageBody;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.utils.DateUtil;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.common.ui.AbsRongXinActivity;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupMember;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXGroupMemberTools;
import com.yuntongxun.plugin.greendao3.helper.RXEmployee;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.common.base.RongXinPortraitureUtils;
import com.yuntongxun.plugin.im.manager.IMPluginManager;
import com.yuntongxun.plugin.im.ui.chatting.helper.IMChattingHelper;
import com.yuntongxun.plugin.okhttp.network.DataRequester;
import com.ralnebex.redpacketsdk.RPOpenScanListener;
import com.ralnebex.redpacketsdk.RPRefreshSignListener;
import com.ralnebex.redpacketsdk.RPScanIDCallback;
import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RPUserBean;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketui.callback.GroupMemberCallback;
import com.ralnebex.redpacketui.callback.NotifyGroupMemberCallback;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;
import com.ralnebex.redpacketui.ui.activity.RPRedPacketActivity;
import com.ralnebex.redpacketui.ui.activity.RPTransferActivity;
import com.ralnebex.redpacketui.ui.activity.RPTransferDetailActivity;
import com.ralnebex.redpacketui.utils.RPGroupMemberUtil;
import com.ralnebex.redpacketui.utils.RPOpenPacketUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every caller that goes through getInstance shares the instance fields, including memberList,
 * mTokenData and the pending sign callback.
 */
public class RedPacketUtil {

    /**
     * Passed to startActivityForResult: startOpenRedPacket uses 51 and startTransfer uses 52, so
     * the calling activity's result handler can tell the two flows apart.
     */
    public static final int REQUEST_CODE_SEND_MONEY = 51;
    public static final int REQUEST_CODE_SEND_TRANSFER = 52;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static              RedPacketUtil      mRedPacketUtil;

    private String TAG = "RedPacketUtil";

    /**
     * Set to true the first time startChangeActivity runs; nothing in this class resets it.
     */
    private boolean hasSign;

    /**
     * Created on the first successful sign response and reused after that. Each later response
     * overwrites its four fields, so every callback receives the same TokenData object.
     */
    private TokenData mTokenData;

    /**
     * Read by setScanResultIDNumber and setScanResultCardNumber; each of those methods does
     * nothing while its callback is null.
     */
    private RPScanIDCallback rpScanIDCallback;
    private RPValueCallback<String> rpBankScanCallback;

    /**
     * Set by requestSign and read only when the network answer arrives, so the answer always goes
     * to the latest caller's callback.
     */
    private RPValueCallback<TokenData> mRPValueCallback;
    /**
     * Filled from the local database by setGroupMember. The SDK picker listener reads it lazily,
     * and getGruopMember uses it to look up avatars. This class never clears it, so entries from
     * an earlier group stay unless getGroupMembers replaces them.
     */
    private        List<RXGroupMember> memberList = new ArrayList<>();

    /**
     * Double-checked creation: the lock is taken only while no instance exists, and the null test
     * is repeated inside the lock so that two racing threads still create a single instance.
     */
    public static RedPacketUtil getInstance(){
        if (mRedPacketUtil == null) {
            synchronized (RedPacketUtil.class) {
                if (mRedPacketUtil == null) {
                    mRedPacketUtil = new RedPacketUtil();
                }
            }
        }
        return mRedPacketUtil;
    }
    /**
     * Used only in log lines. startChangeActivity increments it after logging; startOpenRedPacket
     * only logs the current value.
     */
    private static int tokenCount = 1;
    /**
     * Sets up the red packet SDK: sign refresh through requestSign for the current user, an https
     * base URL from RXConfig.RED_PACKET_IP (the setting rx.redpacket.url replaces it), and empty
     * scan handlers.
     */
    public void init() {

        LogUtil.e(TAG, "init");
        //请传入正确的context
        RedPacket.getInstance().initContext(RongXinApplicationContext.getContext(), "AUTH_METHOD_SIGN");
        RedPacket.getInstance().setDebugMode(true);

        /**
         * 刷新签名时向服务器请求签名
         */
        RedPacket.getInstance().setRefreshSignListener(
                new RPRefreshSignListener() {
                    @Override
                    public void onRefreshSign(RPValueCallback<TokenData> callback) {
                        LogUtil.e(TAG, "onRefreshSign");
                        // The user id is read each time the SDK asks for a refresh, not captured
                        // at init, so a later account switch is picked up by the next refresh.
                        RedPacketUtil.getInstance().requestSign(RongXinApplicationContext.getContext(), AppMgr.getUserId(), callback);
                    }
                }
        );

        RedPacket.getInstance().initBaseUrl(System.getProperty("rx.redpacket.url", "https://" + RXConfig.RED_PACKET_IP));
        LogUtil.e(TAG, "initbaseUrl() == " + RedPacket.getInstance().getBaseUrl());

        /**
         * 银行卡和身份证识别不做处理
         */
        RedPacket.getInstance().setRPOpenScanListener(
                new RPOpenScanListener() {
                    @Override
                    public void onOpenBankScan(RPValueCallback<String> rpBankScanCallback) {
                    }

                    @Override
                    public void onOpenIDScan(RPScanIDCallback rpScanIDCallback) {
                    }
                }
        );

    }

    /**
     * 银行卡识别完成
     */
    public void setScanResultCardNumber(String numbers) {
        // Passes a recognized bank card number to whichever bank scan callback is pending.
        if (rpBankScanCallback != null) {
            rpBankScanCallback.onSuccess(numbers);
        }
    }

    /**
     * 身份证识别完成
     */
    public void setScanResultIDNumber(String accountName, String cardId) {
        // Passes the recognized name and ID number to the pending ID scan callback.
        if (rpScanIDCallback != null) {
            rpScanIDCallback.onSuccess(accountName, cardId);
        }
    }


    /**
     * 给群成员赋值
     */
    public void setGroupMember(final String sessionId) {
        // Loads the group's stored members into memberList. When nothing is stored, getGruopMember
        // queries the server; its asynchronous answer later registers a listener that replaces the
        // one set below.
        DBRXGroupMemberTools.getInstance().getGroupMembers(sessionId, memberList, null, "");
        if (memberList.size() <= 0) {
            getGruopMember(sessionId);
        }
        // 设置群成员列表
        RPGroupMemberUtil.getInstance().setGroupMemberListener(new NotifyGroupMemberCallback() {
            @Override
            public void getGroupMember(String groupId, GroupMemberCallback groupMemberCallback) {
                // Built when the SDK asks, not when the listener is registered, so the picker sees
                // memberList as it is at that moment.
                List<RPUserBean> list = new ArrayList<>();
                for (int i = 0; i < memberList.size(); i++) {
                    RXGroupMember member = memberList.get(i);
                    // Null entries and members without an account id are skipped, as is the
                    // current user, because a user never picks themselves.
                    if (member == null) {
                        continue;
                    }
                    if (TextUtil.isEmpty(member.getVoipAccount())) {
                        continue;
                    }
                    /**过滤本人*/
                    if (AppMgr.getUserId().equals(member.getVoipAccount())) continue;

                    RPUserBean rpUserBean = new RPUserBean();
                    // 群成员头像
                    rpUserBean.userAvatar = TextUtil.isEmpty(member.getAvaterUrl()) ? "none" : member.getAvaterUrl();
                    // 群成员昵称
                    rpUserBean.userNickname = TextUtil.isEmpty(member.getDisplayName()) ? member.getVoipAccount() : member.getDisplayName();
                    // 群成员ID
                    rpUserBean.userId = member.getVoipAccount();

                    list.add(rpUserBean);
                }

                groupMemberCallback.setGroupMember(list);

            }

            @Override
            public void showGroupAvatar(android.widget.ImageView imageView) {
                // The group avatar is drawn from the session id, so the group itself does not have
                // to be loaded here.
                RongXinPortraitureUtils.initRongxinPortraiture(imageView.getContext(), imageView, sessionId);
            }
        });
    }

    /**
     * 建聊天的图片消息对象
     */
    public ECMessage CreateImageMessage(String sFileName) {
        // Returns null for a path that does not exist or for an empty file; callers must handle a
        // null message.
        File oFile = new File(sFileName);
        if (!oFile.exists() || oFile.length() <= 0) {
            return null;
        }
        // The body keeps the local path for upload. It sets only the file name and extension taken
        // from that path, and marks the image as not high resolution.
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.IMAGE);
        ECImageMessageBody msgBody = new ECImageMessageBody();
        msgBody.setFileName(DemoUtils.getFilename(sFileName));
        msgBody.setFileExt(DemoUtils.getExtensionName(sFileName));
        msgBody.setLocalUrl(sFileName);
        msgBody.setIsHPicture(false);
        msg.setBody(msgBody);

        UserData userData = UserData.getInstance();
        userData.clear();

        JSONObject imgMsgJson = new JSONObject();

        try {
            BitmapFactory.Options opts = DemoUtils.getBitmapOptions(sFileName);

            String digest = "outWidth://" + opts.outWidth + ",outHeight://" + opts.outHeight + ",THUMBNAIL://";

            imgMsgJson.put("sMsgType", "11");
            imgMsgJson.put("imginfo", digest);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // User data is set even if building the JSON failed, so the message still carries whatever
        // keys were added before the exception.
        msg.setUserData(imgMsgJson.toString());
        return msg;
    }

    /**
     * Opens the SDK's send-packet screen. It stops with a toast when the current user's employee
     * record is not loaded yet. In a group chat it also stops, with only a log line, when the
     * group is not in the local database.
     */
    public void startOpenRedPacket(Activity activity, final String sessionId, boolean isGroup) {
        RedPacketInfo redPacketInfo = new RedPacketInfo();
        // 发红包人头像
        String avatarUrl = "none";
        // 发红包人昵称
        String nickName;

        RXEmployee employee = IMPluginManager.getManager().queryEmployeeByAccount(AppMgr.getUserId());
        if (employee == null) {
            ToastUtil.showMessage("数据未加载完毕");
            return;
        }
        if (null != employee) {
            avatarUrl = employee.getUrl();
        }
        String unm = employee.getUnm();
        // The sender nickname falls back to the user's mobile number when the employee has no
        // name.
        nickName = TextUtils.isEmpty(unm) ? AppMgr.getMobile() : unm;
        redPacketInfo.fromAvatarUrl = avatarUrl;
        redPacketInfo.fromNickName = nickName;

        // In a one-to-one chat the session id is the recipient's account, so it goes straight into
        // toUserId.
        if (!isGroup) {
            // 单聊
            redPacketInfo.toUserId = sessionId;
            // 聊天类型：单聊 = 1，群聊 = 2
            redPacketInfo.chatType = 1;
        } else {
            // 群聊
            ECGroup group = DBECGroupTools.getInstance().getECGroup(sessionId);
            if (group == null) {
                LogUtil.e(TAG, "startOpenRedPacket()  ecGroup is null");
                return;
            }
            // 群id
            redPacketInfo.toGroupId = group.getGroupId();
            // 聊天类型：单聊 = 1，群聊 = 2
            redPacketInfo.chatType = 2;
            // 群成员数量
            redPacketInfo.groupMemberCount = group.getCount();
            // Group sends also prime the member picker through setGroupMember, so targeted packets
            // have members to choose from.
            initSettings(sessionId, isGroup);
        }

        Intent intent = new Intent(activity, RPRedPacketActivity.class);
        intent.putExtra("red_packet_info", redPacketInfo);

        TokenData tokenData = new TokenData();
        // Only appUserId is set here, from the employee's mobile number; partner, timestamp and
        // sign are left unset.
        tokenData.appUserId = employee.getMtel();
        LogUtil.e(TAG, "startOpenRedPacket  第"+tokenCount+"次 tookenData "+tokenData);
        intent.putExtra("token_data", tokenData);
        // The result comes back to the activity with REQUEST_CODE_SEND_MONEY.
        activity.startActivityForResult(intent, REQUEST_CODE_SEND_MONEY);

    }


    /**
     * 初始化一些配置选项
     */
    private void initSettings(String sessionId, boolean isGroup) {
        // Only group chats need a member list, so a one-to-one call does nothing.
        if (isGroup) {
            RedPacketUtil.getInstance().setGroupMember(sessionId);
        }

    }

    /**
     * 拆开红包
     */
    public void openRedPacket(AbsRongXinActivity mContext, RXMessage msg) {
        // Opens a received or sent red packet through the SDK. A null message gets a toast and an
        // early return.
        if (msg == null) {
            ToastUtil.showMessage("数据未加载完毕");
            return;
        }
        final String sessionId = msg.getSessionId();
        // Group sessions are recognized by an id that starts with "g" in either case: "G1024"
        // counts as a group (chatType 2), and any other id counts as a one-to-one chat (chatType
        // 1).
        boolean isGroup = sessionId.toLowerCase().startsWith("g");
        RedPacketInfo redPacketInfo = new RedPacketInfo();

        // The message must carry money user data. For any other message isRedPacketMessage returns
        // null, and the optString call on the next line would then throw.
        JSONObject js_sender_info = RedPacketUtil.getInstance().isRedPacketMessage(msg);
        String red_id = js_sender_info.optString("ID");
        String money_type_special = js_sender_info.optString("money_type_special");
        final String special_money_receiver_id = js_sender_info.optString("special_money_receiver_id");
        RXEmployee employee = IMPluginManager.getManager().queryEmployeeByAccount(AppMgr.getUserId());
        // Looked up by special_money_receiver_id. When found, its name becomes the money_sender
        // text of the acknowledgement; otherwise the SDK's leftMessage is used.
        final RXEmployee senderEmployee = IMPluginManager.getManager().queryEmployeeByAccount(special_money_receiver_id);

        if (null != employee) {
            redPacketInfo.toAvatarUrl = employee.getUrl();
        }
        String userName = AppMgr.getUserName();
        // The receiver nickname falls back to the account id when no user name is set.
        redPacketInfo.toNickName = TextUtils.isEmpty(userName) ? AppMgr.getUserId() : userName;
        if (msg.getDirection() == ECMessage.Direction.RECEIVE) {
            redPacketInfo.moneyMsgDirect = "RECEIVE";
        } else {
            redPacketInfo.moneyMsgDirect = "SEND";
        }
        redPacketInfo.chatType = isGroup ? 2 : 1;
        redPacketInfo.redPacketId = red_id;

        // For the "member" (targeted) packet type, the chosen member's name and avatar come from
        // the employee record. If no record exists, the raw id and an empty avatar are used, and
        // the current user is set as the recipient.
        if (!TextUtils.isEmpty(money_type_special)) {
            if (money_type_special.equals("member")) {
                RXEmployee employee_spcial = IMPluginManager.getManager().queryEmployeeByAccount(special_money_receiver_id);
                redPacketInfo.specialNickname = employee_spcial != null ? employee_spcial.getUnm() : special_money_receiver_id;
                redPacketInfo.specialAvatarUrl = employee_spcial != null ? employee_spcial.getUrl() : "";
                redPacketInfo.toUserId = AppMgr.getUserId();
            }
        }
        TokenData tokenData = new TokenData();
        // The token user is the employee's mobile number, or the plugin user's phone when there is
        // no employee record.
        tokenData.appUserId = employee!=null?employee.getMtel():AppMgr.getPluginUser().getUserPhone();
        // The SDK drives the loading dialog of the given activity through showLoading and
        // hideLoading, reports errors as toasts, and calls onSuccess after a successful open.
        RPOpenPacketUtil.getInstance().openRedPacket(redPacketInfo, tokenData, mContext, new RPOpenPacketUtil.RPOpenPacketCallBack() {
            @Override
            public void onSuccess(String moneyId, String leftMessage, String conversationMessage) {
                // moneyId is passed through as the sender id of the acknowledgement that is sent
                // back into the same session.
                sendRedPacketAckMessage(mContext,moneyId,sessionId,senderEmployee!=null?senderEmployee.getUnm():leftMessage);
            }

            @Override
            public void showLoading() {
                mContext.initDialog(R.string.ytx_loading);
                mContext.showPostingDialog();
            }

            @Override
            public void hideLoading() {
                mContext.dismissDialog();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Builds a CMD message whose user data carries is_open_money_msg=true, which is what
     * getRedPacketAckMessageUserData and isMyAckMessage later look for. It then sends the message
     * and broadcasts it.
     */
    public void sendRedPacketAckMessage(Context context, String moneyId, String sessionId, String leftMessage) {
        JSONObject js_msg = new JSONObject();
        try {
            js_msg.put("is_open_money_msg", true);
            js_msg.put("money_sender", leftMessage);
            js_msg.put("money_sender_id", moneyId);
            js_msg.put("money_receiver", AppMgr.getUserName());
            js_msg.put("money_receiver_id", AppMgr.getUserId());
            // When moneyId equals the current user id, the plain "took money" text is used;
            // otherwise the other text is formatted with leftMessage as the person's name.
            String string = moneyId.equals(AppMgr.getUserId()) ?
                    context.getResources().getString(R.string.money_msg_take_money) :
                    String.format(context.getResources().getString(R.string.money_msg_take_someone_money), leftMessage);
            // The flags mean: no offline push, sync to the user's other devices, not saved to the
            // offline table, and hint off.
            ECMessage msg = prepareCmdMessage(sessionId, string, js_msg.toString(), false, true, false, false);
            IMChattingHelper.getInstance().sendECMessage(msg);
            // The sent message object is broadcast as the "msg" extra.
            Intent intent = new Intent("android.net.conn.MSG_CHANGEE");
            intent.putExtra("msg", msg);
            RongXinApplicationContext.sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the SDK's transfer-detail screen for a transfer message. Every failure, including a
     * non-transfer message or a missing amount or time key, is caught and printed, and no screen
     * opens.
     */
    public void openTransfer(final Context context, RXMessage msg) {
        try {
            if (msg == null) {
                ToastUtil.showMessage("数据未加载完毕");
                return;
            }
            JSONObject js_sender_info = RedPacketUtil.getInstance().isTransferMsg(msg);
            // getString throws when a key is absent. That is unlike the optString calls used for
            // red packets, so both keys are required here.
            String money = js_sender_info.getString("money_transfer_amount");
            String date = js_sender_info.getString("money_transfer_time");

            // The avatar is always "none" here; the nickname is the current user's name, or the
            // user id when the name is empty.
            String avatarUrl = "none";
            String nickName;
            String userName = AppMgr.getUserName();
            nickName = TextUtils.isEmpty(userName) ? AppMgr.getUserId() : userName;
            String moneyMsgDirect;
            if (msg.getDirection() == ECMessage.Direction.RECEIVE) {
                moneyMsgDirect = "RECEIVE";
            } else {
                moneyMsgDirect = "SEND";
            }

            RedPacketInfo redPacketInfo = new RedPacketInfo();
            redPacketInfo.moneyMsgDirect = moneyMsgDirect;
            redPacketInfo.redPacketAmount = money;
            redPacketInfo.fromNickName = nickName;
            redPacketInfo.fromAvatarUrl = avatarUrl;
            redPacketInfo.transferTime = date;
            TokenData tokenData = new TokenData();
            // This token uses the current user's mobile number, not an employee record.
            tokenData.appUserId = AppMgr.getMobile();

            Intent intent = new Intent(context, RPTransferDetailActivity.class);
            intent.putExtra("red_packet_info", redPacketInfo);
            intent.putExtra("token_data", tokenData);

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the SDK's transfer screen to the given account and stops with a toast when that
     * account's employee record is not loaded. Both the from and to fields are filled from that
     * one record.
     */
    public void startTransfer(Activity context, String voipAccount) {
        RXEmployee employee = IMPluginManager.getManager().queryEmployeeByAccount(voipAccount);
        if (employee == null) {
            ToastUtil.showMessage("数据未加载完毕");
            return;
        }
        RedPacketInfo redPacketInfo = new RedPacketInfo();
        // 收款人头像
        String avatarUrl = "none";
        // 收款人昵称
        String nickName;

        String unm = employee.getUnm();
        // The nickname falls back to the account's mobile number when the name is empty.
        nickName = TextUtils.isEmpty(unm) ? employee.getMtel() : unm;
        redPacketInfo.fromAvatarUrl = avatarUrl;
        redPacketInfo.fromNickName = nickName;
        redPacketInfo.toUserId = voipAccount;

        if (employee != null) {
            redPacketInfo.toNickName = employee.getUnm();
            redPacketInfo.toAvatarUrl = employee.getUrl();
        } else {
            redPacketInfo.toNickName = voipAccount;
        }

        TokenData tokenData = new TokenData();
        // appUserId here comes from the mobile number of the looked-up account.
        tokenData.appUserId = employee.getMtel();

        Intent intent = new Intent(context, RPTransferActivity.class);
        intent.putExtra("red_packet_info", redPacketInfo);
        intent.putExtra("token_data", tokenData);
        // The result comes back to the activity with REQUEST_CODE_SEND_TRANSFER.
        context.startActivityForResult(intent, REQUEST_CODE_SEND_TRANSFER);
    }

    /**
     * Opens the SDK's change (balance) screen for the current user and stops with a toast when the
     * user's employee record is missing.
     */
    public void startChangeActivity(Activity context) {
        RXEmployee employee = IMPluginManager.getManager().queryEmployeeByAccount(AppMgr.getUserId());
        if (employee == null) {
            ToastUtil.showMessage("数据未加载完毕");
            return;
        }
        String nickName = employee.getUnm();
        String avatarUrl = employee.getUrl();
        Intent intent = new Intent(context, RPChangeActivity.class);

        RedPacketInfo redPacketInfo = new RedPacketInfo();
        redPacketInfo.fromNickName = nickName;
        redPacketInfo.fromAvatarUrl = avatarUrl;

        intent.putExtra("red_packet_info", redPacketInfo);

        TokenData tokenData = new TokenData();
        tokenData.appUserId = employee.getMtel();
        intent.putExtra("token_data", tokenData);
        LogUtil.e(TAG, "startChangeActivity 第" + tokenCount + "次 tookenData " + tokenData);
        tokenCount++;
        if (!hasSign) {
            hasSign = true;
        }
        context.startActivity(intent);
    }

    /**
     * Returns the whole parsed user-data object only when is_money_msg is true. Empty data, a
     * missing marker, false, a non-boolean value or malformed JSON all give null. The message
     * itself must not be null.
     */
    public JSONObject isRedPacketMessage(RXMessage msg) {
        String strContent = msg.getUserData();
        if (TextUtils.isEmpty(strContent)) {
            return null;
        }
        // A cheap substring check skips JSON parsing for ordinary messages; the parse below still
        // decides the result.
        if (strContent.indexOf("is_money_msg") == -1) {
            return null;
        }
        JSONObject js_msg;
        JSONObject js_sender_info = null;
        try {
            js_msg = new JSONObject(strContent);
            if (js_msg.has("is_money_msg")) {
                // getBoolean accepts true or the strings "true"/"false"; any other value throws
                // JSONException, which is caught and gives null.
                if (js_msg.getBoolean("is_money_msg")) {
                    js_sender_info = js_msg;
                }
            }
        } catch (JSONException e) {
            Log.e("JSONException", e.toString());
        }
        return js_sender_info;

    }

    /**
     * Only CMD and TXT messages are examined. The object is returned when is_open_money_msg is
     * true, and null in every other case.
     */
    public JSONObject getRedPacketAckMessageUserData(RXMessage mMessage) {
        JSONObject isOpenMsgJs = null;
        if (mMessage.getType() == ECMessage.Type.CMD || mMessage.getType() == ECMessage.Type.TXT) {
            String userData = mMessage.getUserData();
            if (isRedPacketAckMessage(userData)) {
                try {
                    JSONObject messageObj = new JSONObject(userData);
                    if (messageObj.has("is_open_money_msg")) {
                        // optBoolean yields false for a missing or unreadable value instead of
                        // throwing.
                        if (messageObj.optBoolean("is_open_money_msg")) {
                            isOpenMsgJs = messageObj;
                        }
                    }
                } catch (JSONException e) {
                    Log.e("JSONException", e.toString());
                }
            }
        }
        return isOpenMsgJs;
    }

    public boolean isRedPacketAckMessage(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        // Substring test only, so any text that contains the key counts, even if it is not valid
        // JSON.
        return content.indexOf("is_open_money_msg") != -1;
    }

    /**
     * Transfer counterpart of isRedPacketMessage. It accepts a null message and returns the object
     * only when money_is_transfer_message is true.
     */
    public JSONObject isTransferMsg(RXMessage msg) {
        if(msg==null){
            LogUtil.e(TAG," isTransferMsg msg is null");
            return null;
        }
        String content = msg.getUserData();
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (content.indexOf("money_is_transfer_message") == -1) {
            return null;
        }
        JSONObject js_msg;
        JSONObject js_sender_info = null;
        try {
            js_msg = new JSONObject(content);
            if (js_msg.has("money_is_transfer_message")) {
                if (js_msg.getBoolean("money_is_transfer_message")) {
                    js_sender_info = js_msg;
                }
            }
        } catch (JSONException e) {
            Log.e("JSONException", e.toString());
        }
        return js_sender_info;

    }

    /**
     * Returns true for any message that is not an acknowledgement. For an acknowledgement it is
     * true only when sessionId matches money_receiver_id or money_sender_id. Example: receiver
     * "a", sender "b" and session "c" give false.
     */
    public boolean isMyAckMessage(RXMessage msg, String sessionId) {
        JSONObject ackMessageUserDataJson = getRedPacketAckMessageUserData(msg);
        if (ackMessageUserDataJson != null) {
            String money_receiver_id = ackMessageUserDataJson.optString("money_receiver_id");
            String money_sender_id = ackMessageUserDataJson.optString("money_sender_id");
            if (sessionId.equals(money_receiver_id) || sessionId.equals(money_sender_id)) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * The SDK callback is kept in a field rather than captured, so a second call before the first
     * answer arrives replaces it, and the earlier response is then delivered to the newer
     * callback. If the "rpserver.cer" asset cannot be opened, the IOException is logged and no
     * request is sent. OnFail shows a toast and passes the error to the SDK callback.
     * The stream is closed in finally on every path.
     */
    public void requestSign(final Context context, final String userId, RPValueCallback<TokenData> callback) {
        this.mRPValueCallback = callback;
        InputStream inputStream = null;
        try {
            String url = "https://rpv2.ralnebex.com/api/sign?duid=" + userId;
            inputStream = context.getAssets().open("rpserver.cer");
            HashMap<String, Object> postBody = new HashMap<>();
            postBody.put("account", userId);
            LogUtil.e(TAG, "requestSign userId ==" + userId);
            // Wraps the account in the common envelope:
            // {"Request":{"head":{useragent,reqtime},"body":{"account":userId}}}.
            JSONObject requestBody = buildRequestJSONBody(postBody);
            LogUtil.e(TAG, requestBody.toString() + "request setMonthCalendar");

            // Posts the envelope to the app server's sign endpoint under RXConfig.BASE_URL; the
            // answer arrives on the listener below.
            DataRequester.withDefaultHttps(context)
                    .setUrl(RXConfig.BASE_URL + "redPacket/getRedPacketSign")
                    .setBody(requestBody)
                    .setOnRequestLitener(new DataRequester.OnRequestListener() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            LogUtil.e(TAG, data.toString());

                            if (data != null && data.length() > 0) {
                                // Server fields map onto the token as follows: partner to
                                // authPartner, user_id to appUserId, timestamp to timestamp, sign
                                // to authSign. A missing field becomes an empty string, because
                                // optString returns that.
                                String partner = data.optString("partner");
                                String success = data.optString("user_id");
                                String timestamp = data.optString("timestamp");
                                String sign = data.optString("sign");
                                LogUtil.e(TAG, "requestSign partner == " + success);
                                LogUtil.e(TAG, "requestSign success == " + success);
                                LogUtil.e(TAG, "requestSign timestamp == " + success);
                                LogUtil.e(TAG, "requestSign sign == " + success);

                                if (mTokenData == null) {
                                    mTokenData = new TokenData();
                                }
                                //构造TokenData
                                mTokenData.authPartner = partner;
                                mTokenData.appUserId = success;
                                mTokenData.timestamp = timestamp;
                                mTokenData.authSign = sign;
                                //SDK返回Token（mTokenData）
                                mRPValueCallback.onSuccess(mTokenData);


                            } else {
                                // An empty response object counts as a failure and is reported
                                // with an empty error code.
                                mRPValueCallback.onError("", "sign data is  null");
                            }

                        }

                        @Override
                        public void OnFail(String code, String message) {
                            ToastUtil.showMessage("错误信息： "+code+message);
                            mRPValueCallback.onError(code, message);
                        }
                    }).requestJson();
        } catch (IOException e) {
            LogUtil.e(TAG, "IOException" + e.getMessage());
            e.printStackTrace();

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Builds the standard request envelope. The head holds "Android;<release>;<model>" and the
     * current time in DateUtil's default format. The body holds a copy of every map entry, and a
     * null map gives an empty body. Returns null if any put throws JSONException, for example on a
     * non-finite Double.
     */
    public static JSONObject buildRequestJSONBody(Map<String, Object> data) {
        try {
            JSONObject head = new JSONObject();
            String userAgent = "Android" + ";" + android.os.Build.VERSION.RELEASE + ";" + android.os.Build.MODEL;
            head.put("useragent", userAgent);
            String reqtime = DateUtil.getDefaultFormat();
            head.put("reqtime", reqtime);

            JSONObject body = new JSONObject();
            if (data != null) {
                for (Map.Entry<String, Object> d : data.entrySet()) {
                    body.put(d.getKey(), d.getValue());
                }
            }

            JSONObject requestInfo = new JSONObject();
            requestInfo.put("head", head);
            requestInfo.put("body", body);

            JSONObject requestEntity = new JSONObject();
            requestEntity.put("Request", requestInfo);
            return requestEntity;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns the SDK's send-packet result into a TXT chat message. The text is "[label]greeting",
     * and the user data carries the keys that isRedPacketMessage and openRedPacket read back. A
     * null intent does nothing.
     */
    public static void handleSendRedPacketMessage(Context context, Intent data, String sessionId) {
        if (data == null)
            return;
        try {
            String greeting = data.getStringExtra("money_greeting");
            String redId = data.getStringExtra("ID");
            // The SDK's money_receiver_id and red_packet_type extras are stored as
            // special_money_receiver_id and money_type_special, the names openRedPacket reads.
            String money_special_id = data.getStringExtra("money_receiver_id");
            String money_type = data.getStringExtra("red_packet_type");

            String str_content = "[" + context.getResources().getString(R.string.ytx_hengxinluckymoney) + "]" + greeting;

            JSONObject object = new JSONObject();
            object.put("is_money_msg", true);
            object.put("money_sponsor_name", context.getResources().getString(R.string.ytx_hengxinluckymoney));
            object.put("money_greeting", greeting);
            object.put("ID", redId);
            object.put("money_type_special",money_type);
            object.put("special_money_receiver_id",money_special_id);
            ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
            msg.setTo(sessionId);
            msg.setUserData(object.toString());
            msg.setBody(new ECTextMessageBody(str_content.toString()));
            // The id returned by sendECMessage is written back onto the message.
            msg.setId(IMChattingHelper.getInstance().sendECMessage(msg));
            // A broadcast follows each send, with no extras attached.
            RongXinApplicationContext.sendBroadcast("com.egfbank.imhengxin_update_redpacket");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the transfer result into a TXT message. Its amount and time keys are the ones
     * openTransfer reads back with getString.
     */
    public static void handleSendTransferMessage(Context context, Intent data, String sessionId) {
        if (data == null)
            return;
        try {
            String money = data.getStringExtra("money_transfer_amount");
            String date = data.getStringExtra("money_transfer_time");

            String str_content = "[" + context.getResources().getString(R.string.attach_transfer) + "]";

            JSONObject object = new JSONObject();
            object.put("money_is_transfer_message", true);
            object.put("money_transfer_amount", money);
            object.put("money_transfer_time", date);
            ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
            msg.setTo(sessionId);
            msg.setUserData(object.toString());
            msg.setBody(new ECTextMessageBody(str_content.toString()));
            msg.setId(IMChattingHelper.getInstance().sendECMessage(msg));
            RongXinApplicationContext.sendBroadcast("com.egfbank.imhengxin_update_redpacket");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取群成员列表
     */
    public void getGruopMember(final String mGroupId) {
        // Asks the server for the group's members when the local store had none. It returns
        // quietly when the SDK's group manager is not available.
        final ECGroupManager manager = ECDevice.getECGroupManager();
        if (manager == null) {
            return;
        }
        /**
         * Im添加红包联系人
         */
        manager.queryGroupMembers(mGroupId, new ECGroupManager.OnQueryGroupMembersListener() {
            @Override
            public void onQueryGroupMembersComplete(ECError error, final List members) {
                // Only a 200 error code with a non-null list installs the listener; any other
                // result is just logged and leaves the current listener in place.
                if (error.errorCode == 200 && members != null) {
                    // 设置群成员列表
                    RPGroupMemberUtil.getInstance().setGroupMemberListener(new NotifyGroupMemberCallback() {
                        @Override
                        public void getGroupMember(String groupId, GroupMemberCallback groupMemberCallback) {
                            List<RPUserBean> list = new ArrayList<>();
                            for (int i = 0; i < members.size(); i++) {
                                RPUserBean rpUserBean = new RPUserBean();
                                // The raw list is cast to ECGroupMember, so every element must be
                                // of that type.
                                ECGroupMember member = (ECGroupMember) members.get(i);

                                // 群成员ID
                                rpUserBean.userId = member.getVoipAccount();
                                // The current user is left out of the picker.
                                if (rpUserBean.userId.equals(AppMgr.getUserId())) continue;
                                // 群成员头像
                                for (RXGroupMember localMember : memberList) {
                                    if (localMember != null && rpUserBean.userId.equals(localMember.getVoipAccount())) {
                                        rpUserBean.userAvatar = localMember.getRemark();
                                        break;
                                    }
                                }
                                // 群成员昵称
                                rpUserBean.userNickname = TextUtils.isEmpty(member.getDisplayName()) ? member.getVoipAccount() : member.getDisplayName();

                                list.add(rpUserBean);
                            }
                            // Hands the built list to the SDK's callback.
                            initGroupMember(groupMemberCallback, groupId, list);
                        }

                        @Override
                        public void showGroupAvatar(ImageView ivRedPacketGroup) {
                            // Server-loaded groups show a fixed drawable instead of a per-group
                            // portrait.
                            ivRedPacketGroup.setImageResource(R.drawable.rp_group_everyone);
                        }
                    });
                } else {
                    Log.e("ECSDK_Demo", "sync group detail fail , errorCode=" + error.errorCode);
                }
            }
        });

    }


    /**
     * @param callback 获取群成员列表后回调接口
     */
    private void initGroupMember(GroupMemberCallback callback, String sessionId, List<RPUserBean> userBeans) {
        // Forwards the list unchanged; the session id is not used.
        callback.setGroupMember(userBeans);
    }

    /**
     * Builds an outgoing CMD message from the current user, time-stamped now. It uses sessionId as
     * both recipient and session, and the four flags go straight onto the body. The message is
     * only built here; sending it is left to the caller.
     */
    public ECMessage prepareCmdMessage(String sessionId, CharSequence text, String userData, boolean isOfflineMsg,
                                       boolean isSyncMsg, boolean isSaveMessage, boolean isHint) {
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.CMD);
        msg.setFrom(AppMgr.getUserId());
        msg.setMsgTime(System.currentTimeMillis());

        msg.setTo(sessionId);
        msg.setSessionId(sessionId);
        msg.setDirection(ECMessage.Direction.SEND);
        msg.setUserData(userData);
        //设置Cmd消息内容
        ECCmdMessageBody msgBody = new ECCmdMessageBody(text.toString());
        //是否用于离线推送
        msgBody.setIsOfflinePush(isOfflineMsg);
        //是否用于多点同步
        msgBody.setIsSyncMsg(isSyncMsg);
        //是否保存到离线表
        msgBody.setIsSave(isSaveMessage);
        //设置是否相对于本账号的其它设备不予提示
        msgBody.setIsHint(isHint);
        msg.setBody(msgBody);
        return msg;
    }

}
