/*
 * Builds and sends the IM module's server requests through the IMRequestService Retrofit
 * interface. The REST calls share one pattern: format the current time with
 * DateUtil.sequenceFormat, sign with the upper-case MD5 of appId + appToken + time, get a Retrofit
 * from BaseRequestService for that host, app and time, and enqueue the call so the caller's
 * Callback receives the reply asynchronously. The net-disk calls instead return an Observable
 * built on the PBS service and leave subscribing to the caller. When a method's input checks fail
 * or no Retrofit is returned, the method ends without calling the callback.
 */
package com.yuntongxun.plugin.im.net;

import com.alibaba.fastjson.JSONObject;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.common.utils.CheckUtil;
import com.yuntongxun.plugin.common.common.utils.DateUtil;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.MD5Util;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.im.net.model.GetClientHistroyMsgRequest;
import com.yuntongxun.plugin.im.net.model.GetClientHistroyMsgResponse;
import com.yuntongxun.plugin.im.net.model.GetEncryptCodeResponse;
import com.yuntongxun.plugin.im.net.model.GetKeyByFileNodeIdRequest;
import com.yuntongxun.plugin.im.net.model.GetKeyByFileNodeIdResponse;
import com.yuntongxun.plugin.im.net.model.GetMessageReadStatusRequest;
import com.yuntongxun.plugin.im.net.model.GetMessageReadStatusResponse;
import com.yuntongxun.plugin.im.net.model.GetSweepCodeResponse;
import com.yuntongxun.plugin.im.net.model.ModifyGroupRequest;
import com.yuntongxun.plugin.im.net.model.MsgNoDisturb;
import com.yuntongxun.plugin.im.net.model.MsgRuleRequest;
import com.yuntongxun.plugin.okhttp.common.BaseRequestService;
import com.yuntongxun.plugin.okhttp.common.RequestAccount;
import com.yuntongxun.plugin.okhttp.pbsbase.Request;
import com.yuntongxun.plugin.okhttp.pbsbase.RequestBean;
import com.yuntongxun.plugin.okhttp.pbsbase.Response;

import org.json.JSONException;

import retrofit2.Callback;
import retrofit2.Retrofit;

import rx.Observable;

public class IMRequestUtils {

    /**
     * Log tag for the debug lines written before requests are sent.
     */
    private static final String TAG = LogUtil.getLogUtilsTag(IMRequestUtils.class);

    /**
     * 分页查询历史消息
     */
    public static void clientHistroyMsg(String restHost, String appId, String appToken, String talker, int order, String lastMsgId, Callback<GetClientHistroyMsgResponse> callback) {
        // A missing host, app id or token ends the call here, and the callback never hears of it.
        if (TextUtil.isEmpty(restHost) || TextUtil.isEmpty(appId) || TextUtil.isEmpty(appToken)) {
            return;
        }
        // This one string feeds both the signature and getRestRequestRestService, so both describe
        // the same moment.
        String time = DateUtil.getDateFormat(System.currentTimeMillis(), DateUtil.sequenceFormat);
        // For appId "A", token "T" and time "X", sig is the MD5 of "ATX" as upper-case hex.
        String sig = MD5Util.md5(appId + appToken + time).toUpperCase();
        String info = String.format("restHost %s ,appId %s ,time %s ,sig %s .", restHost, appId, time, sig);
        GetClientHistroyMsgRequest requestBean = new GetClientHistroyMsgRequest();
        requestBean.setAppId(appId);
        // Each page holds a fixed 15 messages. The caller's order and lastMsgId, which goes into
        // the request's time field, choose the direction and the starting point.
        requestBean.setPageSize(15);
        requestBean.setUserName(AppMgr.getUserId());
        requestBean.setTalker(talker);
        requestBean.setOrder(order);
        requestBean.setTime(lastMsgId);
        requestBean.setMsgDecompression(1);
        LogUtil.d(TAG, "[clientHistroyMsg] " + info + " body " + requestBean.toString());
        Retrofit retrofit = BaseRequestService.getRestRequestRestService(restHost, appId, time);
        // A null Retrofit drops the request, and the callback is never invoked.
        if (retrofit != null) {
            retrofit.create(IMRequestService.class).clientHistroyMsg(appId, sig, requestBean).enqueue(callback);
        }
    }

    /**
     * Wraps the current user id in RequestAccount, then RequestBean, then Request, and returns the
     * Observable unsubscribed.
     */
    public static Observable<Response<GetEncryptCodeResponse>> getEncryptCode() {
        return BaseRequestService.getRequestPBSService()
                .create(IMRequestService.class)
                .getEncryptCode(new Request<>(new RequestBean<>(new RequestAccount(AppMgr.getUserId()))));
    }

    /**
     * Uses the same envelope as getEncryptCode, but the inner bean pairs the current user id with
     * the given file node id.
     */
    public static Observable<Response<GetKeyByFileNodeIdResponse>> getKeyByFileNodeId(String fileNodeId) {
        return BaseRequestService.getRequestPBSService()
                .create(IMRequestService.class)
                .getKeyByFileNodeId(new Request<>(new RequestBean<>(new GetKeyByFileNodeIdRequest(AppMgr.getUserId(), fileNodeId))));
    }

    /**
     * The body holds only the current user id, so the query covers that user's do-not-disturb
     * settings.
     */
    public static void getMsgNoDisturb(String restHost, String appId, String appToken, Callback<JSONObject> callback) {
        String time = DateUtil.getDateFormat(System.currentTimeMillis(), DateUtil.sequenceFormat);
        String sig = MD5Util.md5(appId + appToken + time).toUpperCase();
        Retrofit retrofit = BaseRequestService.getRestRequestRestService(restHost, appId, time);
        if (retrofit != null) {
            retrofit.create(IMRequestService.class)
                    .getMsgNoDisturb(appId, sig, new MsgNoDisturb(AppMgr.getUserId()))
                    .enqueue(callback);
        }
    }

    public static void setMuteState(String restHost, String appId, String appToken, boolean isOn, Callback<JSONObject> callback) {
        String time = DateUtil.getDateFormat(System.currentTimeMillis(), DateUtil.sequenceFormat);
        String sig = MD5Util.md5(appId + appToken + time).toUpperCase();
        Retrofit retrofit = BaseRequestService.getRestRequestRestService(restHost, appId, time);
        MsgRuleRequest request = new MsgRuleRequest();
        request.setUserName(AppMgr.getUserId());
        // State and type both map isOn to "2" and off to "1". For example, setMuteState(..., true,
        // ...) sends state "2" and type "2".
        request.setState(!isOn ? "1" : "2");
        request.setType(!isOn ? "1" : "2");

        if (retrofit != null) {
            retrofit.create(IMRequestService.class)
                    .SetMsgRule(appId, sig, request)
                    .enqueue(callback);
        }
    }

    /**
     * The read request carries only the user name. State and type stay unset.
     */
    public static void getMuteState(String restHost, String appId, String appToken, Callback<JSONObject> callback) {
        String time = DateUtil.getDateFormat(System.currentTimeMillis(), DateUtil.sequenceFormat);
        String sig = MD5Util.md5(appId + appToken + time).toUpperCase();
        Retrofit retrofit = BaseRequestService.getRestRequestRestService(restHost, appId, time);
        MsgRuleRequest request = new MsgRuleRequest();
        request.setUserName(AppMgr.getUserId());
        if (retrofit != null) {
            retrofit.create(IMRequestService.class).GetMsgMute(appId, sig, request)
                    .enqueue(callback);
        }
    }

    public static void SetModifyGroupAndMemberRole(String restHost, String appId, String appToken, ECGroup group, Callback<JSONObject> callback) {
        String time = DateUtil.getDateFormat(System.currentTimeMillis(), DateUtil.sequenceFormat);
        String sig = MD5Util.md5(appId + appToken + time).toUpperCase();
        Retrofit retrofit = BaseRequestService.getRestRequestRestService(restHost, appId, time);
        ModifyGroupRequest request = new ModifyGroupRequest();
        // The group argument must be non-null, because its id is read here before any request is
        // built.
        request.setGroupId(group.getGroupId());
        // The account is built as appId#userId. For example, app "A" and user "u1" give "A#u1".
        request.setUseracc(appId + "#" + AppMgr.getUserId());
        if (retrofit != null) {
            retrofit.create(IMRequestService.class).SetModifyGroupAndMemberRole(appId, sig, request)
                    .enqueue(callback);
        }
    }

    public static void SweepCode(String url, String restHost, String appId, String appToken, Callback<JSONObject> callback) {
        // Unlike the others, this method also returns silently on an empty url, without invoking
        // the callback.
        if (TextUtil.isEmpty(restHost) || TextUtil.isEmpty(appId) || TextUtil.isEmpty(appToken) || TextUtil.isEmpty(url)) {
            return;
        }
        String time = DateUtil.getDateFormat(System.currentTimeMillis(), DateUtil.sequenceFormat);
        String sig = MD5Util.md5(appId + appToken + time).toUpperCase();
        GetSweepCodeResponse sweepCodeResponse = new GetSweepCodeResponse();
        try {
            // The url argument is parsed as JSON object text and must have "groupid" and "owner"
            // keys readable by getString. Otherwise a JSONException reaches onFailure with a null
            // Call, so callbacks must tolerate a null Call.
            org.json.JSONObject object = new org.json.JSONObject(url);
            // The confirm flag and the "fromQRCode" declaration are fixed. The only member added
            // is the current user, who is the one scanning the code.
            sweepCodeResponse.setConfirm("1");
            sweepCodeResponse.setDeclared("fromQRCode");
            sweepCodeResponse.setGroupId(object.getString("groupid"));
            sweepCodeResponse.setUserName(object.getString("owner"));
            sweepCodeResponse.setMembers(new String[]{AppMgr.getUserId()});
        } catch (JSONException e) {
            e.printStackTrace();
            // An invalid payload is not sent; the failure goes to the callback instead.
            callback.onFailure(null, e);
            return;
        }
        String info = String.format("restHost %s ,appId %s ,time %s ,sig %s .", restHost, appId, time, sig);
        LogUtil.d(TAG, "[clientHistroyMsg] " + info + " body " + sweepCodeResponse.toString());
        Retrofit retrofit = BaseRequestService.getRestRequestRestService(restHost, appId, time);
        if (retrofit != null) {
            retrofit.create(IMRequestService.class).SweepCode(appId, sig, sweepCodeResponse).enqueue(callback);
        }
    }

    public static void queryMessageReadStatus(ECMessage message, String restHost, String appId, String appToken, int type, int pageNo, Callback<GetMessageReadStatusRequest> callback) {
        if (TextUtil.isEmpty(restHost) || TextUtil.isEmpty(appId) || TextUtil.isEmpty(appToken) || message == null) {
            return;
        }
        String time = DateUtil.getDateFormat(System.currentTimeMillis(), DateUtil.sequenceFormat);
        String sig = MD5Util.md5(appId + appToken + time).toUpperCase();

        GetMessageReadStatusResponse response = new GetMessageReadStatusResponse();
        // Only one identifier is sent. When CheckUtil.checkLetter accepts the msgId, the msgId is
        // used; otherwise the message's version is sent as a string.
        if (CheckUtil.checkLetter(message.getMsgId())) {
            response.setMsgId(message.getMsgId());
        } else {
            response.setVersion(String.valueOf(message.getVersion()));
        }
        response.setIsReturnList("1");
        // Pages are fixed at 50 entries. The caller supplies the page number and the type.
        response.setPageSize(50);
        response.setType(type);
        response.setPageNo(pageNo);
        response.setUserName(AppMgr.getUserId());

        String info = String.format("restHost %s ,appId %s ,time %s ,sig %s .", restHost, appId, time, sig);
        LogUtil.d(TAG, "[queryMessageReadStatus] " + info + " body " + response.toString());
        Retrofit retrofit = BaseRequestService.getRestRequestRestService(restHost, appId, time);
        if (retrofit != null) {
            retrofit.create(IMRequestService.class).QueryMessageReadStatus(appId, sig, response).enqueue(callback);
        }
    }
}
