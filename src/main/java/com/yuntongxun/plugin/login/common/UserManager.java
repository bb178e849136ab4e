/*
 * Holds the signed-in user's profile and the hooks around it. The profile is cached in a static
 * field and reloaded from the local database on request, or when the cached account no longer
 * matches the current user id. updateClientInfo replaces the profile, records the user in the app
 * manager, writes the database and notifies the registered listener. Other helpers open an update
 * URL, launch the forced password change screen, copy non-empty version fields into a profile, and
 * fetch an image captcha asynchronously into an ImageView.
 */
package com.yuntongxun.plugin.login.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.common.utils.Base64;
import com.yuntongxun.plugin.common.common.utils.ECPreferenceSettings;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.greendao3.dao.logindao.DBRXClientInfoTools;
import com.yuntongxun.plugin.greendao3.dao.logindao.bean.RXClientInfo;
import com.yuntongxun.plugin.login.baseview.VerifyCodeView;
import com.yuntongxun.plugin.login.net.UserRequestUtils;
import com.yuntongxun.plugin.login.net.model.ImgCodeBase;
import com.yuntongxun.plugin.login.net.model.VersionInfo;
import com.yuntongxun.plugin.login.pcenter.SettingModifyOrSetPwdActivity;
import com.yuntongxun.plugin.okhttp.SimpleCallBack;
import com.yuntongxun.plugin.okhttp.pbsbase.Response;
import com.yuntongxun.plugin.okhttp.pbsbase.ResponseHead;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;

import retrofit2.Call;

public class UserManager {

    /**
     * Flag strings for the "flag" extra of the password screen; FORCED_MODIFY_PASSWORD is the
     * default used by the shorter overloads below.
     */
    public static String REGISTER = "register";
    public static String FIND_PASSWORD = "find_password";
    public static String FORCED_MODIFY_PASSWORD = "force_modify_password";
    public static String MODIFY_PASSWORD = "modify_password";
    public static String SET_NEW_PASSWORD = "set_new_password";
    /**
     * Double-checked singleton. Volatile makes the constructed instance visible to other threads
     * before they skip the lock.
     */
    private static volatile UserManager instance;

    private final static String TAG = "UserManager";
    /**
     * Static cache shared by all callers, while the listener below lives on the singleton
     * instance.
     */
    private static RXClientInfo mClientInfo;
    private IUserListener mIUserListener;


    // 单例相关方法

    public static UserManager getInstance() {
        if (null == instance){
            synchronized (UserManager.class){
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    // 用户相关性

    public static RXClientInfo getClientInfo() {
        return getClientInfo(true);
    }

    /**
     * With cache true, the database is queried only when nothing is cached or the cached account
     * differs from AppMgr's user id, e.g. after switching accounts. With false it always queries.
     * initPluginUser runs on every non-null result, cached or fresh, and null is returned if the
     * query finds nothing.
     */
    public static RXClientInfo getClientInfo(boolean cache) {
        if (cache) {
            if (mClientInfo == null || !mClientInfo.getAccount().equals(AppMgr.getUserId())) {
                mClientInfo = DBRXClientInfoTools.getInstance().queryClientInfo(AppMgr.getUserId());
            }
        } else {
            mClientInfo = DBRXClientInfoTools.getInstance().queryClientInfo(AppMgr.getUserId());
        }
        if (null != mClientInfo) {
            mClientInfo.initPluginUser();
            LogUtil.d(TAG, "[getClientInfo] cache " + cache + " clientInfo " + mClientInfo.toString());
        }
        return mClientInfo;
    }


    public static void setUserListener(IUserListener iUserListener){
        getInstance().mIUserListener = iUserListener;
    }

    public static IUserListener getUserListener(){
        return getInstance().mIUserListener;
    }


    /**
     * Null input is ignored. Otherwise it replaces the cache, refreshes plugin user state, pushes
     * account, password, OA account and name into AppMgr, persists, then notifies the listener
     * with the same object.
     */
    public static void updateClientInfo(RXClientInfo clientInfo){
        if (null == clientInfo){
            return;
        }
        mClientInfo = clientInfo;
        mClientInfo.initPluginUser();
        AppMgr.setAppUser(clientInfo.getAccount(), clientInfo.getClientPwd(),
                clientInfo.getOaAccount(),
                clientInfo.getUsername(),clientInfo.getAccount());
        DBRXClientInfoTools.getInstance().update(clientInfo);
        if (null != getUserListener()){
            getUserListener().onUpdateClientInfo(clientInfo);
        }
    }

    // 打开升级地址
    public static void startUpdater(Context context,String updateUrl) {

        Uri uri = Uri.parse(updateUrl);

        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }


    /**
     * Type defaults to 1 and flag to FORCED_MODIFY_PASSWORD.
     */
    public static void doForceModifyPassword(Context context,String oldPwd) {

        doForceModifyPassword(context,FORCED_MODIFY_PASSWORD,oldPwd, 1);
    }

    public static void doForceModifyPassword(Context context,String oldPwd,int type){
        doForceModifyPassword(context,FORCED_MODIFY_PASSWORD,oldPwd,type);
    }

    /**
     * Starts the password screen with flag, old password and type extras. It then marks
     * registration inactive in preferences right after launching, not after the change succeeds.
     */
    public static void doForceModifyPassword(Context context,String flag,String oldPwd,int type){
        Intent i = new Intent(context, SettingModifyOrSetPwdActivity.class);
        i.putExtra("flag",flag);
        i.putExtra("oldPwdStr",oldPwd);
        i.putExtra("type",type);

        context.startActivity(i);
        AppMgr.savePreference(ECPreferenceSettings.SETTINGS_REGIST_ISACTIVE, false);
    }

    /**
     * Only non-empty fields overwrite the profile, so a partial version response keeps existing
     * values, and null arguments make it a no-op. The profile is changed in memory only and is not
     * saved here.
     */
    public static void parseClientUpdateVersion(VersionInfo versionInfo,RXClientInfo clientInfo) throws IOException, JSONException {

        if (null == versionInfo || null == clientInfo){
            return;
        }
        if (!TextUtils.isEmpty(versionInfo.getVerdesc())){
            clientInfo.setClientVerdesc(versionInfo.getVerdesc());
        }
        if (!TextUtils.isEmpty(versionInfo.getUrl())){
            clientInfo.setDownloadAddr(versionInfo.getUrl());
        }
        if (!TextUtils.isEmpty(versionInfo.getTag())){
            clientInfo.setClientUpdateTag(versionInfo.getTag());
        }
        if (!TextUtils.isEmpty(versionInfo.getVersion())){
            clientInfo.setClientVersion(versionInfo.getVersion());
        }
        if (!TextUtils.isEmpty(versionInfo.getSize())){
            clientInfo.setSize(versionInfo.getSize());
        }
    }

    /**
     * The returned UUID is the same tag sent with the captcha request. It is returned at once,
     * before the image arrives.
     */
    public static String getImgCode(final VerifyCodeView mVerifyCodeView, final ImageView mPic){
        if (null != mVerifyCodeView){
            // The refresh indicator is stopped in both the result and the failure callback, so
            // either outcome ends it.
            mVerifyCodeView.startRefreshCode();
        }
        final String tag = UUID.randomUUID().toString();
        UserRequestUtils.getImgCode(tag, new SimpleCallBack<ImgCodeBase>() {
            @Override
            public void onGetResult(ResponseHead head, ImgCodeBase imgCodeBase) {

                if (null != mVerifyCodeView){
                    mVerifyCodeView.stopRefreshCode();
                }

                // The image is set only when status is "000000" and a Base64 payload is present.
                // Any other reply leaves the previous image in place.
                if("000000".equals(head.getStatusCode()) && null != imgCodeBase && !TextUtils.isEmpty(imgCodeBase.getImgBase64())){

                    try {

                        // Decode errors are caught below and printed. A payload that is not an
                        // image makes decodeByteArray return null, so the view stays unchanged.
                        byte[] byi = Base64.decode(imgCodeBase.getImgBase64());

                        Bitmap imageMap = BitmapFactory.decodeByteArray(byi, 0,
                                byi.length);
                        if (null != imageMap){
                            mPic.setImageBitmap(imageMap);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(Call<Response<ImgCodeBase>> call, Throwable t) {
                if (null != mVerifyCodeView){
                    mVerifyCodeView.stopRefreshCode();
                }
                // The base callback still runs its own failure handling after the indicator stops.
                super.onFailure(call, t);
            }
        });
        return tag;
    }


}
