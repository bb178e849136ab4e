/*
 * Shows one conversation's message history in a pull-down list and lets the user filter it by
 * keyword. The presenter delivers pages: onCreate asks for the first one, and each top pull asks
 * for the next, passing refreshField, which is the time of the first row of the last accepted
 * batch. onLoadComplete drops any row matching the current head message, reverses the batch and
 * prepends it, either to the adapter or, during a search, only to the saved history list. Typing
 * runs a local text-message query. The handler then swaps the adapter between searchResultList and
 * historyMessageList, and the shared isSearch flag decides where new pages go and which row click
 * listener is used.
 */
package com.yuntongxun.plugin.im.ui.history;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.base.RXPullDownView;
import com.yuntongxun.plugin.common.common.utils.DateUtil;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.ui.SuperPresenterActivity;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXConversation;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessageDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXConversationTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.presentercore.presenter.IMHistoryPresenter;
import com.yuntongxun.plugin.im.presentercore.view.IHistoryView;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.ChattingActivity;
import com.yuntongxun.plugin.im.ui.chatting.ChattingListClickListener;
import com.yuntongxun.plugin.im.ui.chatting.model.ViewHolderTag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageHistoryActivity extends SuperPresenterActivity<IHistoryView, IMHistoryPresenter>
        implements IHistoryView, MessagePageAble, IMHistoryPresenter.OnDownloadMessageListener,View.OnClickListener {

    private static final String TAG = LogUtil.getLogUtilsTag(MessageHistoryActivity.class);

    /**
     * Intent keys the caller uses to pass the session id, display name and group flag read in
     * onCreate.
     */
    public final static String EXTRA_TALKER = "extra_talker";
    public final static String EXTRA_NAME = "extra_name";
    public final static String EXTRA_IS_GROUP = "extra_is_group";

    private EditText searchEt;
    private String talker;
    private String sessionName;
    private Cursor mCursor;

    private RXPullDownView mPullDownView;
    private LinearLayout llWaterMarkBg;
    private ListView mListView;
    private ChattingListClickListener mChattingListClickListener;
    private HistoryMessageListAdapter mAdapter;
    private String refreshField = null;
    private boolean isGroup = false;
    /**
     * True while the adapter shows search results. onLoadComplete and getOnClickListener both
     * branch on it.
     */
    private boolean isSearch;
    private List<RXMessage> searchResultList = new ArrayList<>();
    private List<RXMessage> historyMessageList = new ArrayList<>();

    /**
     * The handler swaps the adapter's data source. Message 0 shows searchResultList and message 1
     * restores historyMessageList, and each sets isSearch to match. Because the change is posted,
     * it takes effect after the current text-change callback returns.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    mAdapter.setData(searchResultList);
                    isSearch = true;
                    break;
                case 1:
                    mAdapter.setData(historyMessageList);
                    isSearch = false;
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        talker = getIntent().getStringExtra(EXTRA_TALKER);
        sessionName = getIntent().getStringExtra(EXTRA_NAME);
        isGroup = getIntent().getBooleanExtra(EXTRA_IS_GROUP, false);

        setActionBarTitle(R.string.str_history_message);
        // The calendar action opens MessageCalendarActivity for this session, passing its id and
        // name under "sessionId" and "sessionName".
        setActionMenuItem(Menu.FIRST, R.drawable.im_calendar_btn, new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(MessageHistoryActivity.this, MessageCalendarActivity.class);
                intent.putExtra("sessionId", talker);
                intent.putExtra("sessionName", sessionName);
                startActivity(intent);
                return true;
            }
        });

        initView();
        // First page request. refreshField is still null here, so no time cursor is passed.
        mPresenter.getHistoryMessage(isGroup, talker, 2, false, refreshField);

    }

    private void initView() {
        // Normal (non-search) rows use this listener with offline reading turned on.
        // getOnClickListener returns it whenever isSearch is false.
        mChattingListClickListener = new ChattingListClickListener(this, null);
        mChattingListClickListener.setOfflineRead(true);

        llWaterMarkBg = (LinearLayout) findViewById(R.id.ll_water_mark);

        llWaterMarkBg = (LinearLayout) findViewById(R.id.ll_water_mark);
        mListView = (ListView) findViewById(R.id.chatting_history_lv);
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        mListView.setItemsCanFocus(false);
        mListView.setKeepScreenOn(true);
        mListView.setStackFromBottom(false);
        mListView.setFocusable(false);
        mListView.setFocusableInTouchMode(false);
        // Any touch on the list hides the soft keyboard. Returning false lets the list still
        // scroll and handle the touch.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                return false;
            }
        });
        mPullDownView = (RXPullDownView) findViewById(R.id.chatting_pull_down_view);
        mPullDownView.setTopViewVisibility(true);
        mPullDownView.setIsTopShowAll(false);
        mPullDownView.setIsBottomShowAll(true);
        // A top pull asks for the next older page from the time kept in refreshField. The result
        // arrives in onLoadComplete, onLoadFinish or onFailure, and each of these calls
        // forceTopLoadData(false).
        mPullDownView.setOnStartTopRefreshListener(new RXPullDownView.OnStartTopRefreshListener() {
            @Override
            public boolean startTopRefresh() {
                mPresenter.getHistoryMessage(isGroup, talker, 2, false, refreshField);
                return false;
            }
        });
        mPullDownView.setOnViewScrollTopListener(new RXPullDownView.OnViewScrollTopListener() {
            @Override
            public boolean isViewTop() {
                // Reports the top as reached when the child at the first visible position sits at
                // y = 0.
                View firstVisibleView = mListView.getChildAt(mListView.getFirstVisiblePosition());
                if (firstVisibleView != null && firstVisibleView.getTop() == 0) {
                    return true;
                }
                return false;
            }
        });
        mAdapter = new HistoryMessageListAdapter(this);
        mListView.setAdapter(mAdapter);
        initMessageSearchView();
    }

    /**
     * Millisecond format used to turn the first row's message time into refreshField.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private void initMessageSearchView () {
        searchEt = (EditText) findViewById(R.id.ytx_search_et);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs synchronously on every text change, so the database is queried once per
                // keystroke.
                String keyword = s.toString();
                LogUtil.d(TAG, "[onSearchTextChange] keyword " + keyword);
                // Clearing the box restores the saved history through the handler and sets the top
                // show-all flag back to false.
                if (TextUtils.isEmpty(keyword)) {
                    handler.sendEmptyMessage(1);
                    mPullDownView.setIsTopShowAll(false);
                    return;
                }
                LogUtil.d(TAG, "[startSearch] keyword " + keyword);
                searchResultList.clear();
                if (!BackwardSupportUtil.isNullOrNil(keyword)) {
                    // When no conversation row exists for talker, the text query runs with
                    // conversation id 0.
                    RXConversation conversation = DBRXConversationTools.getInstance()
                            .queryConversionBySessionId(talker);
                    mCursor = DBECMessageTools.getInstance()
                            .queryTextMessage(keyword, conversation == null ? 0 : conversation.getId());
                    if (mCursor != null) {
                        // Each cursor row is rebuilt into an RXMessage from its stored columns,
                        // since the query yields raw rows and not entities.
                        while (mCursor.moveToNext()) {
                            RXMessage message = new RXMessage();
                            message.setId(mCursor.getLong(mCursor.getColumnIndex(RXMessageDao.Properties.Id.columnName)));
                            message.setMsgId(mCursor.getString(mCursor.getColumnIndex(RXMessageDao.Properties.MsgId.columnName)));
                            message.setMsgType(mCursor.getInt(mCursor.getColumnIndex(RXMessageDao.Properties.MsgType.columnName)));
                            message.setSid(mCursor.getInt(mCursor.getColumnIndex(RXMessageDao.Properties.Sid.columnName)));
                            message.setFrom(mCursor.getString(mCursor.getColumnIndex(RXMessageDao.Properties.Sender.columnName)));
                            message.setTo(mCursor.getString(mCursor.getColumnIndex(RXMessageDao.Properties.Receiver.columnName)));
                            message.setText(mCursor.getString(mCursor.getColumnIndex(RXMessageDao.Properties.Text.columnName)));
                            message.setCreatedTime(mCursor.getLong(mCursor.getColumnIndex(RXMessageDao.Properties.CreatedTime.columnName)));
                            message.setMsgTime(mCursor.getLong(mCursor.getColumnIndex(RXMessageDao.Properties.ServerTime.columnName)));
                            message.setUserData(mCursor.getString(mCursor.getColumnIndex(RXMessageDao.Properties.UserData.columnName)));
                            // Direction is derived from the sender: a row sent by the current user
                            // is SEND and any other row is RECEIVE.
                            if (AppMgr.getUserId().equals(message.getForm())) {
                                message.setDirection(ECMessage.Direction.SEND);
                            } else {
                                message.setDirection(ECMessage.Direction.RECEIVE);
                            }
                            // Results are shown as delivered text messages, with a text body built
                            // from the stored text.
                            message.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
                            message.setBody(new ECTextMessageBody(message.getText()));

                            String userData = message.getUserData();
                            // Rows whose user data contains "GroupNotice" are left out of the
                            // results.
                            if (!TextUtil.isEmpty(userData) && userData.contains("GroupNotice")) {
                                continue;
                            }
                            searchResultList.add(message);
                        }
                        mCursor.close();
                    }
                }

                LogUtil.d(TAG, "[startSearch] keyword " + keyword + " searchList " + searchResultList.size());
                // Posts message 0 even when nothing matched, so an empty result list replaces the
                // history view.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.ytx_activity_message_history;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdapter != null) {
            mAdapter.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.onDestroy();
            mAdapter = null;
            mListView.setAdapter(null);
        }

        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }

        mPullDownView = null;
        System.gc();
    }

    /**
     * Creates the presenter on first use and registers this activity as its download listener, so
     * onDownloadComplete receives finished downloads.
     */
    @Override
    public IMHistoryPresenter getPresenter() {
        if (mPresenter == null) {
            mPresenter = new IMHistoryPresenter();
            mPresenter.setOnDownloadMessageListener(this);
        }
        return mPresenter;
    }

    @Override
    public void onLoadComplete(List<RXMessage> messageHistoryList) {
        // A null or empty batch only stops the top refresh indicator.
        if (null != messageHistoryList && messageHistoryList.size() > 0) {
            List<RXMessage> historyList;
            // With history already loaded, the batch is checked against its first row by msgId
            // before insertion; while search results are shown, that is the saved history list.
            // With no history yet, the batch is taken as is.
            int shownCount = isSearch ? historyMessageList.size() : mAdapter.getCount();
            if (shownCount > 0) {
                historyList = new ArrayList<>();
                RXMessage headMsg = isSearch ? historyMessageList.get(0) : mAdapter.getItem(0);
                for (int i = 0; i < messageHistoryList.size(); i++) {
                    RXMessage message = messageHistoryList.get(i);
                    // Only rows whose msgId equals the head message's msgId are dropped. For
                    // example, a batch of 20 that repeats the head keeps 19 rows.
                    if (!headMsg.getMsgId().equals(message.getMsgId())) {
                        historyList.add(messageHistoryList.get(i));
                    }
                }
            } else {
                historyList =messageHistoryList;
            }

            // The batch is reversed before its first row is read for refreshField and before it is
            // inserted.
            Collections.reverse(historyList);
            LogUtil.d(TAG, "[onLoadComplete] messageHistoryList " + messageHistoryList.size());
            if (historyList.size() > 0) {
                refreshField = DateUtil.getDateFormat(historyList.get(0).getMsgTime(), sdf);
            } else {
                refreshField = null;
            }
            // During a search the page is prepended only to the saved history, so it appears once
            // the search is cleared. The adapter keeps showing the results.
            if (isSearch) {
                historyMessageList.addAll(0, historyList);
                mPullDownView.forceTopLoadData(false);
                return;
            }
            mAdapter.insertDataArrays(historyList);
            // Keeps the view near the rows that were on screen before the insert. The position
            // uses the unfiltered batch size, so with a 20-row batch, position 21 is placed just
            // below the top view's height.
            mListView.setSelectionFromTop(messageHistoryList.size() + 1, mPullDownView.getTopViewHeight());
            mPullDownView.forceTopLoadData(false);

            if (historyMessageList != null) {
                // Mirrors the adapter's full list, so clearing a later search restores every page
                // loaded so far.
                historyMessageList.clear();
                historyMessageList.addAll(mAdapter.getMessageList());
            }

        } else {
            mPullDownView.forceTopLoadData(false);
        }
    }

    @Override
    public void onLoadFinish() {
        LogUtil.d(TAG, "[onLoadFinish]");
        mPullDownView.setIsTopShowAll(true);
        mPullDownView.setTopViewVisibility(false);
        mPullDownView.forceTopLoadData(false);
    }

    @Override
    public void onFailure(String error, String msg) {
        LogUtil.d(TAG, "[onFailure] errorCode " + error + " errorMsg " + msg);
        mPullDownView.forceTopLoadData(false);
        if ("-1".equals(error)) {
            ToastUtil.showMessage("网络连接失败，请检查网络");
        } else {
            ToastUtil.showMessage(msg);
        }
    }

    @Override
    public ListView getListView() {
        return mListView;
    }

    /**
     * Returns the group flag read from the intent.
     */
    @Override
    public boolean isPeerChat() {
        return isGroup;
    }

    @Override
    public BaseAdapter getBaseAdapter() {
        return mAdapter;
    }

    @Override
    public Activity getCurrentActivity() {
        return this;
    }

    /**
     * Rows in search mode route clicks to this activity, which opens the chat at the tapped
     * message. Otherwise clicks go to the chat list listener.
     */
    @Override
    public View.OnClickListener getOnClickListener() {
        return isSearch ? this : mChattingListClickListener;
    }

    /**
     * History rows have no long-click action and no selection mode.
     */
    @Override
    public View.OnLongClickListener getOnLongClickListener() {
        return null;
    }

    @Override
    public boolean isSelectMode() {
        return false;
    }

    @Override
    public void onDownloadComplete(RXMessage rxMessage) {
        if (null != mAdapter && null != rxMessage) {
            mAdapter.refreshData(rxMessage);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        ViewHolderTag viewHolderTag = (ViewHolderTag) v.getTag();
        if (viewHolderTag == null) {
            return;
        }
        LogUtil.d(TAG, " viewHolderTag " + viewHolderTag.toString());
        RXMessage message = viewHolderTag.detail;
        if (message == null) {
            return;
        }
        Intent intent = new Intent(this, ChattingActivity.class);
        intent.putExtra("recipients", talker);
        intent.putExtra("contact_user", sessionName);
        // is_file_transfer is true only when talker equals the literal "~ytxfa".
        intent.putExtra("is_file_transfer", "~ytxfa".equals(talker));
        intent.putExtra("locate_msg_id", message.getMsgId());
        startActivity(intent);
    }
}
