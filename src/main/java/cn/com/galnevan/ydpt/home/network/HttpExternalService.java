/*
 * Declares the Retrofit endpoints reached through HttpManager's external base URL; none of them
 * sends a user_token header. Each method maps to one relative path built from a module segment
 * constant plus an action name, and because the paths have no leading slash, Retrofit appends them
 * to the base URL's path. Observable-returning methods are cold: no request goes out until
 * something subscribes, typically through HttpManager.toSubscribe, and the converter of the
 * creating Retrofit instance turns the body into TDataBean. Call-returning methods hand back the
 * raw ResponseBody and must be executed or enqueued by the caller.
 */
package cn.com.galnevan.ydpt.home.network;

import cn.com.galnevan.ydpt.home.network.response.AppListenerResponse;
import cn.com.galnevan.ydpt.home.network.response.BaseGsonResponse;
import cn.com.galnevan.ydpt.home.network.response.DeviceRegisterResponse;
import cn.com.galnevan.ydpt.home.network.response.FidoResponse;
import cn.com.galnevan.ydpt.home.network.response.InitResponse;
import cn.com.galnevan.ydpt.home.network.response.LoginResponse;
import cn.com.galnevan.ydpt.home.network.response.QuestionResponse;
import cn.com.galnevan.ydpt.home.network.response.SecAccessResponse;
import cn.com.galnevan.ydpt.home.network.response.StatusMessageResponse;
import cn.com.galnevan.ydpt.home.network.response.StatusResponse;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import galnevan.ydpt.base.frame.network.bean.TDataBean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface HttpExternalService {
    /**
     * Annotation values must be compile-time constants, so the segments are repeated here as
     * interface fields, which are implicitly public static final. Changing one changes every path
     * built from it.
     */
    String STATISTIC = "Statistic";
    /**
     * Fido endpoints come in pairs named X and XOver: Verify/VerifyOver and Scan/ScanOver.
     */
    String FIDO = "Fido";
    /**
     * The three App download methods return Call<ResponseBody> so the caller can stream the body,
     * for example through a service from HttpManager.getExternalServiceWithDownload.
     */
    String APP = "App";
    String USER = "User";
    String SYSTEM = "System";
    String DEVICE = "Device";
    /**
     * MDM and Verify segments are not declared in HttpInternalService; the calls under them go
     * through this interface with no token header.
     */
    String MDM = "MDM";
    /**
     * Most Verify endpoints take their parameters as a QueryMap, so the key names come from the
     * caller's map rather than from this interface; GetCommonQuestionList takes none.
     */
    String VERIFY = "Verify";
    String SECURE = "Secure";

    /**
     * 手机端上报Crash信息
     */
    @POST(STATISTIC + "/RecodeCrash")
    Observable<TDataBean<StatusMessageResponse>> recodeCrash(@Body JSONObject body);

    /**
     * 上报安全访问地址
     */
    @POST(STATISTIC + "/RecodeSecAddress")
    Observable<TDataBean<StatusMessageResponse>> recodeSecAddress(@Body JSONObject body);

    /**
     * Fido安全认证验证接口
     */
    @POST(FIDO + "/Verify")
    Observable<TDataBean<FidoResponse>> fidoVerify(@Body JSONObject body);

    /**
     * Fido安全认证验证完成接口
     */
    @POST(FIDO + "/VerifyOver")
    Observable<TDataBean<LoginResponse>> fidoVerifyOver(@Body JSONObject body);

    /**
     * 扫码登录校验接口
     */
    @POST(FIDO + "/Scan")
    Observable<TDataBean<FidoResponse>> qrcodeScanVerify(@Body JSONObject body);

    /**
     * 扫码登录完成接口
     */
    @POST(FIDO + "/ScanOver")
    Observable<TDataBean<StatusResponse>> qrcodeScanVerifyOver(@Body JSONObject body);

    /**
     * APP apk下载接口
     */
    @GET(APP + "/DownloadAppResource")
    Call<ResponseBody> downloadAppResource(@Query("AppVerId") String appVerId, @Query("ResourceType") String resourceType);

    @GET(APP + "/DownloadAppLatestResource")
    Call<ResponseBody> downloadAppLatestResource(@Query("BundleId") String bundleId,
                                                 @Query("DeviceType") String deviceType,
                                                 @Query("ResourceType") String resourceType);

    /**
     * 下载文件接口
     */
    @GET(APP + "/DownloadFile")
    Call<ResponseBody> downloadFile(@Query("FileId") String fileId);

    /**
     * 获取同组织结构内用户审批状态
     */
    @GET(USER + "/GetOtherUserStatus")
    Observable<TDataBean<StatusResponse>> getOtherUserStatus(@Query("MobilePhone") String mobilePhone);

    /**
     * 获取注册设备审批状态
     */
    @GET(DEVICE + "/GetDeviceStatus")
    Observable<TDataBean<DeviceRegisterResponse>> getDeviceStatus(@Query("DeviceSN") String deviceSN);

    /**
     * 获取注册人信息
     */
    @GET(USER + "/GetUserInfoByAccount")
    Observable<TDataBean<DeviceRegisterResponse>> getUserInfoByAccount(@Query("Account") String account);

    /**
     * 获取安全接入地址服务
     */
    @GET(SECURE + "/GetSecAccessAddr")
    Observable<TDataBean<SecAccessResponse>> getSecAccessAddr(@QueryMap Map<String, Object> map);

    /**
     * 获取APP接入和监听点列表
     */
    @GET(SECURE + "/GetSecPortList")
    Observable<TDataBean<List<AppListenerResponse>>> getSecPortList(@QueryMap Map<String, Object> map);

    /**
     * 应用列表名单
     */
    @GET(APP + "/GetAppSafeUrl")
    Observable<TDataBean<BaseGsonResponse>> getAppSafeUrl(@Query("AppBundleId") String bundleId);

    /**
     * 获取常用问题列表
     */
    @GET(VERIFY + "/GetCommonQuestionList")
    Observable<TDataBean<List<QuestionResponse>>> getCommonQuestionList();

    /**
     * 系统初始化（用户SDK调用）
     */
    @GET(SYSTEM + "/Init")
    Observable<TDataBean<InitResponse>> init(@QueryMap Map<String, Object> map);

    /**
     * 用户登录（用户SDK调用）
     */
    @POST(SYSTEM + "/Login")
    Observable<TDataBean<LoginResponse>> login(@Body Map<String, Object> map);

    /**
     * 更新用户登录密码
     */
    @POST(USER + "/UpdateUserPwd")
    Observable<TDataBean<LoginResponse>> updateUserPwd(@Body JSONObject obj);

    /**
     * IAM用户登录
     */
    @POST(SYSTEM + "/LoginIAM")
    Observable<TDataBean<LoginResponse>> iamLogin(@Body Map<String, Object> map);

    /**
     * 新用户注册接口（LDAP登录）
     */
    @POST(USER + "/NewUserRegisterByDomain")
    Observable<TDataBean<LoginResponse>> newUserRegisterByDomain(@Body Map<String, Object> map);

    /**
     * 保存APP信息
     */
    @POST(MDM + "/SaveDeviceApp")
    Observable<TDataBean<StatusMessageResponse>> saveDeviceApp(@Body JSONObject obj);

    /**
     * 保存设备信息
     */
    @POST(MDM + "/SaveDeviceInfo")
    Observable<TDataBean<StatusMessageResponse>> saveDeviceInfo(@Body JSONObject obj);

    /**
     * 修改设备指令执行状态
     */
    @GET(MDM + "/ModifyCommandStatus")
    Observable<TDataBean<StatusMessageResponse>> modifyCommandStatus(@Query("UDId") String udId,
                                                                     @Query("CommandId") String commandId,
                                                                     @Query("Status") int status);

    /**
     * 短信发送验证码
     */
    @GET(VERIFY + "/SendSMSDevVerifyCode")
    Observable<TDataBean<StatusMessageResponse>> sendSMSDevVerifyCode(@QueryMap Map<String, Object> map);

    /**
     * 校验验证码的正确性，包括手机号和短信验证码的校验
     */
    @GET(VERIFY + "/VerifyingDevVerifyCode")
    Observable<TDataBean<StatusMessageResponse>> verifyingDevVerifyCode(@QueryMap Map<String, Object> map);

    /**
     * 校验当前登录用户手机号的正确性
     */
    @GET(VERIFY + "/VerifyUserPhoneNum")
    Observable<TDataBean<StatusMessageResponse>> verifyUserPhoneNum(@QueryMap Map<String, Object> map);
}
