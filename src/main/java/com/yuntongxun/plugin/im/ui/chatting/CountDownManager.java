/*
 * Runs burn-after-reading countdowns for received burn messages, one timer per message id, and
 * deletes each message from the local database when its countdown ends. A single shared instance
 * keeps the timers in cacheTimer. When a message is drawn again while it is counting, its running
 * timer is reused and only the TextView it updates is swapped. Each tick saves the remaining
 * seconds in the "countdown" SharedPreferences, and a new timer for that id starts from the saved
 * value instead of the 30 second default.
 */
package com.yuntongxun.plugin.im.ui.chatting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;

import java.util.HashMap;
import java.util.Map;

public class CountDownManager {

    /**
     * Keyed by message id. An entry is removed when its countdown finishes.
     */
    private Map<String, SimpleCountDownTimer> cacheTimer = new HashMap<>();

    private static CountDownManager instance;

    /**
     * Countdown length in milliseconds when no remaining seconds are saved for the message.
     */
    private static final long DELETE_TIME = 30*1000;//默认30秒后删除

    /**
     * Used by every timer's onTick to save progress; autoDeleteAter30Secs replaces it with the
     * same named file opened from the TextView's context.
     */
    private SharedPreferences sp;

    private CountDownManager() {
        this.sp = RongXinApplicationContext.getContext().getSharedPreferences("countdown", Context.MODE_PRIVATE);
    }

    public static CountDownManager getInstance() {
        if (instance == null) {
            instance = new CountDownManager();
        }
        return instance;
    }


    public void todoBurnMsgLog(RXMessage message, BaseHolder baseHolder) {
        todoBurnMsgLog(message, message.getMessageType(), baseHolder.getCountDown());
    }

    /**
     * 阅后即焚处理
     *
     * @param message
     * @param msgTye
     * @param countdown
     */
    public void todoBurnMsgLog(RXMessage message, UserData.messagType msgTye, TextView countdown) {
        // Only a received message of type BurnMsg_OPEN that has a view to show the seconds starts
        // or rebinds a timer; any other message is ignored.
        if (msgTye == UserData.messagType.BurnMsg_OPEN && message.getDirection() == ECMessage.Direction.RECEIVE && countdown != null) {
            autoDeleteAter30Secs(message.getMsgId(), countdown);
        }
    }

    /**
     * 是否包含当前消息
     *
     * @param msgid
     * @return
     */
    public boolean containMessage(String msgid) {
        if (cacheTimer.containsKey(msgid)) {
            return true;
        }
        return false;
    }

    /**
     * 默认返回30秒以前的秒数
     *
     * @param msgid
     * @return
     */
    public int getSecond(String msgid) {
        // Gives the seconds from the timer's last tick, 30 before its first tick, and 0 when no
        // timer exists for the id, including after it has finished.
        SimpleCountDownTimer simpleCountDownTimer = cacheTimer.get(msgid);
        if (simpleCountDownTimer != null) {
            return simpleCountDownTimer.second;
        }
        return 0;
    }


    private void autoDeleteAter30Secs(final String id, final TextView countdown) {

        if (countdown == null) {
            return;
        }
        // On the first call for this id, a timer is built and started. Otherwise one is already
        // running, so only its view is replaced.
        if (!cacheTimer.containsKey(id)) {
            LogUtil.e("msgid", "id---->" + id);

            long time = DELETE_TIME;

            try {
                sp = countdown.getContext().getSharedPreferences("countdown", Context.MODE_PRIVATE);
                int second = sp.getInt(id, 0);
                // Zero means nothing is saved, so the 30 second default stays; for example, a
                // saved 12 gives a 12000 ms timer.
                if (second != 0) {
                    time = second * 1000;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            SimpleCountDownTimer simpleCountDownTimer = new SimpleCountDownTimer(id, time, 1000, countdown) {
                @Override
                public void onFinish() {
                    LogUtil.d("onFinish ");
                    // The entry is removed first so that containMessage and getSecond report the
                    // message as gone. The database row is deleted only if it still exists.
                    cacheTimer.remove(id);
                    RXMessage ecMessage = DBECMessageTools.getInstance().getECMessage(id);
                    if (ecMessage != null) {
                        LogUtil.d("ecMessage!=nul deleteBurnMessage ");
                        DBECMessageTools.getInstance().delMessage(ecMessage.getMsgId());
                    }
                }
            };

            cacheTimer.put(id, simpleCountDownTimer);
            simpleCountDownTimer.start();

        } else {
            SimpleCountDownTimer simpleCountDownTimer = cacheTimer.get(id);
            simpleCountDownTimer.setCountDown(countdown);
        }
    }


    private abstract class SimpleCountDownTimer extends CountDownTimer {

        private TextView countdown;

        private String msgId;

        private int second = 30;

        public SimpleCountDownTimer(String msgId, long millisInFuture, long countDownInterval, TextView countdown) {
            super(millisInFuture, countDownInterval);
            this.countdown = countdown;
            this.msgId = msgId;
        }

        public void setCountDown(TextView countdown) {
            this.countdown = countdown;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The cast applies before the division, so the milliseconds are cut to whole seconds;
            // for example, 12400 ms shows 12.
            second = (int) millisUntilFinished / 1000;
            countdown.setText(second + "");

            try {

                // At one second or less the saved value is dropped. Otherwise it is overwritten on
                // each tick so a later timer can resume from it.
                if (second <= 1) {
                    sp.edit().remove(msgId).commit();
                } else {
                    sp.edit().putInt(msgId, second).commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
