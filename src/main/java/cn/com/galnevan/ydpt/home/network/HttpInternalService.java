/*
 * Declares the Retrofit endpoints reached through HttpManager's internal base URL, where every
 * method takes the caller's user token as its first argument and sends it in a user_token header.
 * Retrofit skips a @Header whose value is null, so a missing token yields a request with no
 * user_token header rather than an empty one. Observable methods are cold and start their request
 * only when subscribed, usually through HttpManager.toSubscribe, and the services HttpManager
 * builds for this interface convert with Gson. updatePortrailImg is the one Call-returning method:
 * it sends caller-built multipart parts and must be executed or enqueued explicitly.
 */
package cn.com.galnevan.ydpt.home.network;

import cn.com.galnevan.ydpt.home.network.response.AppResponse;
import cn.com.galnevan.ydpt.home.network.response.ChangeMobileResponse;
import cn.com.galnevan.ydpt.home.network.response.FidoResponse;
import cn.com.galnevan.ydpt.home.network.response.MyDeviceResponse;
import cn.com.galnevan.ydpt.home.network.response.OUUserByLevelCodeResponse;
import cn.com.galnevan.ydpt.home.network.response.OldTokenResponse;
import cn.com.galnevan.ydpt.home.network.response.PersonInfoResponse;
import cn.com.galnevan.ydpt.home.network.response.StatusCodeResponse;
import cn.com.galnevan.ydpt.home.network.response.StatusMessageResponse;
import cn.com.galnevan.ydpt.home.network.response.StatusResponse;
import cn.com.galnevan.ydpt.home.network.response.TokenResponse;
import cn.com.galnevan.ydpt.home.network.response.UserResponseById;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import galnevan.ydpt.base.frame.network.bean.TDataBean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Relative paths have no leading slash, so Retrofit resolves them under the base URL's path; with
 * the default base, User/GetUserInfo becomes INTERNAL_HOST_URL followed by User/GetUserInfo under
 * api/.
 */
public interface HttpInternalService {
    /**
     * Annotation values must be compile-time constants; as interface fields these are implicitly
     * public static final.
     */
    String STATISTIC = "Statistic";
    String FIDO = "Fido";
    /**
     * GetAppList and GetDefaultAppList both return List<AppResponse>, so callers can handle their
     * results the same way.
     */
    String APP = "App";
    String USER = "User";
    /**
     * GetOldToken and RefreshUserToken both authenticate with the current token in the header, and
     * RefreshUserToken also posts a Map body.
     */
    String SYSTEM = "System";
    String DEVICE = "Device";
    /**
     * BindSecKey and VaildSecKey are GETs, so the key number or map entries travel in the query
     * string rather than in a body.
     */
    String SECURE = "Secure";
    /**
     * OU is declared only in this interface. GetOUUserByLevelCode and SearchUser both return
     * List<OUUserByLevelCodeResponse>, so a level-code browse and a fuzzy search yield the same
     * item type.
     */
    String OU = "OU";

    /**
     * 修改绑定领域账号接口
     */
    @POST(USER + "/BindDomainAccount")
    Observable<TDataBean<StatusResponse>> bindDomainAccount(@Header("user_token") String token, @Body Map<String, Object> map);

    /**
     * FIDO设备认证绑定接口
     */
    @GET(SECURE + "/BindSecKey")
    Observable<TDataBean<StatusMessageResponse>> bindSecKey(@Header("user_token") String token, @Query("KeyNo") String keyNo);

    /**
     * 变更手机号接口
     */
    @POST(USER + "/ChangeMobilePhone")
    Observable<TDataBean<ChangeMobileResponse>> changeMobilePhone(@Header("user_token") String token, @Body Map<String, Object> map);

    /**
     * 查询用户个人信息接口
     */
    @GET(USER + "/CheckUserPersonalInfo")
    Observable<TDataBean<PersonInfoResponse>> checkUserPersonalInfo(@Header("user_token") String token);

    /**
     * Fido认证删除接口
     */
    @POST(FIDO + "/Delete")
    Observable<TDataBean<FidoResponse>> fidoDelete(@Header("user_token") String token, @Body Map<String, Object> map);

    /**
     * Fido认证注册接口
     */
    @POST(FIDO + "/Register")
    Observable<TDataBean<FidoResponse>> fidoRegister(@Header("user_token") String token, @Body Map<String, Object> map);

    /**
     * Fido认证注册完成接口
     */
    @POST(FIDO + "/RegisterOver")
    Observable<TDataBean<StatusCodeResponse>> fidoRegisterOver(@Header("user_token") String token, @Body Map<String, Object> map);

    /**
     * APP列表
     */
    @GET(APP + "/GetAppList")
    Observable<TDataBean<List<AppResponse>>> getAppList(@Header("user_token") String token);

    /**
     * 获取SSO登录凭证
     */
    @GET(APP + "/GetAppSSOToken")
    Observable<TDataBean<TokenResponse>> getAppSSOToken(@Header("user_token") String token, @Query("BundleId") String bundleId);

    /**
     * 默认应用列表接口
     */
    @GET(APP + "/GetDefaultAppList")
    Observable<TDataBean<List<AppResponse>>> getDefaultAppList(@Header("user_token") String token);

    /**
     * 获取绑定设备列表
     */
    @GET(DEVICE + "/GetMyDevices")
    Observable<TDataBean<List<MyDeviceResponse>>> getMyDeviceList(@Header("user_token") String token);

    /**
     * 分级查询下一级组织和用户
     */
    @GET(OU + "/GetOUUserByLevelCode")
    Observable<TDataBean<List<OUUserByLevelCodeResponse>>> getOUUserByLevelCode(@Header("user_token") String token
            , @Query("levelCode") String levelCode);

    /**
     * 获取老token信息
     */
    @GET(SYSTEM + "/GetOldToken")
    Observable<TDataBean<OldTokenResponse>> getOldToken(@Header("user_token") String token);

    /**
     * 批量用户信息
     */
    @POST(USER + "/GetUserInfoBatch")
    Observable<TDataBean<List<UserResponseById>>> getUserInfoBatchByIds(@Header("user_token") String token, @Body Map<String, Object> map);

    /**
     * 查询用户户信息接口
     */
    @GET(USER + "/GetUserInfo")
    Observable<TDataBean<UserResponseById>> getUserInfoById(@Header("user_token") String token, @Query("UserId") String userId);

    /**
     * 记录已安装app点击次数
     */
    @POST(STATISTIC + "/RecodeInstalledAppClicked")
    Observable<TDataBean<StatusMessageResponse>> recodeInstalledAppClicked(@Header("user_token") String token, @Body Map<String, Object> map);

    /**
     * 刷新用户Token过期时间
     */
    @POST(SYSTEM + "/RefreshUserToken")
    Observable<TDataBean<TokenResponse>> refreshUserToken(@Header("user_token") String token, @Body Map<String, Object> map);

    /**
     * 模糊搜索查询组织和用户
     */
    @GET(USER + "/SearchUser")
    Observable<TDataBean<List<OUUserByLevelCodeResponse>>> searchUser(@Header("user_token") String token, @Query("searchkey") String searchkey);

    /**
     * 提交意见反馈接口
     */
    @POST(SYSTEM + "/SubmitFeedback")
    Observable<TDataBean<StatusMessageResponse>> submitFeedback(@Header("user_token") String token, @Body Map<String, Object> map);

    /**
     * 解绑设备接口
     */
    @GET(DEVICE + "/UnbindDevice")
    Observable<TDataBean<StatusMessageResponse>> unBindDevice(@Header("user_token") String token, @Query("DeviceSN") String sn);

    /**
     * 修改头像接口
     */
    @GET(USER + "/UpdatePortrail")
    Observable<TDataBean<StatusResponse>> updatePortrail(@Header("user_token") String token, @Query("Portrail") String portrail);

    /**
     * 更新用户头像接口（二进制文件流）
     */
    @Multipart
    @POST(USER + "/UpdatePortrailImg")
    Call<TDataBean<StatusResponse>> updatePortrailImg(@Header("user_token") String token, @Part List<MultipartBody.Part> map);

    /**
     * 更新用户个人信息接口
     */
    @POST(USER + "/UpdateUserPersonalInfo")
    Observable<TDataBean<StatusResponse>> updateUserPersonalInfo(@Header("user_token") String token, @Body Map<String, Object> map);

    /**
     * 校验FIDO设备认证接口
     */
    @GET(SECURE + "/VaildSecKey")
    Observable<TDataBean<StatusMessageResponse>> vaildSecKey(@Header("user_token") String token, @QueryMap Map<String, Object> map);
}
