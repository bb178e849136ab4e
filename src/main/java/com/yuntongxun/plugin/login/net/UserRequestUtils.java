/*
 * Static helpers that turn plain arguments into request models, wrap each model in a RequestBean
 * inside a Request, and hand it to the matching UserRequestService endpoint with enqueue. The
 * caller's Retrofit Callback receives the result asynchronously, and no helper returns anything.
 * Each network helper gets a fresh service from BaseRequestService at call time; getAppInfo alone
 * passes an ExternalInterceptor, and it sends its body unwrapped with a query signature. Several
 * helpers take the user id from AppMgr instead of a parameter. initURLConfig makes no network
 * call: it turns host:port lists into an XML address document for ECDevice.initServer.
 */
package com.yuntongxun.plugin.login.net;

import com.alibaba.fastjson.JSONObject;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.utils.DateUtil;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.MD5Util;
import com.yuntongxun.plugin.greendao3.dao.logindao.bean.RXClientInfo;
import com.yuntongxun.plugin.login.common.LoginCheckUtils;
import com.yuntongxun.plugin.login.net.model.CheckRegFace;
import com.yuntongxun.plugin.login.net.model.CheckSMSCode;
import com.yuntongxun.plugin.login.net.model.ClientAuth;
import com.yuntongxun.plugin.login.net.model.FeedBack;
import com.yuntongxun.plugin.login.net.model.GetAppInfoRequest;
import com.yuntongxun.plugin.login.net.model.GetEnvironmentConfig;
import com.yuntongxun.plugin.login.net.model.GetImgCode;
import com.yuntongxun.plugin.login.net.model.GetVOIPUserInfo;
import com.yuntongxun.plugin.login.net.model.GetVersion;
import com.yuntongxun.plugin.login.net.model.ImgCodeBase;
import com.yuntongxun.plugin.login.net.model.RegFace;
import com.yuntongxun.plugin.login.net.model.SetUserInfo;
import com.yuntongxun.plugin.login.net.model.UpdatePwd;
import com.yuntongxun.plugin.login.net.model.VerifyCode;
import com.yuntongxun.plugin.okhttp.common.BaseRequestService;
import com.yuntongxun.plugin.okhttp.interceptor.ExternalInterceptor;
import com.yuntongxun.plugin.okhttp.pbsbase.Request;
import com.yuntongxun.plugin.okhttp.pbsbase.RequestBean;
import com.yuntongxun.plugin.okhttp.pbsbase.Response;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Callback;

/**
 * 用户接口
 */
public class UserRequestUtils {

    /**
     * Log tag for this class, used by initURLConfig and getAppInfo.
     */
    private static final String TAG = LogUtil.getLogUtilsTag(UserRequestUtils.class);

    /**
     * Asks for an image captcha for appId; the callback gets Response<ImgCodeBase> on a reply, or
     * onFailure on transport errors.
     */
    public static void getImgCode(String appId, Callback<Response<ImgCodeBase>> callback) {
        // A new service is created from the interface on every call, using the client that
        // BaseRequestService supplies.
        UserRequestService requestService = BaseRequestService.getRequestPBSService().create(UserRequestService.class);
        Request<GetImgCode> request = new Request(new RequestBean<GetImgCode>(new GetImgCode(appId)));
        requestService.getImgCode(request).enqueue(callback);
    }

    /**
     * Fetches the remote environment configuration for appId, following the same envelope pattern
     * as getImgCode.
     */
    public static void getEnvironmentConfig(String appId, Callback<Response<com.yuntongxun.plugin.login.net.model.GetEnvironmentConfigResp>> callback) {
        UserRequestService requestService = BaseRequestService.getRequestPBSService().create(UserRequestService.class);
        Request<GetEnvironmentConfig> request = new Request(new RequestBean<GetEnvironmentConfig>(new GetEnvironmentConfig(appId)));
        requestService.getEnvironmentConfig(request).enqueue(callback);
    }

    /**
     * auth
     * @param appId
     * @param appSecret
     * @param regist
     * @param time
     * @param sysId
     * @param pushToken
     * @param personalSign
     * @param callback
     */
    public static void doClientAuth(String appId, String appSecret, LoginCheckUtils.PurposeType regist, String time, String sysId, String pushToken, String personalSign, Callback callback) {
        // The Callback is raw, so the caller receives whatever the Call<JSONObject> endpoint
        // produces, an un-enveloped JSON object.
        UserRequestService requestService = BaseRequestService.getRequestPBSService().create(UserRequestService.class);
        // The three trailing constants are sent as given unless RXConfig.LOGIN_FACE is on; then
        // ClientAuth puts the app's own in their place. personalSign goes before pushToken in
        // ClientAuth's argument order, the reverse of this method's parameter order.
        // A null regist throws before any request is made.
        ClientAuth clientAuth = new ClientAuth(appId, appSecret, regist.value(), time, sysId, personalSign, pushToken, "0.8.1", "7e6c05fa0b0669e6cc10e7443795724acddc6e9e", "0");
        Request request = new Request<ClientAuth>(new RequestBean<ClientAuth>(clientAuth));
        requestService.doClientAuth(request).enqueue(callback);
    }

    /**
     * auth
     * @param appId
     * @param appSecret
     * @param regist
     * @param time
     * @param sysId
     * @param callback
     */
    public static void doClientAuth(String appId, String appSecret, LoginCheckUtils.PurposeType regist, String time, String sysId, Callback callback) {
        UserRequestService requestService = BaseRequestService.getRequestPBSService().create(UserRequestService.class);
        // Shorter overload: no pushToken or personalSign, and only the final constant is passed to
        // ClientAuth; a null regist here also throws NullPointerException before anything is sent.
        ClientAuth clientAuth = new ClientAuth(appId, appSecret, regist.value(), time, sysId, "0");
        Request request = new Request<ClientAuth>(new RequestBean<ClientAuth>(clientAuth));
        requestService.doClientAuth(request).enqueue(callback);
    }

    /**
     * 获取验证码
     * @param phone
     * @param nationCode
     * @param appId
     * @param pushToken
     * @param type
     * @param personalSign
     * @param callback
     */
    public static void getVerifyCode(String phone, String nationCode, String appId, String pushToken, String type, String personalSign,
                                      Callback<Response<com.yuntongxun.plugin.login.net.model.GetVerifyCodeResp>> callback) {
        UserRequestService requestService = BaseRequestService.getRequestPBSService().create(UserRequestService.class);
        // Arguments go into VerifyCode in the order they arrive; nothing is checked here, so an
        // empty phone or nation code is sent as given.
        VerifyCode verifyCode = new VerifyCode(phone, nationCode, appId, pushToken, type, personalSign);
        Request request = new Request<VerifyCode>(new RequestBean<VerifyCode>(verifyCode));
        requestService.getVerifyCode(request).enqueue(callback);
    }

    /**
     * 验证验证码是否正确
     * @param phone
     * @param authCode
     * @param nationCode
     * @param callback
     */
    public static void checkSMSCode(String phone, String authCode, String nationCode, Callback<Response<Object>> callback) {
        UserRequestService requestService = BaseRequestService.getRequestPBSService().create(UserRequestService.class);
        // The reply payload is untyped, so success has to be read from the envelope alone.
        CheckSMSCode checkSMSCode = new CheckSMSCode(phone, authCode, nationCode);
        Request request = new Request<CheckSMSCode>(new RequestBean<CheckSMSCode>(checkSMSCode));
        requestService.checkSMSCode(request).enqueue(callback);
    }

    /**
     * 检查版本更新
     * @param appId
     * @param os
     * @param versionCode
     * @param callback
     */
    public static void checkUpdate(String appId, String os, String versionCode, Callback<Response<com.yuntongxun.plugin.login.net.model.VersionInfo>> callback) {
        UserRequestService requestService = BaseRequestService.getRequestPBSService().create(UserRequestService.class);
        // Whether an update exists is for the caller to read from the returned VersionInfo; this
        // method only forwards appId, os and versionCode.
        GetVersion getVersion = new GetVersion(appId, os, versionCode);
        Request request = new Request<GetVersion>(new RequestBean<GetVersion>(getVersion));
        requestService.getVersion(request).enqueue(callback);
    }

    /**
     * Uploads an avatar for the current user, whose id comes from AppMgr rather than from a
     * parameter.
     */
    public static void setUserInfo(byte[] photo, String type, Callback callback) {
        UserRequestService requestService = BaseRequestService.getRequestPBSService().create(UserRequestService.class);
        String appId = com.yuntongxun.plugin.common.AppMgr.getUserId();
        // Example: photo null with type "jpg" sends no image and type "jpg"; any non-null photo,
        // even an empty array, is Base64-encoded and labelled "png" whatever type says.
        String base64Photo = photo == null ? null : com.yuntongxun.plugin.common.common.utils.Base64.encode(photo);
        // 有头像数据时固定为png,否则沿用传入的类型
        String fortype = photo == null ? type : "png";
        SetUserInfo setUserInfo = new SetUserInfo(appId, base64Photo, fortype);
        RequestBean requestBean = new RequestBean<SetUserInfo>(setUserInfo);
        Request request = new Request<SetUserInfo>(requestBean);
        requestService.setUserInfo(request).enqueue(callback);
    }

    /**
     * Pushes the phone number and nickname from a stored RXClientInfo plus an avatar string; the
     * two trailing SetUserInfo arguments go as null.
     */
    public static void setUserInfo(RXClientInfo info, String avatar, Callback callback) {

        // A null info returns at once without enqueueing, so the callback is never invoked and a
        // caller waiting on it gets no reply.
        if(info == null) {
            return;
        }
        UserRequestService requestService = BaseRequestService.getRequestPBSService().create(UserRequestService.class);
        SetUserInfo setUserInfo = new SetUserInfo(com.yuntongxun.plugin.common.AppMgr.getUserId(), info.getPhonenum(), info.getNickname(), avatar, null, null);
        RequestBean requestBean = new RequestBean<SetUserInfo>(setUserInfo);
        Request request = new Request<SetUserInfo>(requestBean);
        requestService.setUserInfo(request).enqueue(callback);
    }

    /**
     * 意见反馈
     * @param msg
     * @param callback
     */
    public static void feedBack(String msg, Callback callback) {
        UserRequestService requestService = BaseRequestService.getRequestPBSService().create(UserRequestService.class);
        // The feedback text is tied to the current AppMgr user id; an empty msg is sent as is.
        FeedBack feedBack = new FeedBack(com.yuntongxun.plugin.common.AppMgr.getUserId(), msg);
        Request request = new Request<FeedBack>(new RequestBean<FeedBack>(feedBack));
        requestService.feedBack(request).enqueue(callback);
    }

    /**
     * 更新密码
     * @param oldPwd
     * @param newPwd
     * @param phone
     * @param nationCode
     * @param smsCode
     * @param personalSign
     * @param callback
     */
    public static void updatePwd(String oldPwd, String newPwd, String phone, String nationCode, String smsCode,
                                 String personalSign, Callback<Response<com.yuntongxun.plugin.login.net.model.UpdatePwdInfo>> callback) {
        UserRequestService requestService = BaseRequestService.getRequestPBSService().create(UserRequestService.class);
        // Old and new passwords, phone, nation code and SMS code are forwarded unchanged; this
        // method does no hashing or validation.
        UpdatePwd updatePwd = new UpdatePwd(oldPwd, newPwd, phone, nationCode, smsCode, personalSign);
        Request request = new Request<UpdatePwd>(new RequestBean<UpdatePwd>(updatePwd));
        requestService.updatePwd(request).enqueue(callback);
    }

    /**
     * 拼接服务器地址配置并初始化SDK服务器
     * @param connectorlist
     * @param lvsserverlist
     * @param fileserverlist
     */
    public static void initURLConfig(List<String> connectorlist, List<String> lvsserverlist, List<String> fileserverlist) {
        // Any exception while building the XML or handing it over is caught and logged, so an
        // entry that fails to split keeps initServer from being called and the caller receives no
        // error.
        try {
            // All three lists are required and a null one returns silently; empty lists are
            // accepted and produce empty sections.
            if(connectorlist == null || lvsserverlist == null || fileserverlist == null) {
                return;
            }
            // Builds a ServerAddr document, version 1, with Connector, LVS and FileServer
            // sections, each entry becoming a server element holding host and port.
            StringBuilder stringURL = new StringBuilder();
            stringURL.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            stringURL.append("<ServerAddr version=\"1\">");
            stringURL.append("<Connector>");
            for(String url : connectorlist) {
                stringURL.append("<server>");
                stringURL.append("<host>");
                // Each entry is split on ':'; for "abc:8085" the host is abc and the port 8085. An
                // entry without ':' makes index 1 throw and lands in the catch, and text after a
                // second ':' is dropped.
                stringURL.append(url.split(":")[0]);
                stringURL.append("</host>");
                stringURL.append("<port>");
                stringURL.append(url.split(":")[1]);
                stringURL.append("</port>");
                stringURL.append("</server>");
            }
            stringURL.append("</Connector>");
            stringURL.append("<LVS>");
            for(String url : lvsserverlist) {
                stringURL.append("<server>");
                stringURL.append("<host>");
                // Same host:port split as the Connector loop, with the same failure on an entry
                // lacking ':'.
                stringURL.append(url.split(":")[0]);
                stringURL.append("</host>");
                stringURL.append("<port>");
                stringURL.append(url.split(":")[1]);
                stringURL.append("</port>");
                stringURL.append("</server>");
            }
            stringURL.append("</LVS>");
            stringURL.append("<FileServer>");
            for(String url : fileserverlist) {
                stringURL.append("<server>");
                stringURL.append("<host>");
                // Same host:port split again, for the file servers.
                stringURL.append(url.split(":")[0]);
                stringURL.append("</host>");
                stringURL.append("<port>");
                stringURL.append(url.split(":")[1]);
                stringURL.append("</port>");
                stringURL.append("</server>");
            }
            stringURL.append("</FileServer>");
            stringURL.append("</ServerAddr>");
            // The whole XML is logged at error level before it is used.
            LogUtil.e(TAG, stringURL.toString());
            // The finished document goes to ECDevice.initServer together with the application
            // context.
            ECDevice.initServer(RongXinApplicationContext.getContext(), stringURL.toString());
        } catch (Exception e) {
            LogUtil.e("Exception "+e.getMessage());
            e.printStackTrace();
        }
    }

    public static void loadUserInfo(String phone, Callback callback) {
        // The single phone number is wrapped in a one-element list, the shape GetVOIPUserInfo
        // takes.
        List<String> requestList = new ArrayList<>();
        requestList.add(phone);
        UserRequestService requestService = BaseRequestService.getRequestPBSService().create(UserRequestService.class);
        // The leading 2 and the current user id are passed to GetVOIPUserInfo as they stand.
        GetVOIPUserInfo getVOIPUserInfo = new GetVOIPUserInfo(2, com.yuntongxun.plugin.common.AppMgr.getUserId(), requestList);
        requestService.getUserInfo(new Request<GetVOIPUserInfo>(new RequestBean<>(getVOIPUserInfo))).enqueue(callback);
    }

    /**
     * 校验人脸注册
     */
    public static void checkRegFace(String exrInfo, Callback<Response<JSONObject>> callback) {
        UserRequestService requestService = BaseRequestService.getRequestPBSService().create(UserRequestService.class);
        // exrInfo is sent untouched; the reply payload stays a JSONObject for the caller to read.
        Request request = new Request<CheckRegFace>(new RequestBean<CheckRegFace>(new CheckRegFace(exrInfo)));
        requestService.checkRegFace(request).enqueue(callback);
    }

    /**
     * 注册人脸自动登录
     */
    public static void regFace(String exrInfo, String faceImg, Callback<Response<JSONObject>> callback) {
        UserRequestService requestService = BaseRequestService.getRequestPBSService().create(UserRequestService.class);
        // faceImg is sent as given; no encoding happens here, unlike the Base64 step setUserInfo
        // applies to avatars.
        Request request = new Request<RegFace>(new RequestBean<>(new RegFace(exrInfo, faceImg)));
        requestService.regFace(request).enqueue(callback);
    }

    /**
     * Requests app info with a signed query parameter instead of the Request envelope the other
     * helpers use.
     */
    public static void getAppInfo(String pfId, String appKey, String appId, Callback callback) {
        // One timestamp string serves both the interceptor and the signature, so both carry the
        // same time.
        String date = DateUtil.getDataFormat(System.currentTimeMillis());

        // The sysid and time are set on the interceptor before the service is built with it, so
        // they are in place when this request goes out.
        ExternalInterceptor interceptor = ExternalInterceptor.getInstance();
        interceptor.setSysid(pfId);
        interceptor.setTime(date);

        // Unlike every other helper here, this service is built with the interceptor passed in.
        UserRequestService requestService = BaseRequestService.getRequestPBSService(interceptor).create(UserRequestService.class);
        // The signature input is plain concatenation with no separators: pfId "p", appKey "k" and
        // date D give md5 of "pk" followed by D.
        String mdMd5 = pfId + appKey + date;
        String sign = MD5Util.md5(mdMd5);
        // The computed signature is written to the debug log.
        LogUtil.d(TAG, "getAppInfo sig md5 " + sign);
        // The sign goes as the sig query parameter and GetAppInfoRequest as the bare body; the raw
        // Callback receives GetAppInfoResponse.
        requestService.getAppInfo(sign, new GetAppInfoRequest(pfId, appId)).enqueue(callback);
    }
}
