/*
 * Static entry points that turn app-level calls into HTTP requests to a remote service and hand
 * the replies to caller-supplied observers or callbacks. Most methods put their arguments into a
 * LinkedHashMap, which keeps keys in insertion order. Some then pass the map through
 * getPostParams, which replaces the plain fields with a single "data" field of SM4-ECB ciphertext.
 * Each method picks either the external service or the internal one from the HttpManager
 * singleton, and most pass the resulting RxJava Observable with the observer to
 * HttpManager.toSubscribe. Most internal calls read a client token from preferences at call time,
 * so they depend on that token having been stored earlier, while download and avatar-upload
 * methods enqueue a Retrofit Call with a RetrofitCallback instead.
 */
package cn.com.galnevan.ydpt.home.network;

import android.os.Build;
import android.text.TextUtils;

import cn.com.galnevan.utils.CLog;
import cn.com.galnevan.utils.MD5;
import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.common.core.BooleanFlag;
import cn.com.galnevan.ydpt.home.network.response.AppListenerResponse;
import cn.com.galnevan.ydpt.home.network.response.AppResponse;
import cn.com.galnevan.ydpt.home.network.response.BaseGsonResponse;
import cn.com.galnevan.ydpt.home.network.response.ChangeMobileResponse;
import cn.com.galnevan.ydpt.home.network.response.DeviceRegisterResponse;
import cn.com.galnevan.ydpt.home.network.response.FidoResponse;
import cn.com.galnevan.ydpt.home.network.response.InitResponse;
import cn.com.galnevan.ydpt.home.network.response.LoginResponse;
import cn.com.galnevan.ydpt.home.network.response.MyDeviceResponse;
import cn.com.galnevan.ydpt.home.network.response.OUUserByLevelCodeResponse;
import cn.com.galnevan.ydpt.home.network.response.OldTokenResponse;
import cn.com.galnevan.ydpt.home.network.response.PersonInfoResponse;
import cn.com.galnevan.ydpt.home.network.response.QuestionResponse;
import cn.com.galnevan.ydpt.home.network.response.SecAccessResponse;
import cn.com.galnevan.ydpt.home.network.response.StatusCodeResponse;
import cn.com.galnevan.ydpt.home.network.response.StatusMessageResponse;
import cn.com.galnevan.ydpt.home.network.response.StatusResponse;
import cn.com.galnevan.ydpt.home.network.response.TokenResponse;
import cn.com.galnevan.ydpt.home.network.response.UserResponseById;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import galnevan.ydpt.base.frame.network.FileRequestBody;
import galnevan.ydpt.base.frame.network.HttpObserver;
import galnevan.ydpt.base.frame.network.RetrofitCallback;
import galnevan.ydpt.base.frame.network.bean.TDataBean;
import galnevan.ydpt.base.frame.utils.PreferUtil;
import galnevan.ydpt.base.frame.utils.sm4.SM4Utils;

import retrofit2.Call;

/**
 * Holds no instance state: every member is static, and the only mutable field is the log counter
 * below.
 */
public class ApiManager {
    /**
     * Used only to number the getUserInfoById log lines. It starts at zero for each process and is
     * pre-incremented, so the first logged value is 1.
     */
    private static int count = 0;
    /**
     * Looked up from the HttpManager singleton on every call rather than cached here, so this
     * class keeps no service reference of its own.
     */
    private static HttpExternalService getExternalService() {
        return HttpManager.getInstance().getHttpExternalService();
    }
    /**
     * Internal service used by the methods that pass a token as the first argument of each
     * endpoint.
     */
    private static HttpInternalService getInternalService() {
        return HttpManager.getInstance().getHttpInternalService();
    }
    /**
     * The download methods pass the same callback here, when the service is obtained, and again to
     * enqueue, so one object is handed to the manager and also receives the response.
     */
    private static HttpExternalService getExternalServiceWithDownload(RetrofitCallback<ResponseBody> callback) {
        return HttpManager.getInstance().getExternalServiceWithDownload(callback);
    }
    private static HttpInternalService getInternalServiceWithDownload(RetrofitCallback<ResponseBody> callback) {
        return HttpManager.getInstance().getInternalServiceWithDownload(callback);
    }
    //加密请求参数
    private static JSONObject getPostParams(Map<String, Object> params) {
        // fastjson turns the map into JSON text; with a LinkedHashMap the keys appear in the order
        // they were put.
        String jsonParams = JSON.toJSONString(params);
        // The key is read from the application object at the moment of each call, so whatever
        // value that field holds then is what encrypts this body.
        String encryptStr = SM4Utils.encryptData_ECB(MPApplication.getApplication().sm4SecretKey, jsonParams);
        // The server receives only {"data": "<ciphertext>"} in place of the plain fields; for
        // example {"Account":"a","Password":"b"} goes out as one encrypted string under "data".
        JSONObject dataObject = new JSONObject();
        dataObject.put("data", encryptStr);
        return dataObject;

    }
    /**
     * Returns the stored "DevicePosition" preference, or an empty string if none was ever saved;
     * both recodeSecAddress and requestRecordInstalledAppClicked send this value.
     */
    public static String getDevicePosition() {
        return PreferUtil.getString("DevicePosition", "");
    }

    //==================================================无需登陆外部接口==================================================
    /**
     * 接口别名：	初始化
     * 接口说明：	设备首次登录时，初始化设备信息，获取相关配置信息
     *
     * @param deviceType 设备类型
     * @param deviceSn   设备SN
     * @param bundleId   应用标识
     * @param version    应用版本
     */
    public static void initByGet(String deviceType, String deviceSn, String bundleId, String version, final HttpObserver<TDataBean<InitResponse>> observer) {
        // Unlike the login calls, this map is passed to the service as-is, without getPostParams
        // encryption.
        Map<String, Object> jsonParams = new LinkedHashMap<>();
        jsonParams.put("DeviceType", deviceType);
        jsonParams.put("DeviceSN", deviceSn);
        jsonParams.put("BundleId", bundleId);
        jsonParams.put("Version", version);
        // Uses the overload of getHttpExternalService that takes an int, here 15, instead of the
        // default external service; getDeviceStatus uses the same overload and value.
        Observable observable = HttpManager.getInstance().getHttpExternalService(15).init(jsonParams);
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 接口别名：	用户登录
     * 接口说明：	用户登录，获取用户状态及SSO Token
     */
    public static void loginByPost(String deviceType, String deviceSn, String account, String password, int failNum, String verifyCode, final HttpObserver<TDataBean<LoginResponse>> observer) {
        // FailNum and VerifyCode are forwarded unchanged from the caller; this method does no
        // counting or checking of its own before the body is encrypted.
        Map<String, Object> jsonParams = new LinkedHashMap<>();
        jsonParams.put("DeviceType", deviceType);
        jsonParams.put("DeviceSN", deviceSn);
        // OSVersion is filled from the running device's Android release string, not from a
        // parameter.
        jsonParams.put("OSVersion", android.os.Build.VERSION.RELEASE);
        jsonParams.put("Account", account);
        jsonParams.put("Password", password);
        jsonParams.put("FailNum", failNum);
        jsonParams.put("VerifyCode", verifyCode);
        Observable observable = getExternalService().login(getPostParams(jsonParams));
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 接口别名：	IAMToken用户登录
     * 接口说明：	用户登录，获取用户状态及SSO Token
     */
    public static void iamLoginByPost(String deviceType, String deviceSn, String iamToken, final HttpObserver<TDataBean<LoginResponse>> observer) {
        // Sends the same key set as loginByPost, with Account, Password and VerifyCode empty and
        // FailNum 0, plus IAMToken, so the body has the same shape as a password login but carries
        // the token instead.
        Map<String, Object> jsonParams = new LinkedHashMap<>();
        jsonParams.put("DeviceType", deviceType);
        jsonParams.put("DeviceSN", deviceSn);
        jsonParams.put("OSVersion", android.os.Build.VERSION.RELEASE);
        jsonParams.put("Account", "");
        jsonParams.put("Password", "");
        jsonParams.put("FailNum", 0);
        jsonParams.put("VerifyCode", "");
        jsonParams.put("IAMToken", iamToken);
        Observable observable = getExternalService().iamLogin(getPostParams(jsonParams));
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 登录前查看用户状态
     *
     * @param account
     * @param observer
     */
    public static void getUserStatus(String account, final HttpObserver<TDataBean<StatusResponse>> observer) {
        // The account string goes straight to the service method as its only argument; there is no
        // map and no encryption.
        Observable observable = getExternalService().getOtherUserStatus(account);
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 安全接入查看PUM账号
     *
     * @param account
     * @param observer
     */
    public static void getUserInfoByAccount(String account, final HttpObserver<TDataBean<DeviceRegisterResponse>> observer) {
        Observable observable = getExternalService().getUserInfoByAccount(account);
        HttpManager.getInstance().toSubscribe(observable, observer);
    }


    /**
     * 接口别名：	用户密码重置
     * 接口说明：	用户密码重置
     * <p>
     * 安全说明：	加密PASSWORD、NEWPASSWORD
     */
    public static void updateUserPwd(String deviceSn, boolean isResetPassword, String newPassword, String account, String password, String verifyCode, final HttpObserver<TDataBean<LoginResponse>> observer) {
        Map<String, Object> jsonParams = new LinkedHashMap<>();
        jsonParams.put("DeviceSN", deviceSn);
        // The boolean is turned into the BooleanFlag TRUE or FALSE value rather than being sent as
        // a JSON boolean.
        jsonParams.put("IsReset", isResetPassword ? BooleanFlag.TRUE.getValue() : BooleanFlag.FALSE.getValue());
        // DeviceType comes from the application object rather than from a parameter, unlike the
        // other methods that take it as an argument; IAMToken is always sent empty here.
        jsonParams.put("DeviceType", MPApplication.getApplication().deviceType);
        jsonParams.put("OSVersion", Build.VERSION.RELEASE);
        jsonParams.put("NewPassword", newPassword);
        jsonParams.put("Password", password);
        jsonParams.put("Account", account);
        jsonParams.put("IAMToken", "");
        jsonParams.put("VerifyCode", verifyCode);
        Observable observable = getExternalService().updateUserPwd(getPostParams(jsonParams));
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 接口别名：	域账号注册PUM账号
     * 接口说明：	域账号注册PUM账号
     * <p>
     * 安全说明：	加密PASSWORD、NEWPASSWORD
     */
    public static void newUserRegisterByDomain(String deviceSn, String deviceType, String domainAccount, String domainPassword, String account, String password, String verifyCode, final HttpObserver<TDataBean<LoginResponse>> observer) {
        // Domain credentials and the new account credentials travel in the same map, which
        // getPostParams encrypts as a whole before sending.
        Map<String, Object> jsonParams = new LinkedHashMap<>();
        jsonParams.put("DeviceSN", deviceSn);
        jsonParams.put("DeviceType", deviceType);
        jsonParams.put("DomainAccount", domainAccount);
        jsonParams.put("DomainPassword", domainPassword);
        jsonParams.put("Account", account);
        jsonParams.put("Password", password);
        jsonParams.put("VerifyCode", verifyCode);
        Observable observable = getExternalService().newUserRegisterByDomain(getPostParams(jsonParams));
        HttpManager.getInstance().toSubscribe(observable, observer);
    }


    /**
     * 安全接入
     */
    public static void getSecAccessAddr(String deviceSn, String deviceType, int hasKey, int isExt, final HttpObserver<TDataBean<SecAccessResponse>> observer) {
        // HasKey and IsExtUser are the caller's ints passed unchanged, and the map is sent
        // unencrypted.
        Map<String, Object> jsonParams = new LinkedHashMap<>();
        jsonParams.put("DeviceType", deviceType);
        jsonParams.put("DeviceSN", deviceSn);
        jsonParams.put("HasKey", hasKey);
        jsonParams.put("IsExtUser", isExt);
        Observable observable = getExternalService().getSecAccessAddr(jsonParams);
        HttpManager.getInstance().toSubscribe(observable, observer);
    }


    /**
     * 接口别名：	核验生物识别信息
     * 接口说明：	核验生物识别信息
     * <p>
     * 安全说明： 加密AUTHENTICATOR
     */
    public static void fidoVerify(String deviceSn, String deviceType, String fidoType, String authenticator, final HttpObserver<TDataBean<FidoResponse>> observer) {
        Map<String, Object> jsonParams = new LinkedHashMap<>();
        jsonParams.put("DeviceType", deviceType);
        jsonParams.put("DeviceSN", deviceSn);
        jsonParams.put("FidoType", fidoType);
        // The AuthToken key is added only for a non-empty authenticator, so null or "" leaves the
        // key out of the body entirely instead of sending an empty value.
        if (!TextUtils.isEmpty(authenticator)) {
            jsonParams.put("AuthToken", authenticator);
        }
        Observable observable = getExternalService().fidoVerify(getPostParams(jsonParams));
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 接口别名：	核验生物识别信息
     * 接口说明：	核验生物识别信息
     * <p>
     * 安全说明： 加密AUTHENTICATOR
     */
    public static void fidoVerify(String deviceSn, String deviceType, String fidoType, final HttpObserver<TDataBean<FidoResponse>> observer) {
        // Delegates with a null authenticator, which the emptiness check turns into a body with no
        // AuthToken key.
        fidoVerify(deviceSn, deviceType, fidoType, null, observer);
    }

    /**
     * 接口别名：	筛码结果
     * 接口说明：	筛码结果
     * <p>
     * 安全说明： 加密UAFRESPONSE
     */
    public static void fidoVerifyOver(String deviceSn, String deviceType, String fidoType, String uafResponse, final HttpObserver<TDataBean<LoginResponse>> observer) {
        // The key is spelled "OsVersion" here, as in fidoRegisterOver and fidoDelete, while the
        // login and report methods use "OSVersion"; the server receives exactly these strings.
        Map<String, Object> jsonParams = new LinkedHashMap<>();
        jsonParams.put("DeviceType", deviceType);
        jsonParams.put("DeviceSN", deviceSn);
        jsonParams.put("FidoType", fidoType);
        jsonParams.put("UafResponse", uafResponse);
        jsonParams.put("OsVersion", Build.VERSION.RELEASE);
        Observable observable = getExternalService().fidoVerifyOver(getPostParams(jsonParams));
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 接口别名：	扫描登录
     * 接口说明：	扫描二维码获取AuthToken进行生物识别，登录PC，
     * <p>
     * 安全说明： 加密UAFRESPONSE
     */
    public static void qrcodeScanVerify(String deviceSn, String deviceType, String authToken, final HttpObserver<TDataBean<FidoResponse>> observer) {
        // Takes the AuthToken from the caller and sends it encrypted; the reply is a FidoResponse
        // that the caller uses before calling qrcodeScanVerifyOver.
        Map<String, Object> jsonParams = new LinkedHashMap<>();
        jsonParams.put("DeviceType", deviceType);
        jsonParams.put("DeviceSN", deviceSn);
        jsonParams.put("AuthToken", authToken);
        Observable observable = getExternalService().qrcodeScanVerify(getPostParams(jsonParams));
        HttpManager.getInstance().toSubscribe(observable, observer);
    }


    /**
     * 接口别名：	确认登录
     * 接口说明：	认证完成后确认登录
     * <p>
     * 安全说明： 加密UAFRESPONSE
     */
    public static void qrcodeScanVerifyOver(String deviceSn, String deviceType, String authToken, String uafResponse, final HttpObserver<TDataBean<StatusResponse>> observer) {
        // Second step after qrcodeScanVerify: the same AuthToken is sent back together with the
        // UafResponse so the server can tie the two requests together.
        Map<String, Object> jsonParams = new LinkedHashMap<>();
        jsonParams.put("DeviceType", deviceType);
        jsonParams.put("DeviceSN", deviceSn);
        jsonParams.put("AuthToken", authToken);
        jsonParams.put("UafResponse", uafResponse);
        Observable observable = getExternalService().qrcodeScanVerifyOver(getPostParams(jsonParams));
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 接口别名：	设备签名状态查询
     * 接口说明：	设备签名状态查询
     */
    public static void getDeviceStatus(String deviceSn, final HttpObserver<TDataBean<DeviceRegisterResponse>> observer) {
        // The serial number is the only argument, sent without a map or encryption, through the
        // same int-argument service overload used by initByGet.
        Observable observable = HttpManager.getInstance().getHttpExternalService(15).getDeviceStatus(deviceSn);
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 接口别名：	下载应用资源
     * 接口说明：	从服务器下载应用安装包或其他资料等
     */
    public static void downloadAppResource(String appBundleId, String version, RetrofitCallback<ResponseBody> callback) {
        // The Call is enqueued immediately and not returned, so the caller cannot cancel it
        // through this method; results arrive only through the callback.
        getExternalServiceWithDownload(callback).downloadAppResource(appBundleId, version).enqueue(callback);
    }

    /**
     * 接口别名：	下载文件资源
     * 接口说明：	从服务器下载其他资料等
     */
    public static void downloadFile(String fileUrl, RetrofitCallback<ResponseBody> callback) {
        // The URL string is handed to the service unchanged.
        getExternalServiceWithDownload(callback).downloadFile(fileUrl).enqueue(callback);
    }

    /**
     * 接口别名：	下载应用最新资源
     * 接口说明：	从服务器下载最新应用安装包
     */
    public static void downloadAppLatestResource(String bundleId, String deviceType, String version, RetrofitCallback<ResponseBody> callback) {
        // Bundle id, device type and version go to the service as three separate arguments, not as
        // a map.
        getExternalServiceWithDownload(callback).downloadAppLatestResource(bundleId, deviceType, version).enqueue(callback);
    }

    /**
     * 查询应用安全地址
     */
    public static void getAppSafeUrl(String appBundleId, final HttpObserver<TDataBean<BaseGsonResponse>> observer) {
        // The bundle id is passed directly; the reply comes back as the generic BaseGsonResponse
        // type.
        Observable observable = getExternalService().getAppSafeUrl(appBundleId);
        HttpManager.getInstance().toSubscribe(observable, observer);
    }


    //==================================================底层接口==================================================

    /**
     * 安全接入查询端口列表
     */
    public static void getSecPortList(String deviceSn, String deviceType, int hasKey, final HttpObserver<TDataBean<List<AppListenerResponse>>> observer) {
        // A HashMap is used here, so key iteration order is not insertion order, and the map is
        // sent unencrypted.
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("DeviceSN", deviceSn);
        jsonParams.put("DeviceType", deviceType);
        jsonParams.put("HasKey", hasKey);
        Observable observable = getExternalService().getSecPortList(jsonParams);
        HttpManager.getInstance().toSubscribe(observable, observer);
    }


    /**
     * 接口别名：	手机号发送验证码
     * 接口说明：	手机号发送验证码
     */
    public static void sendSMSDevVerifyCode(String account, String deviceSn, String phoneNum, final HttpObserver<TDataBean<StatusMessageResponse>> observer) {
        // The phone number goes under "PhoneNum"; the matching check call below sends the contact
        // under "Contact", so the two endpoints use different key names.
        Map<String, Object> jsonParams = new LinkedHashMap<>();
        jsonParams.put("Account", account);
        jsonParams.put("DeviceSN", deviceSn);
        jsonParams.put("PhoneNum", phoneNum);
        Observable observable = getExternalService().sendSMSDevVerifyCode(jsonParams);
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 接口别名：	手机号校验验证码
     * 接口说明：	手机号校验验证码
     */
    public static void verifyingDevVerifyCode(String account, String deviceSn, String contact, String verCode, final HttpObserver<TDataBean<StatusMessageResponse>> observer) {
        // Sent as a plain map; the code entered by the user goes under "VerCode".
        Map<String, Object> jsonParams = new LinkedHashMap<>();
        jsonParams.put("Account", account);
        jsonParams.put("DeviceSN", deviceSn);
        jsonParams.put("Contact", contact);
        jsonParams.put("VerCode", verCode);
        Observable observable = getExternalService().verifyingDevVerifyCode(jsonParams);
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 安全接入
     */
    public static void recodeSecAddress(String secAddress, String accessType, String userId, String account, String keyNo, String keyType, String deviceSn, String deviceType, String accessTime, String accessResult, String accessMessage, final HttpObserver<TDataBean<StatusMessageResponse>> observer) {
        // Eleven caller values plus two filled in here: OSVersion from the device and Position
        // from the stored preference, which is "" if none was saved; the whole map is encrypted.
        Map<String, Object> jsonParams = new LinkedHashMap<>();
        jsonParams.put("SecAddress", secAddress);
        jsonParams.put("AccessType", accessType);
        jsonParams.put("UserId", userId);
        jsonParams.put("Account", account);
        jsonParams.put("KeyNo", keyNo);
        jsonParams.put("KeyType", keyType);
        jsonParams.put("DeviceSN", deviceSn);
        jsonParams.put("DeviceType", deviceType);
        jsonParams.put("OSVersion", Build.VERSION.RELEASE);
        jsonParams.put("Position", getDevicePosition());
        jsonParams.put("AccessTime", accessTime);
        jsonParams.put("AccessResult", accessResult);
        jsonParams.put("AccessMessage", accessMessage);
        Observable observable = getExternalService().recodeSecAddress(getPostParams(jsonParams));
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 接口别名：	Crash日志上传
     * 接口说明：	Crash日志上传
     * <p>
     * 安全说明： 加密
     */
    public static void recodeCrash(String deviceSn, String crashMessage, String crashDate, final HttpObserver<TDataBean<StatusMessageResponse>> observer) {
        // OSType is the constant "Android", and Model and ModelName come from Build.MODEL and
        // Build.MANUFACTURER; only the message and date come from the caller.
        Map<String, Object> jsonParams = new LinkedHashMap<>();
        jsonParams.put("DeviceSN", deviceSn);
        jsonParams.put("OSType", "Android");
        jsonParams.put("OSVersion", Build.VERSION.RELEASE);
        jsonParams.put("Model", Build.MODEL);
        jsonParams.put("ModelName", Build.MANUFACTURER);
        jsonParams.put("CrashMessage", crashMessage);
        jsonParams.put("CrashDate", crashDate);
        Observable observable = getExternalService().recodeCrash(getPostParams(jsonParams));
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 接口别名：	近程端上报设备信息
     * 接口说明：	近程端上报设备信息
     */
    public static void saveDeviceInfo(String deviceSn, String iMEI, int supervised, final HttpObserver<TDataBean<StatusMessageResponse>> observer) {
        // Builds the same device-description fields as recodeCrash (OSType, OSVersion, Model,
        // ModelName), adds Supervised and the identifiers, and encrypts the body.
        Map<String, Object> jsonParams = new LinkedHashMap<>();
        jsonParams.put("DeviceSN", deviceSn);
        jsonParams.put("OSType", "Android");
        jsonParams.put("OSVersion", Build.VERSION.RELEASE);
        jsonParams.put("Model", Build.MODEL);
        jsonParams.put("ModelName", Build.MANUFACTURER);
        jsonParams.put("Supervised", supervised);
        jsonParams.put("IMEI", deviceSn);
        jsonParams.put("MEID", iMEI);
        Observable observable = getExternalService().saveDeviceInfo(getPostParams(jsonParams));
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 接口别名：	近程端上报设备APP信息
     * 接口说明：	近程端上报设备APP信息
     */
    public static void saveDeviceApp(String deviceSn, String bundleIds, String versionNOs, final HttpObserver<TDataBean<StatusMessageResponse>> observer) {
        // BundleIds and VersionNOs are single strings, so any joining of several apps into one
        // value is done by the caller.
        Map<String, Object> jsonParams = new LinkedHashMap<>();
        jsonParams.put("DeviceSN", deviceSn);
        jsonParams.put("BundleIds", bundleIds);
        jsonParams.put("VersionNOs", versionNOs);
        Observable observable = getExternalService().saveDeviceApp(getPostParams(jsonParams));
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 接口别名：	常见问题查询
     * 接口说明：	常见问题查询
     */
    public static void requestCommonQuestionList(final HttpObserver<TDataBean<List<QuestionResponse>>> observer) {
        // Takes no parameters and sends no body; the observer receives the list of
        // QuestionResponse items.
        Observable observable = getExternalService().getCommonQuestionList();
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    //==================================================需登录后参数=================================================
    public static String getClientToken() {
        // Read from preferences on every call, so a token saved after login takes effect on the
        // next request; before any token is saved this returns "", and that empty value is what
        // gets sent.
        return PreferUtil.getString("ClientToken", "");
    }

    public static String getKeyType() {
        // Returns the stored "KeyType" preference or ""; validSecKey sends this value instead of
        // taking a key type argument.
        return PreferUtil.getString("KeyType", "");
    }

    /**
     * 记录应用点击情况
     */
    public static void requestRecordInstalledAppClicked(String bundleId, int appType, final HttpObserver<TDataBean<StatusMessageResponse>> observer) {
        // The appType argument is sent under the key "OperationType"; the token travels as a
        // separate service argument and this map is not encrypted.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("DevicePos", getDevicePosition());
        params.put("AppBundleId", bundleId);
        params.put("OperationType", appType);
        Observable<TDataBean<StatusMessageResponse>> observable = getInternalService().recodeInstalledAppClicked(getClientToken(), params);
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 接口别名：	查询用户令牌
     * 接口说明：	查询用户令牌
     */
    public static void requestOldToken(final HttpObserver<TDataBean<OldTokenResponse>> observer) {
        // Only the stored client token is sent; there is no request body.
        Observable<TDataBean<OldTokenResponse>> observable = getInternalService().getOldToken(getClientToken());
        HttpManager.getInstance().toSubscribe(observable, observer);
    }


    /**
     * 生物识别注册
     */
    public static void fidoRegister(String deviceSn, String deviceType, String accessToken, String fidoType, final HttpObserver<TDataBean<FidoResponse>> observer) {
        // Uses the accessToken the caller passes instead of the stored ClientToken, so
        // registration can run with a token that has not been saved to preferences.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("DeviceType", deviceType);
        params.put("DeviceSN", deviceSn);
        params.put("FidoType", fidoType);
        Observable<TDataBean<FidoResponse>> observable = getInternalService().fidoRegister(accessToken, params);
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 生物识别注册完成
     */
    public static void fidoRegisterOver(String deviceSn, String deviceType, String accessToken, String fidoType, String uafResponse, final HttpObserver<TDataBean<StatusCodeResponse>> observer) {
        // Completes the registration started by fidoRegister with the same device fields plus the
        // UafResponse; the caller must again pass the access token.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("DeviceType", deviceType);
        params.put("DeviceSN", deviceSn);
        params.put("FidoType", fidoType);
        params.put("UafResponse", uafResponse);
        params.put("OsVersion", Build.VERSION.RELEASE);
        Observable<TDataBean<StatusCodeResponse>> observable = getInternalService().fidoRegisterOver(accessToken, params);
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 接口别名：	生物识别删除
     * 接口说明：	生物识别删除
     */
    public static void fidoDelete(String deviceSn, String deviceType, String accessToken, String fidoType, final HttpObserver<TDataBean<FidoResponse>> observer) {
        // Like fidoRegister, this authenticates with the caller's accessToken and adds the OS
        // version under "OsVersion".
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("DeviceType", deviceType);
        params.put("DeviceSN", deviceSn);
        params.put("FidoType", fidoType);
        params.put("OsVersion", Build.VERSION.RELEASE);
        Observable<TDataBean<FidoResponse>> observable = getInternalService().fidoDelete(accessToken, params);
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 接口别名：	域账号绑定PUM账号
     * 接口说明：	域账号绑定PUM账号
     */
    public static void bindDomainAccount(String domainAccount, String password, final HttpObserver<TDataBean<StatusResponse>> observer) {
        // These keys are lower-case ("domainAccount", "password"), unlike the capitalised keys in
        // the other methods, and the map is sent without getPostParams encryption.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("domainAccount", domainAccount);
        params.put("password", password);
        Observable observable = getInternalService().bindDomainAccount(getClientToken(), params);
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 接口别名：	查询用户信息
     * 接口说明：	查询用户详细信息
     */
    public static void checkUserPersonalInfo(final HttpObserver<TDataBean<PersonInfoResponse>> observer) {
        // Only the stored client token is sent; the reply carries the PersonInfoResponse.
        Observable observable = getInternalService().checkUserPersonalInfo(getClientToken());
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 接口别名：	更新用户信息
     * 接口说明：	更新用户信息
     */
    public static void updateUserPersonalInfo(String idCard, String employeeNo, String jobPosition, String officePhone, String mobilePhone, String email, final HttpObserver<TDataBean<StatusResponse>> observer) {
        // All six fields are put whatever their values, and the map is sent unencrypted alongside
        // the stored token.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("IDCard", idCard);
        params.put("EmployeeNo", employeeNo);
        params.put("JobPosition", jobPosition);
        params.put("OfficePhone", officePhone);
        params.put("MobilePhone", mobilePhone);
        params.put("Email", email);
        Observable observable = getInternalService().updateUserPersonalInfo(getClientToken(), params);
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 接口别名：	上传修改头像
     * 接口说明：	上传修改头像
     */
    public static Call<TDataBean<StatusResponse>> updatePortrailImg(String filePath, RetrofitCallback<TDataBean<StatusResponse>> callback) {

        // The list holds exactly one part, the avatar file.
        List<MultipartBody.Part> parts = new ArrayList<>();
        File file = new File(filePath);
        // OkHttp reads the file when the request body is written, not here, so a missing or
        // unreadable path surfaces as a failure during the request, delivered to the callback.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The OkHttp body is wrapped together with the callback before it is placed in the
        // multipart part.
        FileRequestBody fileRequestBody = new FileRequestBody(requestBody, callback);
        // The uploaded name is MD5.encode of the original file name with ".png" appended whatever
        // the file's real type; for example "me.jpg" becomes the encoded form of "me.jpg" followed
        // by ".png".
        String fileName = MD5.encode(file.getName()) + ".png";
        // The same generated name is used both as the form field name and as the file name of the
        // part.
        MultipartBody.Part part = MultipartBody.Part.createFormData(fileName, fileName, fileRequestBody);
        parts.add(part);
        Call<TDataBean<StatusResponse>> call = getInternalService().updatePortrailImg(getClientToken(), parts);
        // Enqueued before returning, so the returned Call is already running and serves only to
        // cancel it or inspect it.
        call.enqueue(callback);
        return call;
    }


    /**
     * 接口别名：	修改头像URL
     * 接口说明：	修改头像URL
     */
    public static void updatePortrail(String portraitUrl, final HttpObserver<TDataBean<StatusResponse>> observer) {
        // The URL string is passed directly with the token; no map is built.
        Observable observable = getInternalService().updatePortrail(getClientToken(), portraitUrl);
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 接口别名：	用户信息查询
     * 接口说明：	用户信息查询
     */
    public static void getUserInfoById(String userId, final HttpObserver<TDataBean<UserResponseById>> observer) {
        // Logs a running call count with the user id before each request, which makes repeated
        // lookups visible in the log.
        CLog.d("ApiManager", "getUserInfoById============>>>  " + (++count) + "  userId=" + userId);
        Observable observable = getInternalService().getUserInfoById(getClientToken(), userId);
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 接口别名：	用户列表查询
     * 接口说明：	用户列表查询
     */
    public static void getUserInfoBatchByIds(String userIds, final HttpObserver<TDataBean<List<UserResponseById>>> observer) {
        Map<String, Object> params = new LinkedHashMap<>();
        // All ids go as one string under the lower-case key "userids"; splitting them is left to
        // the server.
        params.put("userids", userIds);
        Observable observable = getInternalService().getUserInfoBatchByIds(getClientToken(), params);
        HttpManager.getInstance().toSubscribe(observable, observer);
    }


    /**
     * 接口别名：	查询部门人员
     * 接口说明：	查询部门人员
     */
    public static void searchUser(String levelCode, final HttpObserver<TDataBean<List<OUUserByLevelCodeResponse>>> observer) {
        // Sends the same token and level code as getOUUserByLevelCode but to a different service
        // method.
        Observable observable = getInternalService().searchUser(getClientToken(), levelCode);
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 接口别名：	查询部门人员
     * 接口说明：	查询部门人员
     */
    public static void getOUUserByLevelCode(String levelCode, final HttpObserver<TDataBean<List<OUUserByLevelCodeResponse>>> observer) {
        // Same arguments as searchUser, routed to the getOUUserByLevelCode endpoint.
        Observable observable = getInternalService().getOUUserByLevelCode(getClientToken(), levelCode);
        HttpManager.getInstance().toSubscribe(observable, observer);
    }


    /**
     * 接口别名：	应用列表查询（默认应用）
     * 接口说明：	应用列表查询
     */
    public static void getDefaultAppList(final HttpObserver<TDataBean<List<AppResponse>>> observer) {
        // Token-only request for the default app list.
        Observable observable = getInternalService().getDefaultAppList(getClientToken());
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 应用中心应用列表
     *
     * @param observer
     */
    public static void getAppList(final HttpObserver<TDataBean<List<AppResponse>>> observer) {
        // Token-only request for the app-center list; it uses a different endpoint from
        // getDefaultAppList but returns the same element type.
        Observable observable = getInternalService().getAppList(getClientToken());
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 接口别名：	用户应用SSO Token
     * 接口说明：	用户应用SSO Token
     */
    public static void getAppSSOToken(String bundleId, final HttpObserver<TDataBean<TokenResponse>> observer) {
        // The bundle id selects which app the SSO token is issued for; the token value reaches the
        // observer inside the TokenResponse.
        Observable observable = getInternalService().getAppSSOToken(getClientToken(), bundleId);
        HttpManager.getInstance().toSubscribe(observable, observer);
    }


    /**
     * 接口别名：	验证加密钥匙密码
     * 接口说明：	验证加密钥匙密码
     */
    public static void validSecKey(String keyNo, String keyEmail, final HttpObserver<TDataBean<StatusMessageResponse>> observer) {
        // KeyType is not a parameter; it comes from the "KeyType" preference, so it is "" until
        // that preference has been saved.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("KeyNo", keyNo);
        params.put("KeyType", getKeyType());
        params.put("KeyEmail", keyEmail);
        Observable observable = getInternalService().vaildSecKey(getClientToken(), params);
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 接口别名：	绑定解绑钥匙
     * 接口说明：	绑定解绑钥匙
     */
    public static void bindSecKey(String keyNo, final HttpObserver<TDataBean<StatusMessageResponse>> observer) {
        // Only the key number is sent with the token; the method itself does not choose between
        // binding and unbinding.
        Observable observable = getInternalService().bindSecKey(getClientToken(), keyNo);
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 接口别名：	修改绑定手机
     * 接口说明：	修改绑定手机
     */
    public static void changeMobilePhone(String mobilePhone, String userAnswer, final HttpObserver<TDataBean<ChangeMobileResponse>> observer) {
        // A HashMap is used here, and the userAnswer argument is sent under the key "VerCode".
        Map<String, Object> params = new HashMap<>();
        params.put("MobilePhone", mobilePhone);
        params.put("VerCode", userAnswer);
        Observable observable = getInternalService().changeMobilePhone(getClientToken(), params);
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 解绑设备
     *
     * @param deviceSn
     * @param observer
     */
    public static void unBindDevice(String deviceSn, final HttpObserver<TDataBean<StatusMessageResponse>> observer) {
        // The device serial goes straight to the service together with the stored token.
        Observable observable = getInternalService().unBindDevice(getClientToken(), deviceSn);
        HttpManager.getInstance().toSubscribe(observable, observer);
    }


    /**
     * Token-only request for the user's device list.
     */
    public static void requestMyDeviceList(final HttpObserver<TDataBean<List<MyDeviceResponse>>> observer) {
        Observable<TDataBean<List<MyDeviceResponse>>> observable = getInternalService().getMyDeviceList(getClientToken());
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 接口别名：	用户意见反馈
     * 接口说明：	用户意见反馈
     */
    public static void submitFeedback(String content, final HttpObserver<TDataBean<StatusMessageResponse>> observer) {
        // The feedback text is the only field, sent unencrypted with the stored token.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("Content", content);
        Observable observable = getInternalService().submitFeedback(getClientToken(), params);
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

    /**
     * 接口别名：	刷新用户令牌
     * 接口说明：	刷新用户令牌
     */
    public static void refreshUserToken(final HttpObserver<TDataBean<TokenResponse>> observer) {
        // Sends an empty map, so the stored client token is the only input; this method writes
        // nothing back to preferences, and saving the returned token is left to the observer.
        Map<String, Object> params = new LinkedHashMap<>();
        Observable observable = getInternalService().refreshUserToken(getClientToken(), params);
        HttpManager.getInstance().toSubscribe(observable, observer);
    }

}
