/*
 * Declares the Retrofit endpoints that the IM module posts to. IM calls put the application id in
 * the path and a sig in the query string, send a typed body, and return a Call for the caller to
 * enqueue. Net-disk calls take a Request envelope and return an Observable of a Response envelope.
 * IMRequestUtils builds the bodies and signatures, then creates this interface from the matching
 * Retrofit instance.
 */
package com.yuntongxun.plugin.im.net;

import com.alibaba.fastjson.JSONObject;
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
import com.yuntongxun.plugin.okhttp.common.RequestAccount;
import com.yuntongxun.plugin.okhttp.pbsbase.Request;
import com.yuntongxun.plugin.okhttp.pbsbase.Response;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface IMRequestService {

    /**
     * 查询群消息免打扰状态
     */
    @POST("/2013-12-26/Application/{appId}/IM/GetDisturb")
    Call<JSONObject> getMsgNoDisturb(@Path("appId") String appId,
                                     @Query("sig") String sig,
                                     @Body MsgNoDisturb request);

    /**
     * Sets the user's message mute rule. GetMsgMute below posts the same MsgRuleRequest type to
     * read the rule back.
     */
    @POST("/2013-12-26/Application/{appId}/IM/SetMsgMute")
    Call<JSONObject> SetMsgRule(@Path("appId") String appId,
                                @Query("sig") String sig,
                                @Body MsgRuleRequest request);

    @POST("/2013-12-26/Application/{appId}/IM/GetMsgMute")
    Call<JSONObject> GetMsgMute(@Path("appId") String appId,
                                @Query("sig") String sig,
                                @Body MsgRuleRequest request);

    /**
     * The body carries the group id and an account string. The reply comes back as untyped
     * fastjson JSON.
     */
    @POST("/2013-12-26/Application/{appId}/IM/Group/ModifyGroupAndMemberRole")
    Call<JSONObject> SetModifyGroupAndMemberRole(@Path("appId") String appId,
                                                 @Query("sig") String sig,
                                                 @Body ModifyGroupRequest request);

    /**
     * Net-disk endpoints are created on the PBS service, not the REST service. They wrap bodies in
     * Request and replies in Response, and with an RxJava adapter nothing is sent until the
     * Observable is subscribed.
     */
    @POST("/netDisk/getKeyByFileNodeId")
    Observable<Response<GetKeyByFileNodeIdResponse>> getKeyByFileNodeId(@Body Request<GetKeyByFileNodeIdRequest> requestBeanRequest);

    @POST("/netDisk/getFileNodeIdAndKey")
    Observable<Response<GetEncryptCodeResponse>> getEncryptCode(@Body Request<RequestAccount> accountId);

    /**
     * Paged history query whose reply is parsed into GetClientHistroyMsgResponse rather than raw
     * JSON.
     */
    @POST("/2013-12-26/Application/{appId}/IM/GetIMHistoryMsg")
    Call<GetClientHistroyMsgResponse> clientHistroyMsg(@Path("appId") String appId,
                                                       @Query("sig") String sig,
                                                       @Body GetClientHistroyMsgRequest request);

    /**
     * 扫码入群
     */
    @POST ("/2013-12-26/Application/{appId}/IM/Group/InviteJoinGroup")
    Call<JSONObject> SweepCode(@Path("appId") String appId,
                               @Query("sig") String sig,
                               @Body GetSweepCodeResponse requestBean);

    /**
     * The request body is the class named GetMessageReadStatusResponse, and the reply is parsed
     * into GetMessageReadStatusRequest.
     */
    @POST("/2013-12-26/Application/{appId}/IM/MessageReceipt")
    Call<GetMessageReadStatusRequest> QueryMessageReadStatus(@Path("appId") String appId,
                                                             @Query("sig") String sig,
                                                             @Body GetMessageReadStatusResponse body);
}
