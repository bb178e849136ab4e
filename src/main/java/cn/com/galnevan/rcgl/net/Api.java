package cn.com.galnevan.rcgl.net;

import cn.com.galnevan.rcgl.bean.EventInfo;
import cn.com.galnevan.rcgl.bean.EventItemInfo;
import cn.com.galnevan.rcgl.bean.FeedbackInfo;
import cn.com.galnevan.rcgl.bean.HttpResult;
import cn.com.galnevan.rcgl.bean.OrgInfo;
import cn.com.galnevan.rcgl.bean.UserInfo;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

/**
 * The calendar back end (meeting notices). Every call carries the ClientToken header; paths are
 * relative to HttpManager's base URL.
 */
public interface Api {
    @POST("MeetNotice/GetNeedMeetNotices")
    Call<HttpResult<List<EventItemInfo>>> getNeedMeetNotices(@Header("ClientToken") String token, @Body Map<String, Object> body);

    @POST("MeetNotice/GetHistoryMeetNotices")
    Call<HttpResult<List<EventItemInfo>>> getHistoryMeetNotices(@Header("ClientToken") String token, @Body Map<String, Object> body);

    @GET("MeetNotice/GetNoticeDetails")
    Call<HttpResult<List<EventInfo>>> getNoticeDetails(@Header("ClientToken") String token, @Query("ConferenceId") String conferenceId);

    @Streaming
    @GET("MeetNotice/DownloadAttachFile")
    Call<ResponseBody> downloadAttachFile(@Header("ClientToken") String token, @Query("FileId") String fileId);

    @POST("MeetNotice/AddFeedback")
    Call<HttpResult<Object>> addFeedback(@Header("ClientToken") String token, @Body Map<String, Object> body);

    @GET("MeetNotice/GetOUWithUser")
    Call<HttpResult<List<OrgInfo>>> getOUWithUser(@Header("ClientToken") String token, @Query("UserName") String userName);

    @GET("MeetNotice/GetOuUserByLevelCode")
    Call<HttpResult<List<OrgInfo>>> getOuUserByLevelCode(@Header("ClientToken") String token, @Query("LevelCode") String levelCode);

    @GET("MeetNotice/GetSearchUser")
    Call<HttpResult<List<OrgInfo>>> getSearchUser(@Header("ClientToken") String token, @Query("Key") String key);

    @POST("MeetNotice/AddMeetNotice")
    Call<HttpResult<List<EventInfo>>> addMeetNotice(@Header("ClientToken") String token, @Body Map<String, Object> body);

    @POST("MeetNotice/UpdateMeetNotice")
    Call<HttpResult<Object>> updateMeetNotice(@Header("ClientToken") String token, @Body Map<String, Object> body);

    @GET("MeetNotice/DeleteMeetNotice")
    Call<HttpResult<Object>> deleteMeetNotice(@Header("ClientToken") String token, @Query("ConferenceId") String conferenceId);

    @GET("MeetNotice/GetFeedbackList")
    Call<HttpResult<List<FeedbackInfo>>> getFeedbackList(@Header("ClientToken") String token, @Query("ConferenceId") String conferenceId);

    @POST("MeetNotice/UpdateMeetAlarmClock")
    Call<HttpResult<Object>> updateMeetAlarmClock(@Header("ClientToken") String token, @Body Map<String, Object> body);

    @GET("MeetNotice/GetMyRoles")
    Call<HttpResult<List<UserInfo>>> getMyRoles(@Header("ClientToken") String token);

    @Multipart
    @POST("MeetNotice/UploadAttachFile")
    Call<HttpResult<Object>> uploadAttachFile(@Header("ClientToken") String token, @QueryMap Map<String, String> query, @Part List<MultipartBody.Part> files);

    @GET("MeetNotice/DeleteAttachFile")
    Call<HttpResult<Object>> deleteAttachFile(@Header("ClientToken") String token, @Query("FileId") String fileId);

    @POST("MeetNotice/AddForeignUser")
    Call<HttpResult<OrgInfo>> addForeignUser(@Header("ClientToken") String token, @Body Map<String, Object> body);

    @GET("MeetNotice/GetForeignUsers")
    Call<HttpResult<List<OrgInfo>>> getForeignUsers(@Header("ClientToken") String token, @Query("Key") String key);
}
