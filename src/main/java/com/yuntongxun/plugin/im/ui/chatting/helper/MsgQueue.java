/*
 * Collects incoming messages per session and hands them to a background dispatcher through a
 * bounded queue. It also sends request events to the listeners registered here. `put` adds each
 * message to a list in one shared map, keyed by session id. It then offers that same map object to
 * `cacheMSG`, and the `CacheMsgDispatcher` created in `start()` is handed that queue together with
 * this instance. The first message of a new session also triggers a group-info sync or a
 * contact-sync broadcast. Call `start()` before `put`, because `put` only enqueues and nothing
 * else here drains the queue.
 */
package com.yuntongxun.plugin.im.ui.chatting.helper;

import android.support.annotation.IntDef;
import android.support.v4.util.ArrayMap;

import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.ui.group.model.GroupService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class MsgQueue {
    private CacheMsgDispatcher mCacheDispatcher;
    private final List<RequestEventListener> mEventListeners = new ArrayList<>();
    /**
     * Holds up to 200 references to the map. Each entry is the same `map` object, not a snapshot.
     */
    private ArrayBlockingQueue<ArrayMap<String,List<RXMessage>>>  cacheMSG;
    private ArrayMap<String,List<RXMessage>> map = new ArrayMap<>();

    private MsgQueue() {
        // The capacity of 200 bounds how many `put` calls can be waiting before the dispatcher
        // takes them.
        cacheMSG = new ArrayBlockingQueue<>(200);
    }

    public static MsgQueue getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void start() {
        // Quits any running dispatcher first, so a repeated `start()` never leaves two dispatchers
        // reading the same queue.
        stop();
        mCacheDispatcher = new CacheMsgDispatcher(cacheMSG,this);
        mCacheDispatcher.start();
    }

    public void stop() {
        if (mCacheDispatcher != null) {
            mCacheDispatcher.quit();
        }
    }

    /**
     * Runs on the caller's thread. The session checks and the broadcast for a new session happen
     * before the map is enqueued.
     */
    public void put(String sessionId, RXMessage msg) {
        // The dispatcher reads this map under its lock, so it is changed only under it.
        synchronized (map) {
            if (map.containsKey(sessionId)) {
                List<RXMessage> rxMessages = map.get(sessionId);
                rxMessages.add(msg);
                map.put(msg.getSessionId(),rxMessages);
            } else {
                List<RXMessage> rxMessages = new ArrayList<>();
                rxMessages.add(msg);
                map.put(msg.getSessionId(),rxMessages);

                // The map is never cleared here, so this sync-or-broadcast branch runs only for
                // the first message seen per session id. `isPeerChat` with no stored group info
                // leads to a group sync. Otherwise, a contact-sync broadcast is sent if the id is
                // not a known local employee.
                if (BackwardSupportUtil.isPeerChat(msg.getSessionId()) && !GroupService.isGroupInfoExist(msg.getSessionId())) {
                    GroupService.syncGroupInfo(msg.getSessionId(),true);
                }else if(!IMPluginHelper.isLocalEmployeExit(msg.getSessionId())){
                    RongXinApplicationContext.sendBroadcast("com.yuntongxun.rongxin.ACTION_CONTACT_SYNC");
                }
            }
        }
        // `ArrayBlockingQueue.add` throws `IllegalStateException` instead of waiting when 200
        // entries are already queued. The call sits outside the map lock, so the message is
        // already in the map before it is enqueued.
        cacheMSG.add(map);
    }

    /**
     * Package-private and called with the listener lock held. Listeners therefore run on the
     * caller's thread, and one must not add or remove listeners from inside `onRequestEvent`,
     * because the list is being iterated at that moment.
     */
    void sendRequestEvent(String reuqestId, int event) {
        synchronized (mEventListeners) {
            for (RequestEventListener listener : mEventListeners) {
                listener.onRequestEvent(reuqestId, event);
            }
        }
    }

    public void addRequestEventListener(RequestEventListener listener) {
        synchronized (mEventListeners) {
            mEventListeners.add(listener);
        }
    }

    public void removeRequestEventListener(RequestEventListener listener) {
        synchronized (mEventListeners) {
            mEventListeners.remove(listener);
        }
    }

    /**
     * The instance is created when this holder class is first loaded by `getInstance()`, which
     * gives lazy, thread-safe creation without explicit locking.
     */
    private static class SingletonHolder {
        private static final MsgQueue INSTANCE = new MsgQueue();
    }

    public interface RequestEventListener {
        void onRequestEvent(String requestId, @RequestEvent int event);
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({RequestEvent.REQUEST_NETWORK_DISPATCH_STARTED, RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED})
    public @interface RequestEvent {
        public static final int REQUEST_NETWORK_DISPATCH_STARTED = 3;
        public static final int REQUEST_NETWORK_DISPATCH_FINISHED = 4;
    }
}
