package cn.com.galnevan.EnterpriseHall.service;

import android.content.Context;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import in.srain.cube.request.FailData;
import in.srain.cube.request.IRequest;
import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestHandler;
import in.srain.cube.request.SimpleRequest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Enterprise Hall back end (…/ZEMMInterfaceExt/api/Controller/Action). Each call posts form fields,
 * with the device serial number and the access token, through cube-sdk's request classes, and hands the
 * JSON answer to the caller's handler: processOriginData on the worker thread, then onRequestFinish (with
 * what processOriginData returned, or the raw answer when it returned nothing) or onRequestFail on the main
 * thread. The base address is the setting "eh.api.url".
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
    public IRequest<Object> post(String action, Map<String, Object> fields, final RequestHandler handler) {
        final SimpleRequest<Object> request = new SimpleRequest<Object>();
        request.setRequestHandler(new RequestHandler<Object>() {
            @Override
            public Object processOriginData(JsonData data) {
                if (handler == null) {
                    return data;
                }
                Object processed = handler.processOriginData(data);
                return processed != null ? processed : data;
            }

            @Override
            public void onRequestFinish(Object data) {
                if (handler != null) {
                    handler.onRequestFinish(data);
                }
            }

            @Override
            public void onRequestFail(FailData failData) {
                if (handler != null) {
                    handler.onRequestFail(failData);
                }
            }
        });
        request.getRequestData().setRequestUrl(getBaseUrl() + action);
        request.getRequestData().addPostData(fields);
        request.getRequestData().usePost(true);
        request.send();
        return request;
    }

    /** The same post, answered on the calling thread; null when the back end can't be reached. */
    public JsonData postSync(String action, Map<String, Object> fields) {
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
        return data == null || request.getFailData() != null ? null : data;
    }

    public void cancelRequest(IRequest<?> request) {
        if (request != null) {
            request.cancelRequest();
        }
    }

    public void cancelRequests(IRequest<?>... requests) {
        if (requests != null) {
            for (IRequest<?> request : requests) {
                cancelRequest(request);
            }
        }
    }

    // ---- device and login

    /** The registration state of this device. */
    public IRequest<Object> getDeviceStatus(RequestHandler handler) {
        return post("Device/GetDeviceStatus", params(), handler);
    }

    public IRequest<Object> verifyLogin(String account, String password, int failCount, RequestHandler handler) {
        return post("User/VerifyLogin", params("Account", account, "Password", password, "FailCount", failCount), handler);
    }

    /** The logged-in user's own information. */
    public IRequest<Object> getUserInfo(final RequestHandler handler) {
        return post("User/GetUserInfo", params(), new RequestHandler() {
            @Override
            public Object processOriginData(JsonData data) {
                saveOwnInfo(data);
                return handler == null ? null : handler.processOriginData(data);
            }

            @Override
            public void onRequestFinish(Object data) {
                if (handler != null) handler.onRequestFinish(data);
            }

            @Override
            public void onRequestFail(FailData error) {
                if (handler != null) handler.onRequestFail(error);
            }
        });
    }

    /** Keeps the logged-in user's id, name, phone number and IM rights in the settings. */
    private void saveOwnInfo(JsonData data) {
        try {
            org.json.JSONObject json = new org.json.JSONObject(data.toString());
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

    public IRequest<Object> reportLoginResult(String secAccessAddr, String loginType, String nonce, String result,
                                              String message, RequestHandler handler) {
        return post("Device/ReportLoginResult", params("SecAccessAddr", secAccessAddr, "LoginType", loginType,
                "Nonce", nonce, "Result", result, "Message", message), handler);
    }

    /** The secure gateway's address, "host:port" (called from a worker thread). */
    public JsonData getSecAccessAddr(boolean hasKey) {
        return postSync("Gateway/GetSecAccessAddr", params("HasKey", hasKey ? 1 : 0));
    }

    /** The ports the gateway client should listen on (called from a worker thread). */
    public JsonData getSecPortList(boolean hasKey) {
        return postSync("Gateway/GetSecPortList", params("HasKey", hasKey ? 1 : 0));
    }

    // ---- phone number binding and device unlock

    /** Checks that the number may be bound (the first step before an SMS code is sent). */
    public IRequest<Object> requestVerificationCode(String phoneNumber, RequestHandler handler) {
        return post("Phone/CheckPhoneNumber", params("PhoneNumber", phoneNumber), handler);
    }

    /** Sends an SMS code to the number. */
    public IRequest<Object> sendVerificationCode(String phoneNumber, RequestHandler handler) {
        return post("Phone/SendCode", params("PhoneNumber", phoneNumber), handler);
    }

    /** Checks the SMS code; the back end binds the number and unlocks the device. */
    public IRequest<Object> submitVerificationCode(String phoneNumber, String code, RequestHandler handler) {
        return post("Phone/VerifyCode", params("PhoneNumber", phoneNumber, "Code", code), handler);
    }

    /** Sends an SMS code to the bound number, before it is changed. */
    public IRequest<Object> getVerificationCode(String phoneNumber, RequestHandler handler) {
        return sendVerificationCode(phoneNumber, handler);
    }

    /** Checks the SMS code of the bound number, before it is changed. */
    public IRequest<Object> verifyPhoneNumber(String phoneNumber, String code, RequestHandler handler) {
        return post("Phone/CheckCode", params("PhoneNumber", phoneNumber, "Code", code), handler);
    }

    // ---- users

    /** One user by id. */
    public IRequest<Object> getUserInfo(String userId, RequestHandler handler) {
        return post("User/GetUserInfoById", params("UserId", userId), handler);
    }

    public IRequest<Object> queryUserInfo(String userId, RequestHandler handler) {
        return getUserInfo(userId, handler);
    }

    public IRequest<Object> requestUserInfo(String userId, RequestHandler handler) {
        return getUserInfo(userId, handler);
    }

    public IRequest<Object> fetchUser(String userId, RequestHandler handler) {
        return getUserInfo(userId, handler);
    }

    public IRequest<Object> loadUserInfo(String userId, RequestHandler handler) {
        return getUserInfo(userId, handler);
    }

    /** Several users, ids separated by commas. */
    public IRequest<Object> getUsersInfo(String userIds, RequestHandler handler) {
        return post("User/GetUsersInfo", params("UserIds", userIds), handler);
    }

    public IRequest<Object> requestUserInfos(String userIds, RequestHandler handler) {
        return getUsersInfo(userIds, handler);
    }

    public IRequest<Object> fetchUserInfos(String userIds, RequestHandler handler) {
        return getUsersInfo(userIds, handler);
    }

    public IRequest<Object> fetchUsers(String userIds, RequestHandler handler) {
        return getUsersInfo(userIds, handler);
    }

    /** Binds the IM account to the user. */
    public IRequest<Object> bindImAccount(String userId, String imAccount, RequestHandler handler) {
        return post("User/BindImAccount", params("UserId", userId, "ImAccount", imAccount), handler);
    }

    /** A push to an offline chat partner. */
    public IRequest<Object> pushOfflineMessage(String userId, String content, String extras, RequestHandler handler) {
        return post("Push/PushMessage", params("Receivers", userId, "Content", content, "Extras", extras), handler);
    }

    /** A push to several users, ids separated by commas. */
    public IRequest<Object> pushMessage(String receivers, String content, String extras, RequestHandler handler) {
        return post("Push/PushMessage", params("Receivers", receivers, "Content", content, "Extras", extras), handler);
    }
    /** A push to one user (friend requests). */
    public IRequest<Object> sendPush(String receiver, String content, String extras, RequestHandler handler) {
        return pushMessage(receiver, content, extras, handler);
    }

    /** The notices of one app, or of all apps when bundleId is empty. */
    public IRequest<Object> loadAppNotices(String bundleId, RequestHandler handler) {
        return post("Notice/GetAppNotices", params("BundleId", bundleId), handler);
    }

    /** The units and people directly under a unit ("" for the top). */
    public IRequest<Object> getOrgList(String parentId, RequestHandler handler) {
        return post("Org/GetOrgList", params("ParentId", parentId), handler);
    }

    public IRequest<Object> requestOrgTree(String parentId, RequestHandler handler) {
        return getOrgList(parentId, handler);
    }

    /** My special-attention users. */
    public IRequest<Object> getFocusUsers(RequestHandler handler) {
        return post("Focus/GetFocusUsers", params(), handler);
    }

    public IRequest<Object> addFocusUsers(String userIds, RequestHandler handler) {
        return post("Focus/AddFocusUsers", params("UserIds", userIds), handler);
    }

    public IRequest<Object> removeFocusUser(String userId, RequestHandler handler) {
        return post("Focus/RemoveFocusUser", params("UserId", userId), handler);
    }

    // ---- apps

    /** The store's apps this user may use (the answer goes to the task). */
    public IRequest<Object> submitTask(RefreshTask task) {
        return post("App/GetAppList", params(), task);
    }

    /** The newest version the store offers of an app (the hall's own, by its package name). */
    public IRequest<Object> getLatestVersion(String bundleId, RequestHandler handler) {
        return post("App/GetLatestVersion", params("BundleId", bundleId), handler);
    }

    public IRequest<Object> requestAppDetail(String bundleId, RequestHandler handler) {
        return post("App/GetAppDetail", params("BundleId", bundleId), handler);
    }

    /** Tells the back end an app was opened, installed or removed (AppInfo.OperationType ordinal). */
    public IRequest<Object> reportAppOperation(String bundleId, int operation, RequestHandler handler) {
        return post("App/ReportAppOperation", params("BundleId", bundleId, "OperationType", operation), handler);
    }

    /** The apps on this device: bundle ids and versions, each separated by commas. */
    public IRequest<Object> requestSaveDeviceApp(String bundleIds, String versions, RequestHandler handler) {
        return post("App/SaveDeviceApp", params("BundleIds", bundleIds, "AppVerNos", versions), handler);
    }

    // ---- settings

    public IRequest<Object> setAvatar(String avatarId, RequestHandler handler) {
        return post("User/SetAvatar", params("AvatarId", avatarId), handler);
    }

    /** The Knox licence keys of this device. */
    public IRequest<Object> execute(ApiRequest request) {
        return post("Device/GetKnoxLicense", params(), request);
    }

    /** Unbinds this device from the user. */
    public IRequest<Object> submit(RequestTask task) {
        return post("Device/UnbindDevice", params(), task);
    }

    public IRequest<Object> execute(RequestTask task) {
        return submit(task);
    }
}
