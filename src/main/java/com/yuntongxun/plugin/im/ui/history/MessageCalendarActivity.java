/*
 * Shows one calendar per month of a conversation's message history and marks the days that have
 * messages. onCreate reads the session id and name from the intent and finishes at once if the id
 * is empty. loadMonthView then looks up the conversation, builds the months from the first
 * message's month to the last message's month, and starts a background pass that counts messages
 * day by day. That pass writes each month's day list into the same objects the adapter shows and
 * refreshes the list on the main thread after each month. Tapping a date finds the first message
 * of that day and opens the chat screen at it, and onDestroy cancels the background pass.
 */
package com.yuntongxun.plugin.im.ui.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.yuntongxun.plugin.common.common.utils.DateStyle;
import com.yuntongxun.plugin.common.common.utils.DateUtil;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.ui.ECSuperActivity;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXConversation;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXConversationTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.chatting.ChattingActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Description：聊天记录日历页面
 */

public class MessageCalendarActivity extends ECSuperActivity {

    public static final String TAG = LogUtil.getLogUtilsTag(MessageCalendarActivity.class);
    private RecyclerView mRecyclerView;
    private CalendarMonthAdapter mAdapter;
    private List<MessageCalendar> calendarList = new ArrayList<>();
    private String sessionId;
    private String sessionName;
    /**
     * Database id of the conversation, set in loadMonthView and used as the key of every message
     * query; it stays 0 if no conversation is found.
     */
    private long sid;
    private Calendar selectedCalendar;
    /**
     * Subscription for the background day-count pass; onDestroy cancels it.
     */
    private Subscription mSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionId = getIntent().getStringExtra("sessionId");
        sessionName = getIntent().getStringExtra("sessionName");
        // Without a session id there is nothing to query, so the activity closes before any view
        // setup.
        if (TextUtils.isEmpty(sessionId)) {
            finish();
            return;
        }
        setActionBarTitle("按日期查找");
        initView();
        loadMonthView();
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new CalendarMonthAdapter(this, R.layout.layout_month_calendar_item, calendarList);
        // On a tap, looks for the first message between the selected instant and the same instant
        // one day later; cloning keeps selectedCalendar itself unchanged by the add.
        mAdapter.setOnDateSelectedListener(new CalendarMonthView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar calendar) {
                selectedCalendar = calendar;
                // 查询这一天的时间戳
                Calendar nextCalendar = (Calendar) selectedCalendar.clone();
                nextCalendar.add(Calendar.DAY_OF_MONTH, 1);
                long start = selectedCalendar.getTime().getTime();
                long end = nextCalendar.getTime().getTime();
                String msgId = DBECMessageTools.getInstance().getFirstMessageInSession(sid, start, end);
                // Opens the chat only if a stored message is found for the returned id; otherwise
                // the tap does nothing.
                locateChatHistory(MessageCalendarActivity.this, sessionId, sessionName, msgId);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_calendar;
    }

    @Override
    protected void onDestroy() {
        // After unsubscribing, isUnsubscribed returns true, so the background loop stops at the
        // next month boundary and no further refreshes are delivered.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void loadMonthView() {
        // 按会话首末消息时间生成每个月的日历
        LogUtil.d(TAG, "sessionId:" + sessionId);
        // If no conversation is stored, the month list stays empty and the background pass never
        // starts.
        RXConversation conversation = DBRXConversationTools.getInstance().queryConversionBySessionId(sessionId);
        if (conversation == null) {
            return;
        }
        this.sid = conversation.getId();
        long lastMsgCreateTime = DBECMessageTools.getInstance().getLastMessageTime(this.sid);
        LogUtil.d(TAG, "lastMsgCreateTime:" + lastMsgCreateTime);
        long createTime = DBECMessageTools.getInstance().getFirstMessageTime(this.sid);
        LogUtil.d(TAG, "firstMessageTime:" + createTime);
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(new Date(createTime));
        int startYear = startCalendar.get(Calendar.YEAR);
        // Months are 1-based here and are converted back with month - 1 when the calendars are
        // built.
        int startMonth = startCalendar.get(Calendar.MONTH) + 1;
        LogUtil.d(TAG, "startYear:" + startYear + ",startMonth:" + startMonth);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(new Date(lastMsgCreateTime));
        int endYear = endCalendar.get(Calendar.YEAR);
        int endMonth = endCalendar.get(Calendar.MONTH) + 1;
        LogUtil.d(TAG, "endYear:" + endYear + ",endMonth:" + endMonth);
        // Produces every month from start to end inclusive: the first year runs from its start
        // month, middle years run 1 to 12, and the last year stops at its end month. With the
        // first message in November and the last in February of the next year, this gives
        // November, December, January and February; March and May of one year give months 3 to 5.
        for (int year = startYear; year <= endYear; year++) {
            int month = year == startYear ? startMonth : 1;
            month = year > startYear ? 1 : month;
            int maxMonth = year == endYear ? endMonth : 1;
            maxMonth = year < endYear ? 12 : maxMonth;
            for (; month <= maxMonth; month++) {
                // Each month is set to its first day at midnight in local time, and the day loop
                // in checkHasMessage builds its daily windows from that base.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month - 1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                MessageCalendar messageCalendar = new MessageCalendar();
                messageCalendar.setCalendar(calendar);
                calendarList.add(messageCalendar);
            }
        }
        mAdapter.notifyDataSetChanged();
        // Scrolls to the last entry, which is the month of the latest message.
        mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
        checkHasMessage();
    }

    /**
     * On the IO scheduler, runs one count query per day of every month and emits each month once
     * its day list is set; every emission redraws the whole list on the main thread.
     */
    private void checkHasMessage() {
        // 开启子线程检查数据库是否有消息
        mSubscription = Observable.create(new Observable.OnSubscribe<MessageCalendar>() {
            @Override
            public void call(Subscriber<? super MessageCalendar> subscriber) {
                for (MessageCalendar calendar : calendarList) {
                    // Checked once per month, so cancellation takes effect between months, not in
                    // the middle of one.
                    if (subscriber.isUnsubscribed()) {
                        return;
                    }
                    Calendar calendarTime = calendar.getCalendar();
                    int dayLength = getMonthLength(calendarTime);
                    List<Integer> dayList = new ArrayList<>();
                    // Day i gets the window from midnight of day i to midnight of day i + 1;
                    // Calendar is lenient by default, so on the 31st of a 31-day month, day 32
                    // rolls over to the 1st of the next month.
                    for (int i = 1; i <= dayLength; i++) {
                        Calendar querStartTime = Calendar.getInstance();
                        querStartTime.setTime(calendarTime.getTime());
                        querStartTime.set(Calendar.DAY_OF_MONTH, i);
                        long start = querStartTime.getTime().getTime();
                        String startTime = DateUtil.DateToString(new Date(start), DateStyle.YYYY_MM_DD_HH_MM_CN);
                        LogUtil.d(TAG, startTime);
                        querStartTime.set(Calendar.DAY_OF_MONTH, i + 1);
                        long end = querStartTime.getTime().getTime();
                        String endTime = DateUtil.DateToString(new Date(end), DateStyle.YYYY_MM_DD_HH_MM_CN);
                        LogUtil.d(TAG, endTime);
                        int mCount = DBECMessageTools.getInstance().getMessageCount(sid, start, end);
                        LogUtil.d(TAG, "messageCount " + mCount);
                        // Records only days with at least one message, as day-of-month numbers
                        // starting at 1.
                        if (mCount > 0) {
                            dayList.add(i);
                        }
                    }
                    calendar.setDayList(dayList);
                    subscriber.onNext(calendar);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<MessageCalendar>() {
            @Override
            public void call(MessageCalendar mesaageCalendar) {
                mAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * 定位到某条聊天记录
     */
    private void locateChatHistory(Context context, String sessionId, String conversationTitle, String msgId) {
        // Returns without opening the chat when no message is stored for the id.
        RXMessage rxMessage = DBECMessageTools.getInstance().getECMessage(msgId);
        if (rxMessage == null) {
            return;
        }
        Intent intent = new Intent(context, ChattingActivity.class);
        intent.putExtra("recipients", sessionId);
        intent.putExtra("contact_user", conversationTitle);
        // is_file_transfer is true only when the session id equals the fixed id compared here.
        intent.putExtra("is_file_transfer", "~ytxfa".equals(sessionId) ? true : false);
        intent.putExtra("locate_msg_id", rxMessage.getMsgId());
        context.startActivity(intent);
    }

    /**
     * Sets the day to 1 and then rolls it back by one; roll wraps within the month without
     * changing the month, so the result is the last day, for example 30 for April. The passed
     * calendar is left on that last day, but the day loop sets the day on its own Calendar.
     */
    private int getMonthLength(Calendar calendar) {
        calendar.set(Calendar.DATE, 1);//把日期设置为当月第一天
        calendar.roll(Calendar.DATE, -1);//日期回滚一天，也就是最后一天
        int maxDate = calendar.get(Calendar.DATE);
        return maxDate;
    }
}
