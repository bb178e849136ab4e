/*
 * Shows the reminder messages of the push conversation and lets the user open the app that sent
 * each one. Messages are read from the local message store into messageList on every resume, and
 * rows are bound by loadViewHolderData, which parses each message's JSON user data into a
 * CustomReminderMessage to find the app and its icon. Read state is kept per message in PreferUtil
 * under a "bundleId&messageId" key, and msgReadStatusMap collects the keys of rows bound so far so
 * the title bar's "all read" action can set them. A search dialog filters the same messageList by
 * app name or text and reuses the row binding.
 */
package cn.com.galnevan.ydpt.home.action.im;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.com.galnevan.utils.DateUtil;
import cn.com.galnevan.ydpt.home.BackProxyActivity;
import cn.com.galnevan.ydpt.home.R;
import cn.com.galnevan.ydpt.home.common.app.ResourceType;
import cn.com.galnevan.ydpt.home.dao.DBManager;
import cn.com.galnevan.ydpt.home.glide.CircularBitmapImageViewTarget;
import cn.com.galnevan.ydpt.home.help.ActivityHelper;
import cn.com.galnevan.ydpt.home.network.response.AppResponse;
import cn.com.galnevan.ydpt.home.secure.KeyLoginManager;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXConversationTools;
import com.yuntongxun.plugin.im.proxy.custom.ConversationUser;
import com.yuntongxun.plugin.im.proxy.custom.CustomReminderMessage;

import dialog.SearchDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import galnevan.ydpt.base.frame.utils.PreferUtil;
import galnevan.ydpt.base.frame.view.recyclerview.RecyclerViewUtils;
import galnevan.ydpt.base.frame.view.recyclerview.adapter.CommonRecyclerAdapter;
import galnevan.ydpt.base.frame.view.recyclerview.adapter.CommonRecyclerHolder;
import galnevan.ydpt.base.frame.view.recyclerview.adapter.ListenerWithPosition;
import galnevan.ydpt.base.frame.view.recyclerview.decoration.RecyclerViewDivider;

import view.CleanableEditText;

public class MessageReminderListAction extends BackProxyActivity {

    @BindView(R.id.fl_message_reminder)
    FrameLayout mContainerView;
    @BindView(R.id.rv_list_reminders)
    RecyclerView mRecyclerView;
    @BindView(R.id.line_search_view)
    LinearLayout mSearchView;

    /**
     * Adapter of the main list, built over messageList; row clicks from the search dialog also
     * refresh this adapter, not the dialog's own.
     */
    private CommonRecyclerAdapter<RXMessage> mAdapter;

    private String userId;
    private DBManager dbManager;
    private RequestOptions requestOptions;

    /**
     * Messages of the push conversation. updateReminderData fills it, the main adapter shows it
     * and the search filter reads it.
     */
    private ArrayList<RXMessage> messageList;
    /**
     * Read-state key to the flag read at bind time. Entries are added only as rows are bound, so
     * it covers rows that have been shown so far, not every message in messageList.
     */
    private Map<String, Boolean> msgReadStatusMap;
    private int mMaxUnReadCount;

    @Override
    protected boolean isSetStatusBarLightMode() {
        return false;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_reminder);
        getTitleBar().setTitle(ConversationUser.PUSH.getName());
        getTitleBar().setRightText("全部已读");
        // Sets every key collected in msgReadStatusMap to read in preferences, then rebinds the
        // rows so each one reloads its flag and hides its marker.
        getTitleBar().setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Iterator<String> iterator = msgReadStatusMap.keySet().iterator();
                String key;
                while (iterator.hasNext()) {
                    key = iterator.next();
                    PreferUtil.putBoolean(key, true);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initData() {
        dbManager = DBManager.getInstance();
        userId = mApplication.getHomeReactAction().getUserId_2();
        messageList = new ArrayList<>();
        msgReadStatusMap = new LinkedHashMap<>();
        // The unread count is taken before the session is marked read, because marking it read
        // clears that count.
        mMaxUnReadCount = DBRXConversationTools.getInstance().getUnreadCount(ConversationUser.PUSH.getId());
        if (mMaxUnReadCount > 0) {
            DBRXConversationTools.getInstance().updateChattingSessionRead(ConversationUser.PUSH.getId());
        }
        // The icon load shows the notification image while loading and also when loading fails.
        requestOptions = new RequestOptions();
        requestOptions.centerCrop();
        requestOptions.placeholder(R.mipmap.message_notification);
        requestOptions.error(R.mipmap.message_notification);
    }

    @Override
    protected void afterInitView() {
        super.afterInitView();
        // Must run before the adapter is built, because the adapter wraps the messageList that
        // initData creates.
        initData();
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchReminderMessages();
            }
        });

        RecyclerViewUtils.setVerticalLinearLayout(mRecyclerView, new RecyclerViewDivider(this, 0));
        mAdapter = new CommonRecyclerAdapter<RXMessage>(this, messageList, R.layout.mp_message_list_item) {
            @Override
            public void convert(CommonRecyclerHolder holder, RXMessage item, int position) {
                loadViewHolderData(holder, item, position, null);
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so messages that arrived while another app was open show up on
        // return.
        updateReminderData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        messageList.clear();
        msgReadStatusMap.clear();
    }

    /**
     * Rebuilds messageList from a cursor over the push session, which is created if it does not
     * exist. The list is cleared first, so repeated resumes don't duplicate rows.
     */
    private void updateReminderData() {
        messageList.clear();
        long sessionId = DBRXConversationTools.getInstance().getOrCreateSessionId(ConversationUser.PUSH.getId()).getId();
        Cursor cursor = DBECMessageTools.getInstance().queryIMessageCursor(sessionId, 40);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                RXMessage message = new RXMessage();
                message.setCursor(cursor);
                // Each row is inserted at the front, so the list is in reverse cursor order;
                // cursor rows A, B, C give the list C, B, A.
                messageList.add(0, message);
            }
            cursor.close();
        }
        // The adapter may not exist yet if this runs before afterInitView; the list is still
        // filled and the adapter picks it up when built.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null when the user data is empty or does not parse; the exception is only printed.
     * Both the row binding and the search fall back to the platform name and icon on null.
     */
    private CustomReminderMessage getReminderMessage(RXMessage message) {
        LogUtil.d(TAG, "getReminderMessage  userData = " + message.getUserData());
        if (!TextUtils.isEmpty(message.getUserData())) {
            try {
                CustomReminderMessage customReminderMessage = JSON.parseObject(message.getUserData(), CustomReminderMessage.class);
                return customReminderMessage;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Opens a search dialog with its own adapter over infos. Every key change rebuilds infos from
     * messageList, and rows reuse loadViewHolderData with the dialog so a click can dismiss it.
     */
    private void searchReminderMessages(){
        SearchDialog dialog = new SearchDialog(this, R.style.LoadingDialog);
        dialog.show();
        final ArrayList<RXMessage> infos = new ArrayList<>();
        dialog.showEmpty(true);
        final CommonRecyclerAdapter adapter = new CommonRecyclerAdapter<RXMessage>(this, infos, R.layout.mp_message_list_item) {
            @Override
            public void convert(CommonRecyclerHolder holder, RXMessage item, int position) {
                loadViewHolderData(holder, item, position, dialog);
            }
        };

        dialog.setAdapter(adapter);
        dialog.setOnSearchKeyListener(new CleanableEditText.OnSearchKeyListener() {
            @Override
            public void updateSearchKey(String searchStr) {
                // An empty key only switches the dialog to its empty state; infos keeps its old
                // contents until the next non-empty key.
                if (TextUtils.isEmpty(searchStr)) {
                    dialog.showEmpty(true);
                }else{
                    infos.clear();
                    if(messageList.size() > 0){
                        dialog.showData();
                        CustomReminderMessage customReminderMessage;
                        AppResponse clientApp;
                        String appName;
                        // The app name comes from the installed-app table for this user. If no app
                        // is found, a bundle id equal to this package gives the platform name, and
                        // any other bundle id gives an empty name that matches no key. A message
                        // with no payload always gets the platform name.
                        for (RXMessage message : messageList) {
                            appName = "";
                            customReminderMessage = getReminderMessage(message);
                            if(customReminderMessage != null) {
                                String bundleId = customReminderMessage.getBundleId();
                                clientApp = dbManager.queryInstalledAppByBundleId(userId, bundleId);
                                if (clientApp != null) {
                                    appName = clientApp.getAppName();
                                }else if(bundleId.equals(getPackageName())) {
                                    appName = getString(R.string.mobile_platform);
                                }
                            }else{
                                appName = getString(R.string.mobile_platform);
                            }
                            if(appName.contains(searchStr)){
                                // A message can match on both its name and its text; the contains
                                // checks keep it from being added twice.
                                if(!infos.contains(message)) {
                                    infos.add(message);
                                }
                            }
                            if(message.getText().contains(searchStr)){
                                if(!infos.contains(message)) {
                                    infos.add(message);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }else{
                        dialog.showEmpty(true);
                    }
                }
            }
        });
    }

    /**
     * Binds one message row. dialog is null for the main list and is the search dialog for search
     * results.
     */
    private void loadViewHolderData(CommonRecyclerHolder holder, RXMessage item, int position, SearchDialog dialog) {
        ImageView avatarView = holder.getView(R.id.iv_avatar);
        TextView usernameView = holder.getView(R.id.tv_username);
        TextView mUnreadView = holder.getView(R.id.tv_unread_count);
        // The unread count and the reminder marker are hidden first because holders are reused,
        // and a recycled row may still show the state of another message.
        mUnreadView.setVisibility(View.GONE);
        TextView contentView = holder.getView(R.id.tv_last_msg);
        TextView updateTimeView = holder.getView(R.id.tv_update_time);
        holder.setVisibility(R.id.iv_reminder, View.GONE);

        final CustomReminderMessage customReminderMessage = getReminderMessage(item);
        AppResponse clientApp = null;
        String appName = "";
        final String key;
        // No payload: platform icon and name, no read marker, no entry in msgReadStatusMap and a
        // click listener that does nothing.
        if(customReminderMessage == null){
            holder.setOnClickListener(new ListenerWithPosition.OnClickWithPositionListener() {
                @Override
                public void onClick(View view, int viewType, Object o) {
                }
            }, R.id.rl_message_item);
            avatarView.setImageResource(R.mipmap.message_notification);
            usernameView.setText(R.string.mobile_platform);
            contentView.setText(item.getText());
            updateTimeView.setText(DateUtil.getDateString(item.getCreatedTime(), 0));
        }else{
            final String bundleId = customReminderMessage.getBundleId();
            // find the app that sent the reminder in the loaded app list
            for(AppResponse response : mApplication.getHomeReactAction().appList){
                if(response.getAppBundleId().equals(bundleId)){
                    clientApp = response;
                    break;
                }
            }
            if(clientApp != null){
                String appVerId = clientApp.getAppVerId();
                appName = clientApp.getAppName();
                // The icon URL is built from the app's version id and the icon resource type, with
                // the base taken from a system property or its default.
                String iconUrl = System.getProperty("ydpt.app.resource.url", "https://mdm.example/ZEMMV2ApiExt/api/") + "App/DownloadAppResource?AppVerId=" + appVerId + "&ResourceType=" + ResourceType.APPICON.getName();
                Glide.with(getActivity()).asBitmap().load(iconUrl).apply(requestOptions).into(new CircularBitmapImageViewTarget(getActivity(), avatarView, false));
            }else{
                appName = getString(R.string.mobile_platform);
                avatarView.setImageResource(R.mipmap.message_notification);
            }
            usernameView.setText(appName);
            contentView.setText(item.getText());
            updateTimeView.setText(DateUtil.getDateString(item.getCreatedTime(), 0));
            // Read-state key from the bundle id and message id; for example, bundle "com.a" and
            // message id 12 give "com.a&12". A key never stored reads as false, so a new message
            // shows its marker.
            key = bundleId + "&" + item.getId();
            boolean isRead = PreferUtil.getBoolean(key, false);
            if (!isRead) {
                holder.setVisibility(R.id.iv_reminder, View.VISIBLE);
            } else {
                // INVISIBLE, unlike the GONE used for payload-less rows, keeps the marker's space
                // so read and unread rows line up.
                holder.setVisibility(R.id.iv_reminder, View.INVISIBLE);
            }
            // Records the key so the "all read" action can reach this row.
            msgReadStatusMap.put(key, isRead);
            final AppResponse appResponse = clientApp;
            holder.setOnClickListener(new ListenerWithPosition.OnClickWithPositionListener() {
                @Override
                public void onClick(View view, int viewType, Object o) {
                    // The app is launched with the payload's custom data only when it was found in
                    // the app list; the message is marked read either way.
                    if (appResponse != null) {
                        String customData = customReminderMessage.getCustomData();
                        ActivityHelper.runApp(MessageReminderListAction.this.getActivity(), appResponse, customData);
                    }
                    PreferUtil.putBoolean(key, true);
                    if(dialog != null){
                        dialog.dismiss();
                    }
                    // Only the main list is rebound. In search the dialog is dismissed first, so
                    // its own stale markers are not seen.
                    mAdapter.notifyDataSetChanged();
                }
            }, R.id.rl_message_item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only this request code with RESULT_OK; a non-empty password other than the fixed
        // value checked here opens the key PIN dialog.
        if(requestCode == 0x0120){
            if(resultCode == Activity.RESULT_OK) {
                String password = data.getStringExtra("password");
                if (!TextUtils.isEmpty(password) && !password.equals("88888888")) {
                    KeyLoginManager keyLoginManager = KeyLoginManager.newInstance(MessageReminderListAction.this, MessageReminderListAction.this);
                    keyLoginManager.showInputKeyPinDialog();
                }
            }
        }
    }

}
