/*
 * Retrofit declarations of the user and login endpoints: each method maps one POST path to a
 * request body and a response type, and returns a Call that sends nothing until it is executed or
 * enqueued. Every body except getAppInfo's is a Request envelope around a model, and most replies
 * are declared as a Response envelope; doClientAuth yields a bare JSONObject and getAppInfo its
 * own response type. Because every path starts with '/', Retrofit resolves it against the host of
 * the base URL and drops any path the base URL carries.
 */
package com.yuntongxun.plugin.login.net;

import com.alibaba.fastjson.JSONObject;
import com.yuntongxun.plugin.login.net.model.CheckRegFace;
import com.yuntongxun.plugin.login.net.model.CheckSMSCode;
import com.yuntongxun.plugin.login.net.model.ClientAuth;
import com.yuntongxun.plugin.login.net.model.FeedBack;
import com.yuntongxun.plugin.login.net.model.GetAppInfoRequest;
import com.yuntongxun.plugin.login.net.model.GetAppInfoResponse;
import com.yuntongxun.plugin.login.net.model.GetEnvironmentConfig;
import com.yuntongxun.plugin.login.net.model.GetImgCode;
import com.yuntongxun.plugin.login.net.model.GetVOIPUserInfo;
import com.yuntongxun.plugin.login.net.model.GetVersion;
import com.yuntongxun.plugin.login.net.model.ImgCodeBase;
import com.yuntongxun.plugin.login.net.model.RegFace;
import com.yuntongxun.plugin.login.net.model.SetUserInfo;
import com.yuntongxun.plugin.login.net.model.UpdateClientInfo;
import com.yuntongxun.plugin.login.net.model.UpdatePwd;
import com.yuntongxun.plugin.login.net.model.UpdatePwdInfo;
import com.yuntongxun.plugin.login.net.model.VerifyCode;
import com.yuntongxun.plugin.login.net.model.VersionInfo;
import com.yuntongxun.plugin.login.net.model.VoipUserInfoList;
import com.yuntongxun.plugin.okhttp.pbsbase.Request;
import com.yuntongxun.plugin.okhttp.pbsbase.Response;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 用户相关新协议接口
 */
public interface UserRequestService {

    /**
     * Unlike the other endpoints, the body is the model itself with no Request envelope, and the
     * signature travels as the sig query parameter.
     */
    @POST("/pbs/adapter/getAppInfo")
    Call<GetAppInfoResponse> getAppInfo(@Query("sig") String signMD5, @Body GetAppInfoRequest appInfoRequest);

    /**
     * 获取图形验证码
     */
    @POST("/common/login/getImgCode")
    Call<Response<ImgCodeBase>> getImgCode(@Body Request<GetImgCode> request);

    /**
     * 获取远程配置服务
     */
    @POST("/common/client/getEnvironmentConfig")
    Call<Response<com.yuntongxun.plugin.login.net.model.GetEnvironmentConfigResp>> getEnvironmentConfig(@Body Request<GetEnvironmentConfig> request);

    /**
     * Named getUserInfo in Java but posts to the getVoipUserInfo path; the payload is a
     * VoipUserInfoList.
     */
    @POST("/common/userInfo/getVoipUserInfo")
    Call<Response<VoipUserInfoList>> getUserInfo(@Body Request<GetVOIPUserInfo> request);

    /**
     * The reply is declared as raw JSON rather than a Response envelope, so callers read its
     * fields themselves.
     */
    @POST("/common/login/clientAuth")
    Call<JSONObject> doClientAuth(@Body Request<ClientAuth> request);

    @POST("/common/login/getAuthSMS")
    Call<Response<com.yuntongxun.plugin.login.net.model.GetVerifyCodeResp>> getVerifyCode(@Body Request<VerifyCode> request);

    /**
     * The payload is declared as Object, so a typed caller can rely only on the envelope, not on a
     * model.
     */
    @POST("/common/login/checkSMSCode")
    Call<Response<Object>> checkSMSCode(@Body Request<CheckSMSCode> request);

    @POST("/common/client/getVersion")
    Call<Response<VersionInfo>> getVersion(@Body Request<GetVersion> request);

    @POST("/common/userInfo/setUserInfo")
    Call<Response<UpdateClientInfo>> setUserInfo(@Body Request<SetUserInfo> request);

    @POST("/common/client/feedBack")
    Call<Response<Object>> feedBack(@Body Request<FeedBack> request);

    @POST("/common/login/updatePwd")
    Call<Response<UpdatePwdInfo>> updatePwd(@Body Request<UpdatePwd> request);

    /*
    * 校验人脸注册
    * */
    @POST("/common/login/checkRegFace")
    Call<Response<JSONObject>> checkRegFace(@Body Request<CheckRegFace> request);

    /**
     * 注册人脸自动登录
     */
    @POST("/common/login/regFace")
    Call<Response<JSONObject>> regFace(@Body Request<RegFace> request);

}
