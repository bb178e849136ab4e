/*
 * Funnels the app's server requests through one lazily created singleton that owns a Retrofit Api
 * built on an OkHttp client with header logging and Stetho inspection. Each request method packs
 * its arguments into a LinkedHashMap or passes them straight through, adds the client token read
 * from preferences, and enqueues the call with the caller's callback, so every call runs
 * asynchronously. Downloads go through a separate client whose interceptor wraps the response body
 * in FileResponseBody together with the callback, and uploads wrap each file in FileRequestBody
 * with the callback. Among the request methods only getHistoryMeetNotices returns its Call, so the
 * caller can keep it after enqueueing.
 */
package cn.com.galnevan.rcgl.net;

import cn.com.galnevan.rcgl.bean.AlertClockInfo;
import cn.com.galnevan.rcgl.bean.EventInfo;
import cn.com.galnevan.rcgl.bean.EventItemInfo;
import cn.com.galnevan.rcgl.bean.FeedbackInfo;
import cn.com.galnevan.rcgl.bean.FileInfo;
import cn.com.galnevan.rcgl.bean.HttpResult;
import cn.com.galnevan.rcgl.bean.OrgInfo;
import cn.com.galnevan.rcgl.bean.UserInfo;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import galnevan.ydpt.base.frame.BaseApplication;
import galnevan.ydpt.base.frame.network.FileRequestBody;
import galnevan.ydpt.base.frame.network.FileResponseBody;
import galnevan.ydpt.base.frame.network.RetrofitCallback;
import galnevan.ydpt.base.frame.utils.PreferUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpManager {

    /**
     * 15000 ms, i.e. 15 seconds, applied only as the connect timeout of both clients; read and
     * write timeouts keep OkHttp's defaults.
     */
    private static final long DEFAULT_TIMEOUT = 1000 * 15;
    private static HttpManager instance;
    /**
     * Read once when the singleton is built: the "rcgl.api.url" system property wins, otherwise
     * the local default is used, and Retrofit requires the value to end with "/".
     */
    private final String baseUrl = System.getProperty("rcgl.api.url", "http://127.0.0.1:30020/ZEMMV2Api/api/");
    private final Api mApi;
    /**
     * Captured when the singleton is created; deviceId and deviceType are read from it on each
     * getNeedMeetNotices call.
     */
    private BaseApplication mApplication = BaseApplication.getApplication();
    private int requestCount;

    private HttpManager() {
        // Sends each OkHttp log line to Logger at debug level.
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.d(message);
            }
        });
        // HEADERS logs request and response lines and headers of every call on the shared client
        // through Logger; bodies, including multipart uploads, are not read or logged.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // Logging is an application interceptor and sees each call once, while Stetho is a network
        // interceptor and sees the request actually sent on the wire.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(httpLoggingInterceptor)
                .addNetworkInterceptor(new StethoInterceptor())
                .build();
        // The Gson converter turns response JSON into the HttpResult types used by the callbacks
        // below.
        mApi = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build().create(Api.class);
    }

    /**
     * The first call builds the client and Api; later calls return the same object, so base URL
     * and application stay fixed from then on.
     */
    public static HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    /**
     * Builds a new client and Api on every call, without the logging and Stetho interceptors of
     * the shared client, and with connection-failure retries turned off.
     */
    public <T> Api getApiWithDownload(RetrofitCallback<T> callback) {
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false) //禁止重连
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The response passes through unchanged except that its body is replaced
                        // by a FileResponseBody wrapping the original body and the caller's
                        // callback; status and headers are kept.
                        Response response = chain.proceed(chain.request());
                        return response.newBuilder()
                                .body(new FileResponseBody<T>(response.body(), callback))
                                .build();
                    }
                })
                .build();


        // Same base URL and converter as the shared Api, so the endpoints match and only the
        // client differs.
        Api api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build().create(Api.class);
        return api;
    }

    public String getClientToken() {

        // Read fresh on every request, so a token stored later applies to the next call without
        // rebuilding the client.
        return PreferUtil.getString("ClientToken", "");
    }

    public void getNeedMeetNotices(Callback<HttpResult<List<EventItemInfo>>> callback) {
        // LinkedHashMap keeps insertion order, so the keys reach the Api in the order they are
        // put.
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("DeviceSN", mApplication.deviceId);
        map.put("DeviceType", mApplication.deviceType);
        mApi.getNeedMeetNotices(getClientToken(), map).enqueue(callback);
    }

    public Call<HttpResult<List<EventItemInfo>>> getHistoryMeetNotices(String startTime,
                                                                       String endTime,
                                                                       String type,
                                                                       String subject,
                                                                       String address,
                                                                       String user,
                                                                       Callback<HttpResult<List<EventItemInfo>>> callback) {
        // Null arguments are kept as null values in the map rather than being dropped here.
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("StartTime", startTime);
        map.put("EndTime", endTime);
        map.put("ConferenceType", type);
        map.put("ConferenceName", subject);
        map.put("Address", address);
        map.put("Member", user);
        // The call is returned after enqueueing; if the caller cancels it, Retrofit reports it to
        // onFailure with call.isCanceled() true.
        Call<HttpResult<List<EventItemInfo>>> call = mApi.getHistoryMeetNotices(getClientToken(), map);
        call.enqueue(callback);
        return call;
    }

    public void getNoticeDetails(String conferenceId, Callback<HttpResult<List<EventInfo>>> callback) {
        mApi.getNoticeDetails(getClientToken(), conferenceId).enqueue(callback);
    }

    /**
     * The same callback serves twice: the download client's interceptor wraps the body with it,
     * and it also receives the enqueued result.
     */
    public void downloadFile(String fileId, RetrofitCallback<ResponseBody> callback) {
        Api api = getApiWithDownload(callback);
        api.downloadAttachFile(getClientToken(), fileId).enqueue(callback);


    }

    public void addFeedback(String conferenceId, String feedback, int isJoin, Callback<HttpResult<Object>> callback) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("ConferenceId", conferenceId);
        map.put("FeedBack", feedback);
        // IsJoin goes out as an int, not a boolean.
        map.put("IsJoin", isJoin);
        mApi.addFeedback(getClientToken(), map).enqueue(callback);
    }

    public void getOUWithUser(String userName, Callback<HttpResult<List<OrgInfo>>> callback) {
        mApi.getOUWithUser(getClientToken(), userName).enqueue(callback);
    }

    public void getOuUserByLevelCode(String levelCode, Callback<HttpResult<List<OrgInfo>>> callback) {
        mApi.getOuUserByLevelCode(getClientToken(), levelCode).enqueue(callback);
    }

    public void getSearchUser(String key, Callback<HttpResult<List<OrgInfo>>> callback) {
        mApi.getSearchUser(getClientToken(), key).enqueue(callback);
    }

    /**
     * Copies the EventInfo fields under the server's key names; note the conference type goes
     * under "Type".
     */
    public void addMeetNotice(EventInfo info, Callback<HttpResult<List<EventInfo>>> callback) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("ConferenceName", info.getConferenceName());
        map.put("StartTime", info.getStartTime());
        map.put("EndTime", info.getEndTime());
        map.put("Address", info.getAddress());
        map.put("Type", info.getConferenceType());
        map.put("Description", info.getDescription());
        map.put("About", info.getAbout());
        map.put("Members", info.getMembers());
        map.put("IsSendMessage", info.getIsSendMessage());
        map.put("NoticeType", info.getNoticeType());
        map.put("Host", info.getHost());
        map.put("Leader", info.getLeader());
        map.put("Remark", info.getRemark());
        map.put("Office", info.getOffice());
        map.put("AlarmClock", info.getAlarmClock());
        map.put("AlarmClock2", info.getAlarmClock2());
        map.put("ConferenceNO", info.getConferenceNO());
        map.put("ImportanceLevel", info.getImportanceLevel());
        map.put("ActivityType", info.getActivityType());
        map.put("MembersStr", info.getMembersStr());
        map.put("StartTimeStr", info.getStartTimeStr());
        map.put("MembersCount", info.getMembersCount());
        map.put("IsOpen", info.getIsOpen());
        map.put("DateRange", info.getDateRange());
        mApi.addMeetNotice(getClientToken(), map).enqueue(callback);
    }

    /**
     * Sends the same keys as addMeetNotice with "ConferenceId" placed first, so a field added to
     * one map usually belongs in the other.
     */
    public void updateMeetNotice(EventInfo info, Callback<HttpResult<Object>> callback) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("ConferenceId", info.getConferenceId());
        map.put("ConferenceName", info.getConferenceName());
        map.put("StartTime", info.getStartTime());
        map.put("EndTime", info.getEndTime());
        map.put("Address", info.getAddress());
        map.put("Type", info.getConferenceType());
        map.put("Description", info.getDescription());
        map.put("About", info.getAbout());
        map.put("Members", info.getMembers());
        map.put("IsSendMessage", info.getIsSendMessage());
        map.put("NoticeType", info.getNoticeType());
        map.put("Host", info.getHost());
        map.put("Leader", info.getLeader());
        map.put("Remark", info.getRemark());
        map.put("Office", info.getOffice());
        map.put("AlarmClock", info.getAlarmClock());
        map.put("AlarmClock2", info.getAlarmClock2());
        map.put("ConferenceNO", info.getConferenceNO());
        map.put("ImportanceLevel", info.getImportanceLevel());
        map.put("ActivityType", info.getActivityType());
        map.put("MembersStr", info.getMembersStr());
        map.put("StartTimeStr", info.getStartTimeStr());
        map.put("MembersCount", info.getMembersCount());
        map.put("IsOpen", info.getIsOpen());
        map.put("DateRange", info.getDateRange());
        mApi.updateMeetNotice(getClientToken(), map).enqueue(callback);
    }

    public void deleteMeetNotice(String id, Callback<HttpResult<Object>> callback) {
        mApi.deleteMeetNotice(getClientToken(), id).enqueue(callback);
    }

    public void getFeedbackList(String conferenceId, Callback<HttpResult<List<FeedbackInfo>>> callback) {
        mApi.getFeedbackList(getClientToken(), conferenceId).enqueue(callback);
    }

    public void updateMeetAlarmClock(AlertClockInfo alertClockInfo, Callback<HttpResult<Object>> callback) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        // Only the conference id, clock value and clock type are sent; the other conference fields
        // are untouched by this request.
        map.put("ConferenceId", alertClockInfo.getConferenceId());
        map.put("AlarmClock", alertClockInfo.getAlarmClock());
        map.put("ClockType", alertClockInfo.getClockType());
        mApi.updateMeetAlarmClock(getClientToken(), map).enqueue(callback);
    }

    public void getUserInfo(Callback<HttpResult<List<UserInfo>>> callback) {
        // The endpoint used is getMyRoles, with its result typed as a list of UserInfo.
        mApi.getMyRoles(getClientToken()).enqueue(callback);
    }

    public void upload(List<FileInfo> files, String conferenceId, RetrofitCallback<HttpResult<Object>> callback) {
        // Only the conference id travels as a String-valued map beside the file parts.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("ConferenceId", conferenceId);

        List<MultipartBody.Part> parts = new ArrayList<>();
        // An empty list sends no file parts; a null local path makes new File throw
        // NullPointerException here, before anything is enqueued.
        for (FileInfo f : files) {
            File file = new File(f.getLocalPath());
            // The file is not opened yet; a missing file fails only when the body is written, and
            // that failure reaches the callback's onFailure.
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // Every part is wrapped with the same callback, so with several files that one
            // callback is handed all the parts as well as the final result.
            FileRequestBody fileRequestBody = new FileRequestBody(requestBody, callback);
            // The form field name and the file name are both the file's own name, so two files
            // sharing a name produce parts with the same field name.
            MultipartBody.Part part = MultipartBody.Part.createFormData(file.getName(), file.getName(), fileRequestBody);
            parts.add(part);
        }

        mApi.uploadAttachFile(getClientToken(), map, parts).enqueue(callback);

    }

    public void deleteFile(String id, Callback<HttpResult<Object>> callback) {
        mApi.deleteAttachFile(getClientToken(), id).enqueue(callback);
    }

    public void addForeignUser(OrgInfo orgInfo, Callback<HttpResult<OrgInfo>> callback) {
        // Only name, department, mobile phone, position and email are sent for the new user.
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("UserName", orgInfo.getUserName());
        map.put("Department", orgInfo.getDepartment());
        map.put("MobilePhone", orgInfo.getMobilePhone());
        map.put("Position", orgInfo.getPosition());
        map.put("Email", orgInfo.getEmail());
        mApi.addForeignUser(getClientToken(), map).enqueue(callback);
    }

    public void getForeignUsers(Callback<HttpResult<List<OrgInfo>>> callback) {
        mApi.getForeignUsers(getClientToken(), "").enqueue(callback);
    }


}
