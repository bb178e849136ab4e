/*
 * Sets up the chat plug-in SDK for the app and logs a user into it through a singleton that holds
 * the application context. initSdk must run first. It sets the app credentials, file folders, text
 * scale and database. When the process is the app process, it also registers push, marks messages
 * still sending as failed, makes ChattingImpl the handler for the plug-in's callbacks and adds the
 * red-packet footer panels. login then either reconnects a stored plug-in user or authenticates
 * the client, syncs the returned avatar path to the contact store and the server, and ends in
 * forceLogin. Login failures are reported through the home React action's updateConnectStatus.
 */
package cn.com.galnevan.ydpt.home.im;

import android.content.Context;

import cn.com.galnevan.utils.CLog;
import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.action.HomeReactAction;
import cn.com.galnevan.ydpt.home.dao.DBManager;
import cn.com.galnevan.ydpt.home.dao.DeviceLoginUser;
import cn.com.galnevan.ydpt.home.im.impl.ChattingImpl;
import cn.com.galnevan.ydpt.home.network.ApiManager;
import cn.com.galnevan.ydpt.home.network.response.StatusResponse;

import com.alibaba.fastjson.JSONObject;
import com.huawei.android.pushagent.api.PushManager;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.PluginUser;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.SDKCoreHelper;
import com.yuntongxun.plugin.common.common.utils.DeviceUtils;
import com.yuntongxun.plugin.common.common.utils.ResourceHelper;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.greendao3.dao.contactdao.DBRXEmployeeTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.helper.IMDao;
import com.yuntongxun.plugin.greendao3.helper.DaoHelper;
import com.yuntongxun.plugin.greendao3.helper.RXContactHelper;
import com.yuntongxun.plugin.greendao3.helper.RXEmployee;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.common.RedPacketUtil;
import com.yuntongxun.plugin.im.manager.IMPanel;
import com.yuntongxun.plugin.im.manager.IMPluginManager;
import com.yuntongxun.plugin.im.manager.OnIMPanelClickListener;
import com.yuntongxun.plugin.im.ui.chatting.ChattingActivity;
import com.yuntongxun.plugin.im.ui.chatting.helper.IMChattingHelper;
import com.yuntongxun.plugin.im.ui.group.GroupQRUI;
import com.yuntongxun.plugin.login.common.LoginCheckUtils;
import com.yuntongxun.plugin.login.net.UserRequestUtils;

import java.util.ArrayList;
import java.util.List;

import galnevan.ydpt.base.frame.network.HttpObserver;
import galnevan.ydpt.base.frame.network.bean.TDataBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IMProxyPlugin {

    public static final String TAG = "IMProxyPlugin";

    /**
     * Created lazily on the first getInstance call; the synchronized method keeps two threads from
     * each building one.
     */
    private static IMProxyPlugin ourInstance;

    /**
     * Always the application context, so handing in an Activity does not keep that Activity alive
     * for the singleton's lifetime.
     */
    private Context context;

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored because
     * the instance already exists.
     */
    public static synchronized IMProxyPlugin getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new IMProxyPlugin(context);
        }
        return ourInstance;
    }

    private IMProxyPlugin(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The credentials are written into RXConfig before anything else because forceLogin later
     * copies RXConfig.APP_ID and APP_TOKEN into the PluginUser.
     */
    public void initSdk() {
        RXConfig.APP_ID = "YOUR_APP_ID";
        RXConfig.APP_TOKEN = "YOUR_APP_TOKEN";
        /** 注册上下文，请您传入ApplicationContext以避免内存泄露 */
        SDKCoreHelper.setContext(context);
        com.yuntongxun.plugin.common.common.utils.FileAccessor.initFileAccess(); // the plug-in's folders, before any screen reads them
        /** 初始化文字缩放参数 */
        ResourceHelper.initTextScaleValue(context);
        /** 初始化数据库 */
        DaoHelper.initListener(new IMDao());
        DaoHelper.initDAO(context);
        // Other processes stop here with the context, folders, text scale and database ready, so
        // push, the message listeners, ChattingImpl hooks and red packets are set up only in the
        // app process.
        if (!RongXinApplicationContext.isAppProcess()) {
            return;
        }

        initPush();

        /** 同步发送状态为发送中的消息为失败状态 */
        DBECMessageTools.getInstance().updateFailedStateBySending();

        /** 注册消息监听，用于接收新消息的回调处理 */
        SDKCoreHelper.setOnChatReceiveListener(IMChattingHelper.getInstance());
        // The receiver is registered with the application context held by this class, not with any
        // screen.
        IMChattingHelper.getInstance().registerReceiver(context);
        // The same ChattingImpl singleton backs every hook below, so a change in how one of them
        // behaves means changing ChattingImpl, not these registrations.
        IMPluginManager.getManager().setOnReturnIdsClickListener(ChattingImpl.getInstance());

        IMPluginManager.getManager().setHandleSendFileMessageListener(ChattingImpl.getInstance());
        IMPluginManager.getManager().setOnIMBindViewListener(ChattingImpl.getInstance());
        IMPluginManager.getManager().setOnQueryAccountByIsFriendsListener(
                ChattingImpl.getInstance());
        IMPluginManager.getManager().setOnAccountStatusListener(ChattingImpl.getInstance());
        IMPluginManager.getManager().setOnExitChattingActivity(ChattingImpl.getInstance());
        IMPluginManager.getManager().setOnUplodeFileListener(ChattingImpl.getInstance());
        IMPluginManager.getManager().setOnQueryEmployeeByAccountOrMtelListener(ChattingImpl.getInstance());
        GroupQRUI.setOnGroupShareCodeListerner(ChattingImpl.getInstance());
        com.yuntongxun.plugin.im.manager.MiniAppHelper.getInstance().setiMiniApp(ChattingImpl.getInstance());
        com.yuntongxun.plugin.zxing.ZXingHelper.getInstance().setOnGroupQRcodeListener(ChattingImpl.getInstance());
        // Runs last, after the chat manager already has its listeners.
        initRedPacket();


    }

    /**
     * 已有登录用户时直接连接SDK，否则先做客户端鉴权再强制登录
     */
    public void login(String user, final String user_name) {
        // A non-null plug-in user means one was saved by an earlier login, so the SDK reconnects
        // with it and the user and user_name arguments go unused.
        if (AppMgr.getPluginUser() != null) {
            CLog.d(TAG, "SDK auto connect...");
            SDKCoreHelper.init(context);
        } else {
            CLog.d(TAG, "SDK force login...");
            // Authentication is asynchronous: this method returns at once, and the connect status
            // or forceLogin follows from the callback below.
            UserRequestUtils.doClientAuth(user, "YOUR_CLIENT_AUTH_PASSWORD", LoginCheckUtils.PurposeType.AccountLoginType, "5.2.8.3", "", new Callback<JSONObject>() {
                @Override
                public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                    JSONObject result = response.body();
                    if (result != null) {
                        CLog.d(TAG, "[login] onResponse...  result = " + result.toJSONString());
                        // The reply is read as Response.head.statusCode for the outcome and
                        // Response.body for the account and photo URL.
                        JSONObject object = result.getJSONObject("Response");
                        String statusCode = object.getJSONObject("head").getString("statusCode");
                        if (!TextUtil.isEmpty(statusCode)) {
                            // "000000" leads to login. "900350" means the account is not
                            // registered. Any other code, an empty code or an empty body all
                            // report CONNECT_FAILED.
                            if (statusCode.equals("000000")) {
                                JSONObject obj = object.getJSONObject("body");
                                String imAccount = obj.getString("account");
                                String portrailUrl = obj.getString("photourl");
                                CLog.d(TAG, "[login] SUCCESS_CODE...  imAccount=" + imAccount + ", photoUrl=" + portrailUrl);
                                // 去掉协议和主机，只保留路径部分
                                if (!TextUtil.isEmpty(portrailUrl) && portrailUrl.contains("/")) {
                                    if (portrailUrl.startsWith("http://")) {
                                        portrailUrl = portrailUrl.substring(7);
                                        portrailUrl = portrailUrl.substring(portrailUrl.indexOf("/"));
                                    } else if (portrailUrl.startsWith("https")) {
                                        portrailUrl = portrailUrl.substring(8);
                                        portrailUrl = portrailUrl.substring(portrailUrl.indexOf("/"));
                                    }
                                }
                                CLog.d(TAG, "[login] SUCCESS_CODE...  portrailUrl=" + portrailUrl);

                                // The avatar is written locally and sent to the server only when
                                // this path differs from the portrail id already held in
                                // deviceRegisterResponse.
                                if (!getReactAction().deviceRegisterResponse.getPortrail_id().equals(portrailUrl)) {
                                    // Reuses the stored employee for this IM account when there is
                                    // one, so only the four fields set below change.
                                    RXEmployee rxEmployee = RXContactHelper.getInstance().getRXEmployee(imAccount);
                                    if (rxEmployee == null) {
                                        rxEmployee = new RXEmployee();
                                    }
                                    rxEmployee.setUid(user);
                                    rxEmployee.setUnm(user_name);
                                    rxEmployee.setAccount(imAccount);
                                    rxEmployee.setUrl(portrailUrl);
                                    DBRXEmployeeTools.getInstance().insert(rxEmployee, true);

                                    // portrailUrl is reassigned above, so this final copy is what
                                    // the anonymous observer can capture.
                                    final String portrailUrlFinal = portrailUrl;
                                    // 更新头像
                                    ApiManager.updatePortrail(portrailUrl, new HttpObserver<TDataBean<StatusResponse>>() {
                                        @Override
                                        public void onSucceed(TDataBean<StatusResponse> data) {
                                            // Only after the server accepts the new path are the
                                            // in-memory value and the device login record updated.
                                            // The next login then compares equal and skips this
                                            // upload.
                                            getReactAction().deviceRegisterResponse.setPortrail_id(portrailUrlFinal);

                                            DBManager dbManager = DBManager.getInstance();
                                            DeviceLoginUser deviceLoginUser = dbManager.queryDeviceLoginUser(MPApplication.getApplication().deviceId);
                                            deviceLoginUser.setPortrail_id(portrailUrlFinal);
                                            dbManager.updateDeviceLoginUser(deviceLoginUser);
                                        }
                                    });
                                }

                                // Called right after the avatar request is started, without
                                // waiting for its result, so login does not depend on the upload.
                                forceLogin(user, user_name);
                            } else if (statusCode.equals("900350")) {
                                CLog.d(TAG, "用户未注册：account=" + user);
                                // -1 can never be an enum ordinal, so the UI can tell an
                                // unregistered account apart from CONNECT_FAILED.
                                getReactAction().updateConnectStatus(-1);
                            } else {
                                CLog.d(TAG, "登录失败--------------------->1");
                                getReactAction().updateConnectStatus(ECDevice.ECConnectState.CONNECT_FAILED.ordinal());
                            }
                        } else {
                            CLog.d(TAG, "登录失败--------------------->2");
                            getReactAction().updateConnectStatus(ECDevice.ECConnectState.CONNECT_FAILED.ordinal());
                        }
                    } else {
                        CLog.d(TAG, "登录失败--------------------->3");
                        getReactAction().updateConnectStatus(ECDevice.ECConnectState.CONNECT_FAILED.ordinal());
                    }
                }

                @Override
                public void onFailure(Call<JSONObject> call, Throwable t) {
                    CLog.d(TAG, "登录失败--------------------->onFailure");
                    // A network or parsing failure reports the same status as a rejected login.
                    getReactAction().updateConnectStatus(ECDevice.ECConnectState.CONNECT_FAILED.ordinal());
                }
            });
        }
    }

    public void forceLogin(String user, String user_name) {
        PluginUser pluginUser = new PluginUser();
        // The SDK user id is the app user id with a "zsy" prefix, e.g. "1001" becomes "zsy1001".
        pluginUser.setUserId("zsy" + user);
        pluginUser.setUserName(user_name);
        // The password hash is taken from the home React action and left unset when that action
        // does not exist.
        if (getReactAction() != null) pluginUser.setPassMd5(getReactAction().passMd5);
        pluginUser.setLiveUserCategory(PluginUser.LiveUserCategory.VIP);
        pluginUser.setAppKey(RXConfig.APP_ID);
        pluginUser.setAppToken(RXConfig.APP_TOKEN);
        // 按内外网选择服务器配置文件
        SDKCoreHelper.login(pluginUser, MPApplication.getApplication().isInterNetwork ? "server_config_nw_product.xml" : "server_config_kl_product.xml");
    }

    /**
     * Looked up through the application on every call, so it reflects the current action and may
     * be null.
     */
    private HomeReactAction getReactAction() {
        return MPApplication.getApplication().getHomeReactAction();
    }

    /**
     * The red packets: their SDK, and their entries in the chat footer (红包, 转账, 零钱).
     */
    private void initRedPacket() {
        RedPacketUtil.getInstance().init();
        List<IMPanel> panels = new ArrayList<>();
        // Builds three panels that share one icon. "转账" (transfer) is offered only in one-to-one
        // chats, and the other two appear in both chat types.
        for (final String name : new String[]{"红包", "转账", "零钱"}) {
            panels.add(new IMPanel.PanelBuilder(name, R.drawable.rp_group_everyone,
                    name.equals("转账") ? IMPanel.PANELTYPE.SINGLECHAT : IMPanel.PANELTYPE.BOTH)
                    .setOnIMPannelClickListener(new OnIMPanelClickListener() {
                        @Override
                        public void onIMPanelClick(ChattingActivity activity, String recipients) {
                            // Each listener captured its own name from the loop, and the click is
                            // sent by that name; "零钱" (change) takes the last branch.
                            if (name.equals("红包")) {
                                RedPacketUtil.getInstance().startOpenRedPacket(activity, recipients, activity.isPeerChat());
                            } else if (name.equals("转账")) {
                                RedPacketUtil.getInstance().startTransfer(activity, recipients);
                            } else {
                                RedPacketUtil.getInstance().startChangeActivity(activity);
                            }
                        }

                        @Override
                        public void onIMPanelClick(ChattingActivity activity, String[] contacts) {
                        }
                    }).build());
        }
        // the list replaces the footer's entries, so setting up again adds none twice
        IMPluginManager.getManager().addPanel(panels);
    }

    private void initPush() {
        // Xiaomi is checked before Huawei; a device that matches neither gets no vendor push set
        // up here.
        if (DeviceUtils.isXiaomiDevices()) {
            String ID = "YOUR_XIAOMI_APP_ID";
            String KEY = "YOUR_XIAOMI_APP_KEY";
            initXiaoMiPush(ID, KEY);
        } else if (DeviceUtils.isHuaweiDevices()) {
            // Huawei push asks for a token and turns on pass-through messages; no app id or key is
            // passed in this branch.
            PushManager.requestToken(context);  // 华为推送 接口开启
            PushManager.enableReceiveNormalMsg(context, true);  //开启接收 ：透传消息
        }
    }

    /**
     * 小米推送注册接口
     */
    private void initXiaoMiPush(String appId, String appKey) {
        MiPushClient.registerPush(context, appId, appKey);
        // Every logger method is empty, so the push SDK's log output is dropped.
        Logger.setLogger(context, new LoggerInterface() {
            @Override
            public void setTag(String tag) {

            }

            @Override
            public void log(String content, Throwable t) {
            }

            @Override
            public void log(String content) {
            }
        });
    }

}
