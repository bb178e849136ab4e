package cn.com.galnevan.EnterpriseHall.service;

import android.content.Context;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import in.srain.cube.d.a_2;
import in.srain.cube.d.f;
import in.srain.cube.d.j;
import in.srain.cube.d.o;
import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestHandler;
import in.srain.cube.request.SimpleRequest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Enterprise Hall back end (…/ZEMMInterfaceExt/api/Controller/Action). Each call posts form fields,
 * with the device serial number and the access token, through cube-sdk's request classes, and hands the
 * JSON answer to the caller's handler: c on the worker thread, then e (with what c returned, or the raw
 * answer when c returned nothing) or a on the main thread. The base address is the setting "eh.api.url".
 */
public class ApiClient {

    private static ApiClient instance;

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public static String getBaseUrl() {
        String url = System.getProperty("eh.api.url", "https://mdm.example/ZEMMInterfaceExt/api/");
        return url.endsWith("/") ? url : url + "/";
    }

    private Context context() {
        return EHApplication.getInstance();
    }

    public String getToken() {
        return PreferenceUtils.getString(context(), "AccessToken");
    }

    private Map<String, Object> params(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("DeviceSN", PreferenceUtils.getString(context(), "DeviceSN"));
        map.put("DeviceType", PreferenceUtils.getString(context(), "DeviceType"));
        map.put("Token", getToken());
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return map;
    }

    /** Posts the fields to the action (such as "User/VerifyLogin"); handler may be null. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public a_2<j> post(String action, Map<String, Object> fields, final o handler) {
        final SimpleRequest<Object> request = new SimpleRequest<Object>();
        request.setRequestHandler(new RequestHandler<Object>() {
            @Override
            public Object processOriginData(JsonData data) {
                j result = new j(data);
                if (handler == null) {
                    return result;
                }
                Object processed = handler.c(result);
                return processed != null ? processed : result;
            }

            @Override
            public void onRequestFinish(Object data) {
                if (handler != null) {
                    handler.e(data);
                }
            }

            @Override
            public void onRequestFail(FailData failData) {
                if (handler != null) {
                    handler.a(new f(failData));
                }
            }
        });
        request.getRequestData().setRequestUrl(getBaseUrl() + action);
        request.getRequestData().addPostData(fields);
        request.getRequestData().usePost(true);
        request.send();
        return new a_2<j>(request);
    }

    /** The same post, answered on the calling thread; null when the back end can't be reached. */
    public j postSync(String action, Map<String, Object> fields) {
        SimpleRequest<JsonData> request = new SimpleRequest<JsonData>(new RequestHandler<JsonData>() {
            @Override
            public JsonData processOriginData(JsonData data) {
                return data;
            }

            @Override
            public void onRequestFinish(JsonData data) {
            }

            @Override
            public void onRequestFail(FailData failData) {
            }
        });
        request.getRequestData().setRequestUrl(getBaseUrl() + action);
        request.getRequestData().addPostData(fields);
        request.getRequestData().usePost(true);
        JsonData data = request.requestSync();
        return data == null || request.getFailData() != null ? null : new j(data);
    }

    public void cancelRequest(a_2<?> request) {
        if (request != null) {
            request.cancel();
        }
    }

    public void cancelRequests(a_2<?>... requests) {
        if (requests != null) {
            for (a_2<?> request : requests) {
                cancelRequest(request);
            }
        }
    }

    // ---- device and login

    /** The registration state of this device. */
    public a_2<j> getDeviceStatus(o handler) {
        return post("Device/GetDeviceStatus", params(), handler);
    }

    public a_2<j> verifyLogin(String account, String password, int failCount, o handler) {
        return post("User/VerifyLogin", params("Account", account, "Password", password, "FailCount", failCount), handler);
    }

    /** The logged-in user's own information. */
    public a_2<j> getUserInfo(final o handler) {
        return post("User/GetUserInfo", params(), new o() {
            @Override
            public Object c(j data) {
                saveOwnInfo(data);
                return handler == null ? null : handler.c(data);
            }

            @Override
            public void e(Object data) {
                if (handler != null) handler.e(data);
            }

            @Override
            public void a(f error) {
                if (handler != null) handler.a(error);
            }
        });
    }

    /** Keeps the logged-in user's id, name, phone number and IM rights in the settings. */
    private void saveOwnInfo(j data) {
        try {
            org.json.JSONObject json = new org.json.JSONObject(data.qj());
            if (!"Success".equalsIgnoreCase(json.optString("Status"))) return;
            org.json.JSONObject user = json.getJSONObject("Data");
            Context c = context();
            PreferenceUtils.put(c, "UserId", user.optString("UserId"));
            PreferenceUtils.put(c, "UserName", user.optString("Name"));
            PreferenceUtils.put(c, "ImLoginId", user.optString("ImLoginId"));
            PreferenceUtils.put(c, "IMAuth", user.optInt("IMAuth"));
            String phone = user.optString("PhoneNumber");
            PreferenceUtils.put(c, "PhoneNumber", phone);
            PreferenceUtils.put(c, "IsBindPhoneNumber", user.optBoolean("IsBindPhoneNumber") && phone.length() > 0);
            new cn.com.galnevan.EnterpriseHall.db.UserDao(c).save(UserInfoCallback.toUserInfo(user));
        } catch (org.json.JSONException ignored) {
        }
    }

    public a_2<j> reportLoginResult(String secAccessAddr, String loginType, String nonce, String result,
                                    String message, o handler) {
        return post("Device/ReportLoginResult", params("SecAccessAddr", secAccessAddr, "LoginType", loginType,
                "Nonce", nonce, "Result", result, "Message", message), handler);
    }

    /** The secure gateway's address, "host:port" (called from a worker thread). */
    public j getSecAccessAddr(boolean hasKey) {
        return postSync("Gateway/GetSecAccessAddr", params("HasKey", hasKey ? 1 : 0));
    }

    /** The ports the gateway client should listen on (called from a worker thread). */
    public j getSecPortList(boolean hasKey) {
        return postSync("Gateway/GetSecPortList", params("HasKey", hasKey ? 1 : 0));
    }

    // ---- phone number binding and device unlock

    /** Checks that the number may be bound (the first step before an SMS code is sent). */
    public a_2<j> requestVerificationCode(String phoneNumber, o handler) {
        return post("Phone/CheckPhoneNumber", params("PhoneNumber", phoneNumber), handler);
    }

    /** Sends an SMS code to the number. */
    public a_2<j> sendVerificationCode(String phoneNumber, o handler) {
        return post("Phone/SendCode", params("PhoneNumber", phoneNumber), handler);
    }

    /** Checks the SMS code; the back end binds the number and unlocks the device. */
    public a_2<j> submitVerificationCode(String phoneNumber, String code, o handler) {
        return post("Phone/VerifyCode", params("PhoneNumber", phoneNumber, "Code", code), handler);
    }

    /** Sends an SMS code to the bound number, before it is changed. */
    public a_2<j> getVerificationCode(String phoneNumber, o handler) {
        return sendVerificationCode(phoneNumber, handler);
    }

    /** Checks the SMS code of the bound number, before it is changed. */
    public a_2<j> verifyPhoneNumber(String phoneNumber, String code, o handler) {
        return post("Phone/CheckCode", params("PhoneNumber", phoneNumber, "Code", code), handler);
    }

    // ---- users

    /** One user by id. */
    public a_2<j> getUserInfo(String userId, o handler) {
        return post("User/GetUserInfoById", params("UserId", userId), handler);
    }

    public a_2<j> queryUserInfo(String userId, o handler) {
        return getUserInfo(userId, handler);
    }

    public a_2<j> requestUserInfo(String userId, o handler) {
        return getUserInfo(userId, handler);
    }

    public a_2<j> fetchUser(String userId, o handler) {
        return getUserInfo(userId, handler);
    }

    public a_2<j> loadUserInfo(String userId, o handler) {
        return getUserInfo(userId, handler);
    }

    /** Several users, ids separated by commas. */
    public a_2<j> getUsersInfo(String userIds, o handler) {
        return post("User/GetUsersInfo", params("UserIds", userIds), handler);
    }

    public a_2<j> requestUserInfos(String userIds, o handler) {
        return getUsersInfo(userIds, handler);
    }

    public a_2<j> fetchUserInfos(String userIds, o handler) {
        return getUsersInfo(userIds, handler);
    }

    public a_2<j> fetchUsers(String userIds, o handler) {
        return getUsersInfo(userIds, handler);
    }

    /** Binds the IM account to the user. */
    public a_2<j> bindImAccount(String userId, String imAccount, o handler) {
        return post("User/BindImAccount", params("UserId", userId, "ImAccount", imAccount), handler);
    }

    /** A push to an offline chat partner. */
    public a_2<j> pushOfflineMessage(String userId, String content, String extras, o handler) {
        return post("Push/PushMessage", params("Receivers", userId, "Content", content, "Extras", extras), handler);
    }

    /** A push to several users, ids separated by commas. */
    public a_2<j> pushMessage(String receivers, String content, String extras, o handler) {
        return post("Push/PushMessage", params("Receivers", receivers, "Content", content, "Extras", extras), handler);
    }
    /** A push to one user (friend requests). */
    public a_2<j> sendPush(String receiver, String content, String extras, o handler) {
        return pushMessage(receiver, content, extras, handler);
    }

    /** The notices of one app, or of all apps when bundleId is empty. */
    public a_2<j> loadAppNotices(String bundleId, o handler) {
        return post("Notice/GetAppNotices", params("BundleId", bundleId), handler);
    }

    /** The units and people directly under a unit ("" for the top). */
    public a_2<j> getOrgList(String parentId, o handler) {
        return post("Org/GetOrgList", params("ParentId", parentId), handler);
    }

    public a_2<j> requestOrgTree(String parentId, o handler) {
        return getOrgList(parentId, handler);
    }

    /** My special-attention users. */
    public a_2<j> getFocusUsers(o handler) {
        return post("Focus/GetFocusUsers", params(), handler);
    }

    public a_2<j> addFocusUsers(String userIds, o handler) {
        return post("Focus/AddFocusUsers", params("UserIds", userIds), handler);
    }

    public a_2<j> removeFocusUser(String userId, o handler) {
        return post("Focus/RemoveFocusUser", params("UserId", userId), handler);
    }

    // ---- apps

    /** The store's apps this user may use (the answer goes to the task). */
    public a_2<j> submitTask(RefreshTask task) {
        return post("App/GetAppList", params(), task);
    }

    /** The newest version the store offers of an app (the hall's own, by its package name). */
    public a_2<j> getLatestVersion(String bundleId, o handler) {
        return post("App/GetLatestVersion", params("BundleId", bundleId), handler);
    }

    public a_2<j> requestAppDetail(String bundleId, o handler) {
        return post("App/GetAppDetail", params("BundleId", bundleId), handler);
    }

    /** Tells the back end an app was opened, installed or removed (AppInfo.OperationType ordinal). */
    public a_2<j> reportAppOperation(String bundleId, int operation, o handler) {
        return post("App/ReportAppOperation", params("BundleId", bundleId, "OperationType", operation), handler);
    }

    /** The apps on this device: bundle ids and versions, each separated by commas. */
    public a_2<j> requestSaveDeviceApp(String bundleIds, String versions, o handler) {
        return post("App/SaveDeviceApp", params("BundleIds", bundleIds, "AppVerNos", versions), handler);
    }

    // ---- settings

    public a_2<j> setAvatar(String avatarId, o handler) {
        return post("User/SetAvatar", params("AvatarId", avatarId), handler);
    }

    /** The Knox licence keys of this device. */
    public a_2<j> execute(ApiRequest request) {
        return post("Device/GetKnoxLicense", params(), request);
    }

    /** Unbinds this device from the user. */
    public a_2<j> submit(RequestTask task) {
        return post("Device/UnbindDevice", params(), task);
    }

    public a_2<j> execute(RequestTask task) {
        return submit(task);
    }
}
