/*
 * Supplies the chat plugin's host-side callbacks as one lazily created singleton. Most of the code
 * turns chat accounts into display names and avatars. It tries the signed-in user,
 * customer-service and push accounts, and the local contact and employee tables first. Only after
 * that does it ask the server by user id. Server results are written back to the employee table,
 * cached in memberInfos and passed to any member-info listener for that account, while
 * requestUserMap holds the pending requests so that the same account or recipient list is not
 * fetched twice. The rest opens app screens for picking members, forwarding and joining a group by
 * QR code, keeping a one-shot callback that setResult later delivers.
 */
package cn.com.galnevan.ydpt.home.im.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.com.galnevan.utils.CommonUtil;
import cn.com.galnevan.utils.DisplayUtil;
import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.R;
import cn.com.galnevan.ydpt.home.action.HomeReactAction;
import cn.com.galnevan.ydpt.home.action.UserInfoAction;
import cn.com.galnevan.ydpt.home.action.im.ForwardMessageAction;
import cn.com.galnevan.ydpt.home.action.im.SelectMembersAction;
import cn.com.galnevan.ydpt.home.common.ou.AvatarType;
import cn.com.galnevan.ydpt.home.glide.CircularBitmapImageViewTarget;
import cn.com.galnevan.ydpt.home.glide.RoundedDrawable;
import cn.com.galnevan.ydpt.home.network.ApiManager;
import cn.com.galnevan.ydpt.home.network.response.UserResponseById;
import cn.com.galnevan.ytx.im.transfer.RXConfirmDialog;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.ui.tools.DoubleTapFilter;
import com.yuntongxun.plugin.greendao3.dao.contactdao.DBRXEmployeeTools;
import com.yuntongxun.plugin.greendao3.dao.contactdao.DBRXFriendTools;
import com.yuntongxun.plugin.greendao3.dao.contactdao.DBSpecialFocusContactTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXGroupMemberTools;
import com.yuntongxun.plugin.greendao3.helper.RXContactHelper;
import com.yuntongxun.plugin.greendao3.helper.RXEmployee;
import com.yuntongxun.plugin.im.common.RXNotificationMgr;
import com.yuntongxun.plugin.im.manager.IMPluginManager;
import com.yuntongxun.plugin.im.manager.OnAccountStatusListener;
import com.yuntongxun.plugin.im.manager.OnExitChattingActivity;
import com.yuntongxun.plugin.im.manager.OnIMBindViewListener;
import com.yuntongxun.plugin.im.manager.OnMessageCallback;
import com.yuntongxun.plugin.im.manager.OnMiniAppListener;
import com.yuntongxun.plugin.im.manager.OnQueryEmployeeByAccountOrMtelListener;
import com.yuntongxun.plugin.im.manager.OnQueryStatusByAccountListener;
import com.yuntongxun.plugin.im.manager.OnReturnIdsCallback;
import com.yuntongxun.plugin.im.manager.OnReturnIdsClickListener;
import com.yuntongxun.plugin.im.manager.OnSendFileMessageListener;
import com.yuntongxun.plugin.im.manager.OnSendFileMessagePreviewListener;
import com.yuntongxun.plugin.im.manager.OnUplodeFileListener;
import com.yuntongxun.plugin.im.manager.RETURN_TYPE;
import com.yuntongxun.plugin.im.proxy.custom.ConversationUser;
import com.yuntongxun.plugin.im.proxy.custom.CustomerServiceType;
import com.yuntongxun.plugin.im.proxy.member.OnSyncMemberInfoListener;
import com.yuntongxun.plugin.im.ui.group.OnGroupShareCodeListerner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import galnevan.ydpt.base.frame.model.SelectFromType;
import galnevan.ydpt.base.frame.network.HttpObserver;
import galnevan.ydpt.base.frame.network.bean.TDataBean;
import galnevan.ydpt.base.frame.utils.CustomDialogManager;

/**
 * 融信插件服务类
 */

public class ChattingImpl implements
        OnReturnIdsClickListener,
        OnSendFileMessagePreviewListener,
        OnIMBindViewListener,
        OnQueryStatusByAccountListener,
        OnExitChattingActivity,
        OnGroupShareCodeListerner, com.yuntongxun.plugin.zxing.GroupQRCodeListener,
        OnUplodeFileListener, OnAccountStatusListener, OnQueryEmployeeByAccountOrMtelListener, OnMiniAppListener {

    /**
     * Log tag for every LogUtil call in this class.
     */
    public static final String TAG = "RongXin.RXContactHelper";
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile ChattingImpl instance;
    /**
     * Cap on pending requests: onBindAvatarView and onUpdateAccountInfo start no new single-user
     * request once the map holds 40 entries, but requestUserInfoBatchTask does not check this cap.
     */
    private final static int MAX_REQUEST_COUNT = 40;
    /**
     * Pending requests, keyed by a "zsy" account for single lookups or by the raw recipients JSON
     * string for batch lookups. The observer is put in before the call and removed on success or
     * error, so a key that is present means the request is still in flight and a repeat is
     * skipped. The capacity of 40 only sizes the map.
     */
    private Map<String, HttpObserver> requestUserMap = Collections.synchronizedMap(new LinkedHashMap<String, HttpObserver>(MAX_REQUEST_COUNT));
    /**
     * Names from server responses, keyed by "zsy"-prefixed account. Every put is skipped when the
     * key already exists, so the first name stored for an account is kept until destroyData clears
     * the map.
     */
    private Map<String, String> memberInfos = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    /**
     * One options object is shared by all loadAvatar calls; its placeholder and error drawables
     * are overwritten on each call before the load starts.
     */
    private RequestOptions requestOptions = new RequestOptions();

    private ChattingImpl() {
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two racing threads from each creating one.
     */
    public static ChattingImpl getInstance() {
        if (instance == null) {
            synchronized (ChattingImpl.class) {
                if (instance == null) {
                    instance = new ChattingImpl();
                }
            }
        }

        return instance;
    }

    public boolean containsAccount(String account) {
        return memberInfos.containsKey(account);
    }

    /**
     * Returns null for an account no server response has named yet.
     */
    public String getUserName(String account) {
        return memberInfos.get(account);
    }

    /**
     * Empties the name cache and the pending-request map together.
     */
    public void destroyData() {
        memberInfos.clear();
        requestUserMap.clear();
    }

    /**
     * One-shot callback stored by onReturnIdsClick or onForwardAction and consumed by setResult. A
     * new screen launch replaces any callback that was not yet delivered.
     */
    private OnReturnIdsCallback monReturnIdsCallback;


    /**
     * 页面回调
     *
     * @param ids : 需要返回的id
     */
    public static void setResult(String... ids) {
        if (ChattingImpl.getInstance() == null) {
            return;
        }
        // With no pending callback (none stored, or one already delivered), the ids are dropped.
        if (ChattingImpl.getInstance().monReturnIdsCallback == null) {
            return;
        }
        ChattingImpl.getInstance().monReturnIdsCallback.returnIds(ids);
        // Cleared after delivery, so a second setResult does nothing until another screen launch
        // stores a new callback.
        ChattingImpl.getInstance().monReturnIdsCallback = null;
    }

    /**
     * 发送文件预览
     *
     * @param context
     * @param file
     * @param listener
     */
    @Override
    public void previewFileMessage(final Context context, final File file, String text, boolean isReload, final OnSendFileMessageListener listener) {
        // Builds a send-confirmation dialog for the file; the dialog itself sends nothing, and
        // sending is left to the listener.
        RXConfirmDialog.Builder builder = new RXConfirmDialog.Builder(context);

        // On a resend the retransmit field gets a fixed marker string instead of the caller's
        // text.
        if (isReload) {
            builder.setRetransmit("~ytxfa");
        } else {
            builder.setRetransmit(text);
        }
        // The preview line is the app_file label followed by the file's name taken from its
        // absolute path.
        builder.setPreview(context.getString(R.string.app_file) + DemoUtils.getFilename(file.getAbsolutePath()));
        builder.setPositiveText(R.string.app_send)
                .setInputEnable(false)
                .setOnConfirmListener(new RXConfirmDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(boolean confirm, String content, int which) {
                        // Cancelling, or a null listener, leaves the file unsent.
                        if (confirm && listener != null) {
                            listener.onSendFileMessage();
                        }
                    }
                })
                .mAlertDialog.show();
    }

    /**
     * 绑定用户昵称(IM聊天界面上、群聊成员界面，群聊列表)
     *
     * @param context    应用上下文
     * @param account    帐号
     * @return 返回昵称
     */
    @Override
    public String onBindNickName(Context context, String account) {
        // Resolution order: empty account, then the signed-in user, then a customer-service name,
        // then the push account, then a comma-joined recipient list, then the local contact name.
        // When every step fails, the account itself is returned.
        LogUtil.d(TAG, "onBindNickName " + account);
        if (TextUtils.isEmpty(account)) {
            return account;
        }

        // The signed-in user's own account is answered from AppMgr without touching the contact
        // tables.
        if (account.equals(AppMgr.getUserId())) {
            return AppMgr.getUserName();
        }


        // A non-empty customer-service name skips every later lookup and is returned at the end as
        // it is.
        String userName = CustomerServiceType.getName(account);
        if (TextUtil.isEmpty(userName)) {
            if (ConversationUser.PUSH.getId().equals(account)) {
                return ConversationUser.PUSH.getName();
            }

            // A value with commas is a JSON array of accounts. A batch fetch is started and the
            // raw string is returned for now; names arrive later through memberInfos and the
            // conversation-list sync.
            if (account != null && account.contains(",")) {
                requestUserInfoBatchTask(account);
                return account;
            } else {
                // Local contact name; it can be null or empty when the account is not stored.
                userName = RXContactHelper.getInstance().getUserName(account);
                LogUtil.d(TAG, "onBindNickName userName is null ? " + (userName == null));
                LogUtil.d(TAG, "onBindNickName userName=" + userName + ", userId=" + account);
                if (BackwardSupportUtil.isNullOrNil(userName)) {
                    // When queryRXEmployee reports true, the registered bind-view listener is
                    // asked to fetch the account again. The name returned on this call is still
                    // the account, and a later bind can pick up the refreshed row.
                    boolean single = RXContactHelper.getInstance().queryRXEmployee(account);
                    if (single) {
                        // 重新向后台拉取数据
                        if (IMPluginManager.getManager().onImBindViewListener != null) {
                            IMPluginManager.getManager().onImBindViewListener.onUpdateAccountInfo(
                                    RongXinApplicationContext.getContext(), account);
                        }
                    }
                }
            }
        }
        // Example: "zsy123…" with no contact name and no customer-service match returns "zsy123…"
        // itself.
        return BackwardSupportUtil.isNullOrNil(userName) ? account : userName;
    }

    /**
     * 绑定群聊中选择@指定人的名称(IM聊天界面长按@人的界面)
     *
     * @param context    应用上下文
     * @param groupId    群聊ID
     * @param account    成员帐号
     * @return 返回显示的群聊名称
     */
    @Override
    public String onBindGroupDisplayName(Context context, String groupId, String account) {
        // Group display name: a comma-joined list takes the same batch path as onBindNickName;
        // otherwise the name stored for the member in this group is tried first.
        LogUtil.d(TAG, "onBindGroupDisplayName======>>>     mRecipients=" + account);
        if (account != null && account.contains(",")) {
            requestUserInfoBatchTask(account);
            return account;
        }
        String userName = DBRXGroupMemberTools.getInstance().queryECGroupMemberDisplayNameByAccount(groupId, account);
        // An empty group name, or one that merely equals the account, falls back to the full
        // nickname chain.
        if (TextUtil.isEmpty(userName) || userName.equals(account)) {
            userName = onBindNickName(context, account);
        }
        return userName;
    }

    /**
     * The home screen action obtained from the application; the batch fetch uses it to refresh the
     * conversation list after names arrive.
     */
    public HomeReactAction getReactAction() {
        return MPApplication.getApplication().getHomeReactAction();
    }

    /**
     * Batch fetch for a JSON array of accounts. Example: ["zsyabc","def"] becomes user ids
     * "abc,def", with the prefix stripped only where present.
     */
    private void requestUserInfoBatchTask(final String mRecipients) {
        List<String> userIds = JSON.parseArray(mRecipients, String.class);
        // Duplicates are recognized by the whole JSON string, so the same accounts listed in
        // another order make a new request.
        if (!requestUserMap.containsKey(mRecipients)) {
            //批量拉取
            StringBuffer stringBuffer = new StringBuffer();
            for (String account : userIds) {
                if (account.startsWith("zsy")) {
                    account = account.substring("zsy".length());
                }
                stringBuffer.append(account);
                stringBuffer.append(",");
            }
            // Drops the trailing comma added after the last id.
            String mUserIds = stringBuffer.substring(0, stringBuffer.length() - 1);
            LogUtil.d(TAG, "getUserInfoBatchByIds===============>>>   mUserIds=" + mUserIds);
            // The observer is stored first and then read back from the map to pass to ApiManager,
            // so the pending entry exists before the request starts.
            requestUserMap.put(mRecipients, new HttpObserver<TDataBean<List<UserResponseById>>>() {
                @Override
                public void onSucceed(TDataBean<List<UserResponseById>> bean) {
                    List<UserResponseById> body = bean.getData();
                    // Employee rows written here and memberInfos keys below both carry the
                    // "zsy" prefix.
                    updateEmployeeList(body);
                    // Removing the key lets a later bind of the same recipient list fetch again.
                    requestUserMap.remove(mRecipients);
                    for (UserResponseById result : body) {
                        String account = "zsy" + result.getUserid();
                        // Each returned user is cached under "zsy" plus its user id, matching the
                        // key used by getUserName.
                        if (!containsAccount(account)) {
                            memberInfos.put(account, result.getUsername());
                        }
                    }
                    // Refreshes the conversation list so titles that showed raw accounts can pick
                    // up the names just stored.
                    getReactAction().syncConversationList(true, null);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // On failure only the pending entry is removed, so the next bind of the same
                    // list retries.
                    requestUserMap.remove(mRecipients);
                }
            });
            ApiManager.getUserInfoBatchByIds(mUserIds, requestUserMap.get(mRecipients));
        }
    }

    @Override
    public boolean isLocalEmployeeExit(String account) {
        // Any employee row the contact helper returns counts as a local employee.
        return RXContactHelper.getInstance().getRXEmployee(account, true) != null;
    }

    /**
     * 绑定用户头像（IM聊天界面上、群聊成员界面，群聊列表）
     *
     * @param context    应用上下文
     * @param imageView  设置头像的VIEW
     * @param account    帐号
     */
    @Override
    public void onBindAvatarView(Context context, ImageView imageView, String account) {
        // Avatar resolution: a customer-service or push icon first, then the local employee's
        // stored URL, then a server fetch whose response loads the avatar into the same view.
        LogUtil.d(TAG, "onBindAvatarView " + account);
        // Accounts without the "zsy" prefix return at once, before the customer-service and push
        // checks, leaving the view unchanged.
        if (TextUtil.isEmpty(account) || !account.startsWith("zsy")) {
            return;
        }

        String userName = CustomerServiceType.getName(account);
        if (TextUtil.isEmpty(userName)) {
            if (ConversationUser.PUSH.getId().equals(account)) {
                imageView.setImageResource(R.mipmap.message_notification);
                return;
            }

            String userId;
            RXEmployee employee = RXContactHelper.getInstance().getRXEmployee(account);
            LogUtil.d(TAG, "onBindAvatarView=========>>>   employee = " + employee);
            if (employee == null) {
                if (account.startsWith("zsy")) {
                    userId = account.substring("zsy".length());
                } else {
                    userId = account;
                }
                // Only ids of 17 to 39 characters are fetched. For example, a 32-character id
                // after the prefix is requested, while a 10-character one leaves the view
                // untouched.
                if (userId.length() > 16 && userId.length() < 40) {
                    // A request is skipped when one for this account is already pending or 40 are
                    // pending; in that case the default avatar is shown instead.
                    if (!requestUserMap.containsKey(account) && requestUserMap.size() < MAX_REQUEST_COUNT) {
                        LogUtil.d(TAG, "getUserInfo===============>>>   userId=" + userId);
                        requestUserMap.put(account, new HttpObserver<TDataBean<UserResponseById>>() {
                            @Override
                            public void onSucceed(TDataBean<UserResponseById> bean) {
                                UserResponseById body = bean.getData();
                                // The fetched user is saved as an employee row keyed by "zsy" plus
                                // the id, with the portrait id stored as its URL, so later binds
                                // find it locally.
                                updateEmployee("zsy" + body.getUserid(), body.getUsername(), body.getPortrail_id());
                                loadAvatar(context, imageView, body.getUserid(), body.getPortrail_id());
                                requestUserMap.remove(account);
                                if (!containsAccount(account)) {
                                    memberInfos.put(account, body.getUsername());
                                }
                                // A member-info listener registered for this exact account is told
                                // the new name.
                                Map<String, OnSyncMemberInfoListener> onSyncMemberInfoListeners
                                        = IMPluginManager.getManager().getOnSyncMemberInfoListeners();
                                if (onSyncMemberInfoListeners.containsKey(account)) {
                                    OnSyncMemberInfoListener onSyncMemberInfoListener
                                            = onSyncMemberInfoListeners.get(account);
                                    onSyncMemberInfoListener.updateMemberInfo(account, body.getUsername());
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                requestUserMap.remove(account);
                                // On failure the view gets the default avatar, and the removed
                                // entry lets a later bind retry.
                                loadAvatar(context, imageView, account, "");
                            }
                        });
                        ApiManager.getUserInfoById(userId, requestUserMap.get(account));
                    } else {
                        loadAvatar(context, imageView, account, "");
                    }
                }
            } else {
                // A local employee's stored URL or avatar id goes straight to loadAvatar with no
                // network lookup.
                loadAvatar(context, imageView, account, employee.getUrl());
            }
        } else {
            // Accounts with a customer-service name show the fixed customer-service icon.
            imageView.setImageResource(R.mipmap.customer_service);
        }
    }

    public boolean isDestroy(Activity mActivity) {
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
        if (mActivity == null || mActivity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && mActivity.isDestroyed())) {
            return true;
        }
        return false;
    }

    /*
     * 动态头像时使用
     * */
    public void loadAvatar(Context context, ImageView imageView, String account, String imgurl) {
        LogUtil.d(TAG, "loadAvatar=========>>>   userId = " + account + ", avatarId = " + imgurl);

        if (context == null) {
            return;
        }
        // Glide.with rejects an Activity that is already destroyed, so loading stops for finishing
        // or destroyed activities.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (isDestroy(activity))
                return;
        }

        RoundedDrawable roundedDrawable;
        // Only values containing "/" are treated as URLs; anything else is an avatar id for
        // AvatarType.
        if (!TextUtil.isEmpty(imgurl) && imgurl.contains("/")) {
            // 去掉协议和主机，只保留路径，再拼接配置的服务地址
            if (imgurl.startsWith("https")) {
                imgurl = imgurl.substring(8);
                imgurl = imgurl.substring(imgurl.indexOf("/"));
            } else if (imgurl.startsWith("http")) {
                imgurl = imgurl.substring(7);
                imgurl = imgurl.substring(imgurl.indexOf("/"));
            }
            // The path is put back onto the configured base scheme and LVS host, so the host in
            // the stored URL is never used.
            imgurl = RXConfig.BASE_HTTP + RXConfig.getLvsHost() + imgurl;
            LogUtil.d(TAG, "loadAvatar=========>>>   avatarId = " + imgurl);
            // For a URL, the placeholder and error image is the drawable AvatarType gives for an
            // empty id.
            roundedDrawable = getRoundedDrawable(context, "");
        } else {
            // A non-URL id picks its built-in drawable; the id is still handed to Glide, and the
            // same drawable is shown while loading and if loading fails.
            roundedDrawable = getRoundedDrawable(context, imgurl);
        }

        requestOptions.placeholder(roundedDrawable);
        requestOptions.error(roundedDrawable);
        // Loads as a bitmap and draws it through a circular target into the given view.
        Glide.with(context)
                .asBitmap()
                .load(imgurl)
                .apply(requestOptions)
                .into(new CircularBitmapImageViewTarget(context, imageView, false));
    }

    /*
     * 获取RoundedDrawable
     * */
    private RoundedDrawable getRoundedDrawable(final Context context, String avatarId) {
        // Decodes the built-in image AvatarType maps the id to and wraps it with corners of 5 dp.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), AvatarType.getResourceId(avatarId));
        return new RoundedDrawable(bitmap, DisplayUtil.dip2px(context, 5.0F), 0);
    }

    /*
     * 聊天界面右上角浮动头像
     * */
    public void loadCornerAvatar(Context context, ImageView imageView, String avatarId) {
        // Shows only the built-in drawable for the id, with no network load.
        imageView.setImageDrawable(getRoundedDrawable(context, avatarId));
    }

    /**
     * 点击头像的回调(会话界面，联系人界面)
     *
     * @param context
     * @param account
     */
    @Override
    public void OnAvatarClickListener(Context context, String account) {
        // Customer-service accounts open no profile screen.
        if (CustomerServiceType.contains(account)) {
            return;
        }
        Bundle bundle = new Bundle();
        // The clicked account travels to UserInfoAction under the "UserId" key.
        bundle.putString("UserId", account);
        CommonUtil.skip(context, UserInfoAction.class, bundle);
    }

    /*
     *  通过Url动态获取头像
     * */
    @Override
    public String onBindAvatarByUrl(Context context, String account) {
        LogUtil.d(TAG, "onBindAvatarByUrl userId=" + account);
        RXEmployee employee = RXContactHelper.getInstance().getRXEmployee(account);
        LogUtil.d(TAG, "onBindAvatarByUrl employee=" + employee);
        // An empty string, not null, means no local employee.
        return employee == null ? "" : employee.getUrl();
    }

    /**
     * 通过帐号更新帐号的相关信息
     *
     * @param context 应用上下文
     * @param account 帐号
     */
    @Override
    public void onUpdateAccountInfo(Context context, String account) {
        // The three customer-service ids get employee rows with their fixed names and no portrait,
        // with no server call.
        if (account.equals(CustomerServiceType.CUSTOMER_SERVICE_01.getId())) {
            updateEmployee(account, CustomerServiceType.CUSTOMER_SERVICE_01.getName());
        } else if (account.equals(CustomerServiceType.CUSTOMER_SERVICE_02.getId())) {
            updateEmployee(account, CustomerServiceType.CUSTOMER_SERVICE_02.getName());
        } else if (account.equals(CustomerServiceType.CUSTOMER_SERVICE_03.getId())) {
            updateEmployee(account, CustomerServiceType.CUSTOMER_SERVICE_03.getName());
        } else {
            // Other accounts use the same prefix stripping, length window and request cap as
            // onBindAvatarView. The response updates the employee table, memberInfos and the
            // account's listener, but no image view.
            String userId;
            if (account.startsWith("zsy")) {
                userId = account.substring("zsy".length());
            } else {
                userId = account;
            }
            // Ids outside 17 to 39 characters, like ones that are already pending or over the cap,
            // start no request.
            if (userId.length() > 16 && userId.length() < 40) {
                if (!requestUserMap.containsKey(account) && requestUserMap.size() < MAX_REQUEST_COUNT) {
                    LogUtil.d(TAG, "getUserInfo===============>>>   userId=" + userId);
                    requestUserMap.put(account, new HttpObserver<TDataBean<UserResponseById>>() {
                        @Override
                        public void onSucceed(TDataBean<UserResponseById> bean) {
                            UserResponseById body = bean.getData();
                            updateEmployee("zsy" + body.getUserid(), body.getUsername(), body.getPortrail_id());
                            requestUserMap.remove(account);
                            if (!containsAccount(account)) {
                                memberInfos.put(account, body.getUsername());
                            }
                            Map<String, OnSyncMemberInfoListener> onSyncMemberInfoListeners
                                    = IMPluginManager.getManager().getOnSyncMemberInfoListeners();
                            if (onSyncMemberInfoListeners.containsKey(account)) {
                                OnSyncMemberInfoListener onSyncMemberInfoListener
                                        = onSyncMemberInfoListeners.get(account);
                                onSyncMemberInfoListener
                                        .updateMemberInfo(account, body.getUsername());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            requestUserMap.remove(account);
                        }
                    });
                    ApiManager.getUserInfoById(userId, requestUserMap.get(account));
                }
            }
        }
    }

    @Override
    public void showAlertDialog(Context context, String message) {
        // Shows the message in the app's standard dialog with no button callback.
        CustomDialogManager.getInstance().showMessageDialog(context, message, null);
    }

    /**
     * 查询员工对象
     *
     * @param account 帐号(userName|mobilePhone)
     * @return 返回员工对象，直接转成该插件人员对象 RXEmployee
     */
    @Override
    public RXEmployee onGetEmployee(String account) {
        // Reads the employee row by account straight from the database helper.
        return DBRXEmployeeTools.getInstance().queryEmployeeByAccount(account);
    }

    private void updateEmployee(String account, String userName) {
        // An empty portrait id is stored as the URL, so a later avatar bind picks the default
        // drawable.
        updateEmployee(account, userName, "");
    }

    /**
     * Upsert: an existing row is reused so its other fields are kept, while uid, name, account and
     * URL are overwritten with the given values.
     */
    private void updateEmployee(String account, String userName, String portraitId) {
        RXEmployee employee = DBRXEmployeeTools.getInstance().queryEmployeeByAccount(account);
        if (employee == null) {
            employee = new RXEmployee();
        }
        employee.setUid(account);
        employee.setUnm(userName);
        employee.setAccount(account);
        employee.setUrl(portraitId);
        DBRXEmployeeTools.getInstance().insert(employee, true);
    }

    private void updateEmployeeList(List<UserResponseById> body) {
        List<RXEmployee> rxEmployees = new ArrayList<>();
        // Same upsert as updateEmployee, applied to each user, with all rows written in one
        // insert.
        for (UserResponseById result : body) {
            // Employee rows are keyed by the "zsy"-prefixed account, matching what RXContactHelper
            // is queried with.
            String userId = "zsy" + result.getUserid();
            String userName = result.getUsername();
            String portrailId = result.getPortrail_id();

            RXEmployee employee = DBRXEmployeeTools.getInstance().queryEmployeeByAccount(userId);
            if (employee == null) {
                employee = new RXEmployee();
            }
            employee.setUid(userId);
            employee.setUnm(userName);
            employee.setAccount(userId);
            employee.setUrl(portrailId);
            rxEmployees.add(employee);
        }
        DBRXEmployeeTools.getInstance().insert(rxEmployees, true);
    }

    /**
     * 聊天界面退出操作
     */
    @Override
    public void exitChattingActivity() {
        // Brings HomeReactAction to the front. CLEAR_TOP closes the activities above it, and
        // NEW_TASK is required because the start comes from the application context.
        Intent intent = new Intent(RongXinApplicationContext.getContext(), HomeReactAction.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RongXinApplicationContext.getContext().startActivity(intent);
    }

    /**
     * 通过帐号判断登录用户是否在指定群聊中
     *
     * @param groupId 群聊ID
     * @return true：在群聊中；false：不在群聊中
     */
    @Override
    public boolean onQueryIsJoinGroup(String groupId) {
        // Membership is read from the local group table only.
        return DBECGroupTools.getInstance().isJoinGroup(groupId);
    }

    /**
     * 群聊分享
     *
     * @param context   应用上下文
     * @param shareCode userId_1,userId_2## userId_n@groupId_1,groupId_2,groupId_n#50972254,50972253,50972623
     */
    @Override
    public void onGroupShareCode(Context context, String shareCode) {
        // Group share codes only show a toast here.
        ToastUtil.showMessage("请结合同事圈插件使用");
    }

    /**
     * 用户离职
     *
     * @param account 帐号
     */
    @Override
    public void onUserDeparture(String account) {
        // When the departing account is the signed-in user, handling goes to onAccountFreeze
        // instead.
        if (AppMgr.getUserId().equals(account)) {
            onAccountFreeze(account);
        } else {
            RXEmployee employee = DBRXEmployeeTools.getInstance().innerQueryEmployeeByAccount(account);
            if (employee != null) {
                // Other accounts: the local employee row, if any, gets user status "3", and the
                // account is removed from friends and special-focus contacts where present.
                employee.setUserStatus("3");
                DBRXEmployeeTools.getInstance().update(employee);
            }

            if (DBRXFriendTools.getInstance().isFriendExit(account)) {
                //删除好友
                DBRXFriendTools.getInstance().delFriend(account);
            }

            if (DBSpecialFocusContactTools.getInstance().isSpecialFocusByPhoneNum(account)) {
                DBSpecialFocusContactTools.getInstance().deleteSingleSpecialFocusContacts(account);
            }
        }
    }

    /**
     * 帐号删除，注销登录并退出
     *
     * @param account 帐号
     */
    @Override
    public void onAccountDel(String account) {
        // Logs out without a notification. In the result callback, notifications and the
        // double-tap filter are cleared before the app-level logout.
        ECDevice.logoutForResult(ECDevice.NotifyMode.NOT_NOTIFY, new ECDevice.OnLogoutResultListener() {
            @Override
            public void onLogout(int i, String s) {
                // 强制取消所有通知栏
                RXNotificationMgr.forceCancelNotification();
                // 清理防抖动过滤器
                DoubleTapFilter.clear();

                // A failure in the app-level logout is only printed, so the callback always
                // finishes.
                try {
                    MPApplication.getApplication().getHomePackage().methodModule.logout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onUplodeFile(Context context, RXMessage message, OnMessageCallback callback) {

    }

    /**
     * 帐号冻结
     *
     * @param account 冻结的帐号
     */
    @Override
    public void onAccountFreeze(String account) {

    }

    /**
     * @param context       应用上下文
     * @param selectedIds   以id的形式添加到列表中
     * @param rtype         If received this parameters is
     *                      RETURN_TYPE.ADDMEMBER_MOBILE,
     *                      it represents select 'mobile phone as the way add group chat members'
     *                      <p>
     *                      If received this parameters is
     *                      RETURN_TYPE.ADDMEMBER_USERID,
     *                      it represents select 'account as the way add group chat members'
     * @param isGroup       是否为群聊
     * @param callback      返回选中的id
     * @param selectedNames 使用name形式添加到列表中
     *                      <p>
     *                      通用的选择联系人模块
     */
    @Override
    public void onReturnIdsClick(Context context,
                                 String[] selectedIds,
                                 RETURN_TYPE rtype,
                                 boolean isGroup,
                                 OnReturnIdsCallback callback,
                                 String... selectedNames) {
        // The callback is stored before any screen opens; only ADDMEMBER_USERID launches the
        // member picker, and other return types launch nothing.
        monReturnIdsCallback = callback;
        if (rtype == RETURN_TYPE.ADDMEMBER_USERID) {
            Intent intent = new Intent(context, SelectMembersAction.class);
            Bundle bundle = new Bundle();
            // The picker's mode depends on isGroup: adding members to a group, or turning a
            // private chat into a group.
            bundle.putSerializable("SelectFromType",
                    isGroup ? SelectFromType.GROUP_ADD_MEMBERS : SelectFromType.CHAT_PRIVATE_TO_GROUP);
            // Already selected ids go to the picker under "SelectedMemberIds" only when given.
            if (selectedIds != null) {
                bundle.putStringArray("SelectedMemberIds", selectedIds);
            }
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * 转发消息操作
     *
     * @param context  应用上下文
     * @param messages 消息对象
     * @param callback 跳转转发Activity页面的回调
     */
    @Override
    public void onForwardAction(Context context,
                                List<RXMessage> messages,
                                OnReturnIdsCallback callback) {
        // The forward screen later reports its chosen targets through setResult, which delivers
        // them to this stored callback.
        monReturnIdsCallback = callback;
        Intent intent = new Intent(context, ForwardMessageAction.class);
        context.startActivity(intent);
    }

    /**
     * 逐条转发消息操作
     *
     * @param context  应用上下文
     * @param messages 消息对象
     * @param callback 跳转转发Activity页面的回调
     */
    @Override
    public void onOneByOneForwardAction(Context context,
                                        List<RXMessage> messages,
                                        OnReturnIdsCallback callback) {

    }

    @Override
    public boolean onQueryIsFriends(String userId) {
        //判断好友关系
        return false;
    }

    /**
     * 系统电话呼出
     *
     * @param context     应用上下文
     * @param address     根据会话ID和会话类型,拼装对应的会话地址(FriendTalk:userId, GroupTalk:<userId>@<groupId>)
     * @param userDataStr 如果为音频（FriendVoice,GroupVoice）需要传入当前的语音Transfer信息
     */
    @Override
    public void onStartSystemCall(Context context, String address, String userDataStr) {

    }

    /**
     * 通过帐号更新帐号的相关信息
     *
     * @param context 应用上下文
     * @param userId  帐号
     */
    @Override
    public void onUpdateUserInfo(Context context, String userId) {

    }

    /** A scanned group code: the confirm screen shows the group and asks before joining. */
    @Override
    public void onQRCodeCheckListener(Context context, String groupId, String qrCodeText) {
        // The raw QR text travels under "result".
        Intent intent = new Intent(context, com.yuntongxun.plugin.im.group.ConfirmJoinGroupActivity.class);
        intent.putExtra("result", qrCodeText);
        // Starting an activity from a non-Activity context requires NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Joining confirmed (ConfirmJoinGroupActivity hands in the code's JSON and the group id): join by the code, then open the group's chat. */
    @Override
    public void onQRCodeListener(final Context context, final String codeJson, final String groupId) {
        // Sends the code JSON to the join endpoint with the configured REST host, app id and
        // token.
        com.yuntongxun.plugin.im.net.IMRequestUtils.SweepCode(codeJson, RXConfig.REST_HOST, RXConfig.APP_ID, RXConfig.APP_TOKEN,
                new retrofit2.Callback<com.alibaba.fastjson.JSONObject>() {
                    @Override
                    public void onResponse(retrofit2.Call<com.alibaba.fastjson.JSONObject> call, retrofit2.Response<com.alibaba.fastjson.JSONObject> response) {
                        // A non-success HTTP response, an empty body, or a statusCode different
                        // from the compared value all count as failure and show the same toast.
                        if (!response.isSuccessful() || response.body() == null || !"000000".equals(response.body().getString("statusCode"))) {
                            ToastUtil.showMessage("加入群组失败");
                            return;
                        }
                        // After a successful join, groups are synced and the chat opens under the
                        // "name" field from the code JSON. The calling Activity is then finished
                        // so the confirm screen closes.
                        com.yuntongxun.plugin.im.ui.group.model.GroupService.syncGroup();
                        String name = com.alibaba.fastjson.JSON.parseObject(codeJson).getString("name");
                        com.yuntongxun.plugin.im.ui.chatting.helper.IMChattingHelper.getInstance().startConversationActivity(context, groupId, name);
                        if (context instanceof android.app.Activity) {
                            ((android.app.Activity) context).finish();
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<com.alibaba.fastjson.JSONObject> call, Throwable t) {
                        // Network failures show the same join-failed toast as a rejected join.
                        ToastUtil.showMessage("加入群组失败");
                    }
                });
    }

    /** This host has no mini-apps: an address is loaded as it is, and there is no mini-app account to find. */
    @Override
    public String assembleUrl(String url) {
        return url;
    }

    @Override
    public String mateAddress(String address) {
        return address;
    }

    @Override
    public void cleanAppInfo() {
    }

    @Override
    public String parseTitle(String title) {
        return title;
    }

    @Override
    public String queryAccountByAvatarUrl(String avatarUrl) {
        // Returns null for every avatar URL.
        return null;
    }

    @Override
    public String queryAccountByMiniAppName(String appName) {
        // Returns null for every mini-app name.
        return null;
    }

    @Override
    public void miniAppPwdLockAuth(android.support.v4.app.Fragment fragment, String account, int requestCode) {
    }

    @Override
    public void startOpenWorkUI(android.support.v4.app.Fragment fragment, String account, int requestCode) {
    }
}
