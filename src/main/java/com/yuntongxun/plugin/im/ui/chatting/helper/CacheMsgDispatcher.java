package com.yuntongxun.plugin.im.ui.chatting.helper;

import android.support.v4.util.ArrayMap;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;

import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * Thread that takes the queued per-session message maps of MsgQueue and tells its listeners, per
 * session, that a batch was dispatched.
 */
public class CacheMsgDispatcher extends Thread {

    private final BlockingQueue<ArrayMap<String, List<RXMessage>>> mQueue;
    private final MsgQueue mMsgQueue;
    private volatile boolean mQuit = false;

    public CacheMsgDispatcher(BlockingQueue<ArrayMap<String, List<RXMessage>>> queue, MsgQueue msgQueue) {
        mQueue = queue;
        mMsgQueue = msgQueue;
    }

    public void quit() {
        mQuit = true;
        interrupt();
    }

    @Override
    public void run() {
        while (true) {
            ArrayMap<String, List<RXMessage>> map;
            try {
                map = mQueue.take();
            } catch (InterruptedException e) {
                if (mQuit) {
                    return;
                }
                continue;
            }
            synchronized (map) {
                for (String sessionId : map.keySet()) {
                    mMsgQueue.sendRequestEvent(sessionId, MsgQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_STARTED);
                    mMsgQueue.sendRequestEvent(sessionId, MsgQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED);
                }
            }
        }
    }
}
