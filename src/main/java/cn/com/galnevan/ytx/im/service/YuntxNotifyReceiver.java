/*
 * Receives push callbacks from the SDK's ECNotifyReceiver base class and forwards them to the
 * nested NotifyService through explicit intents. Each intent carries SERVICE_OPT_CODE, which is 1
 * for a call and 2 for a message. Message intents also carry MESSAGE_SUB_TYPE (17 for a chat
 * message, 19 for a group notice, 20 for a message notify) and put the payload under
 * "sdk_im_message". NotifyService.dispatchOnReceiveMessage reads the same subtype and key back and
 * passes the payload to the matching IMChattingHelper callback, so the codes and key must match on
 * both sides. Undefined server messages are parsed as JSON and branched on their msgType.
 */
package cn.com.galnevan.ytx.im.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMultiDeviceState;
import com.yuntongxun.ecsdk.booter.ECNotifyReceiver;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.common.helper.AuthTagHelper;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.im.ui.chatting.helper.IMChattingHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云通信推送消息广播回调
 */
public class YuntxNotifyReceiver extends ECNotifyReceiver {

    /**
     * A started service only: onBind returns null, so clients that try to bind get no interface.
     */
    public static class NotifyService extends Service {
        public static final String TAG = "YuntxNotifyReceiver.NotifyService";

        public NotifyService() {
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * A missing MESSAGE_SUB_TYPE reads as the -1 default and returns quietly, and unknown
         * subtypes fall through to default. Each case reads the parcelable as the type its sender
         * stored for that code, for example an ECMessage for 17.
         */
        private void dispatchOnReceiveMessage(Intent intent) {
            if(intent == null) {
                LogUtil.e(TAG, "dispatch receive message fail.");
                return ;
            }
            int messageOption = intent.getIntExtra(MESSAGE_SUB_TYPE, -1);
            if(messageOption == -1) {
                return ;
            }
            switch (messageOption) {
                case 17:
                {
                    // Pairs with onReceivedMessage, which sends subtype 17 with an ECMessage under
                    // this key.
                    ECMessage message = intent.getParcelableExtra("sdk_im_message");
                    IMChattingHelper.getInstance().OnReceivedMessage(message);
                }
                break;
                case 19:
                {
                    // Pairs with onReceiveGroupNoticeMessage, which sends subtype 19.
                    ECGroupNoticeMessage message = intent.getParcelableExtra("sdk_im_message");
                    IMChattingHelper.getInstance().OnReceiveGroupNoticeMessage(message);
                }
                break;
                case 20:
                {
                    // Pairs with onReceiveMessageNotify, which sends subtype 20.
                    ECMessageNotify message = intent.getParcelableExtra("sdk_im_message");
                    IMChattingHelper.getInstance().onReceiveMessageNotify(message);
                }
                break;
                default:
                    break;
            }
        }


        private void receiveImp(Intent intent) {
        }

        @Override
        public void onStart(Intent intent, int startId) {
            super.onStart(intent, startId);
            // Service.onStartCommand's default implementation calls onStart. This guard keeps
            // receiveImp from running a second time for the same intent on ECLAIR and later, where
            // onStartCommand has already called it.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
                receiveImp(intent);
            }
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            LogUtil.v(TAG, String.format("onStartCommand flags :%d startId :%d intent %s", flags, startId, intent));
            receiveImp(intent);
            // The super call returns the platform's default restart mode and, through the onStart
            // above, runs the pre-ECLAIR path only on old platforms.
            return super.onStartCommand(intent, flags, startId);
        }

    }

    private static final String TAG = ".YuntxNotifyReceiver";
    private static final String KEY_CONFIG_TYPE = "conftype";
    /**
     * Extra keys shared by the receiver, which writes them, and NotifyService, which reads them.
     */
    public static final String MESSAGE_SUB_TYPE = "message_type";
    public static final String SERVICE_OPT_CODE = "service_opt_code";
    //语音通话
    public static final int EVENT_TYPE_CALL = 1;
    public static final int EVENT_TYPE_MESSAGE = 2;

    /**
     * Builds an explicit intent aimed at NotifyService, tagged with the operation code, for
     * example EVENT_TYPE_CALL or EVENT_TYPE_MESSAGE.
     */
    public Intent buildServiceAction(int operType) {
        Intent intent = new Intent(getContext(), NotifyService.class);
        intent.putExtra(SERVICE_OPT_CODE, operType);
        return intent;
    }

    /**
     * Stacks the subtype on a message-operation intent, so subtype 17 gives opcode 2 plus
     * message_type 17.
     */
    public Intent buildMessageServiceAction(int messageType) {
        Intent intent = buildServiceAction(EVENT_TYPE_MESSAGE);
        intent.putExtra(MESSAGE_SUB_TYPE, messageType);
        return intent;
    }

    /**
     * Returns false for every intent, so onCallArrived always goes on to start the service.
     */
    private boolean isMeetingCall(Intent intent) {
        return false;
    }

    @Override
    public void onReceivedMessage(Context context, com.yuntongxun.ecsdk.ECMessage ecMessage) {
        LogUtil.e(".YuntxNotifyReceiver" , "接收消息 onReceivedMessage");
        Intent intent = buildMessageServiceAction(17);
        intent.putExtra("sdk_im_message", ecMessage);
        // Starts the service from the context the SDK passed in, not from the receiver's own
        // context.
        context.startService(intent);
    }

    @Override
    public void onCallArrived(Context context, Intent intent) {
        LogUtil.e(".YuntxNotifyReceiver" , "接收到通话");
        if(isMeetingCall(intent)) {
            return ;
        }
        // 启动Service处理呼叫请求
        Intent call = buildServiceAction(EVENT_TYPE_CALL);
        // Copies every extra of the incoming call intent onto the service intent. An incoming
        // extra with the same key as SERVICE_OPT_CODE would replace the opcode.
        call.putExtras(intent);
        context.startService(call);
    }

    @Override
    public void onReceiveGroupNoticeMessage(Context context, com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage ecGroupNoticeMessage) {
        LogUtil.e(".YuntxNotifyReceiver" , "接收消息 onReceiveGroupNoticeMessage");
        Intent intent = buildMessageServiceAction(19);
        intent.putExtra("sdk_im_message", ecGroupNoticeMessage);
        context.startService(intent);
    }

    @Override
    public void onNotificationClicked(Context context, int notifyType, String sender) {
        LogUtil.d(".YuntxNotifyReceiver", "onNotificationClicked notifyType " + notifyType + " ,sender " + sender);
    }

    @Override
    public void onReceiveMessageNotify(Context context, com.yuntongxun.ecsdk.im.ECMessageNotify ecMessageNotify) {
        Intent intent = buildMessageServiceAction(20);
        intent.putExtra("sdk_im_message", ecMessageNotify);
        // Same pattern as the other message callbacks, with subtype 20 and no log line.
        context.startService(intent);
    }

    @Override
    public void onReceiveServerUndefineMessage(Context context, String msg) {
        super.onReceiveServerUndefineMessage(context, msg);
        LogUtil.e("sdk广播=onReceiveServerUndefineMessage===" + msg);
        // A null or empty msg is skipped. Malformed JSON, or a msgType that cannot be read as an
        // int, raises JSONException, which is printed and not rethrown.
        if (!TextUtils.isEmpty(msg)){
            try {
                JSONObject object = new JSONObject(msg);
                // A JSON object without msgType ends handling with no further work.
                if (!object.has("msgType")) {
                    return;
                }
                switch (object.getInt("msgType")){
                    case 30:
                        // For type 30, the AppMgr.isOuter check only decides between returning
                        // early and breaking out of the switch.
                        if (AppMgr.isOuter()){
                            return;
                        }
                        break;
                    case 31:    //公众号消息push推送
                        // Type 31 marks an official-account push and queries AuthTagHelper.
                        AuthTagHelper.getInstance().isSupportOfficialAccount();
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceiveMultiDeviceState(Context context, ECMultiDeviceState... ecMultiDeviceStates) {
        // Only delegates to the base class.
        super.onReceiveMultiDeviceState(context, ecMultiDeviceStates);
    }
}
