package com.yuntongxun.plugin.im.manager;

/**
 * Holds the host's red-packet listener, which tells red-packet messages and acknowledgements apart.
 */
public class IMRedPacketManager {

    private static IMRedPacketManager sInstance;
    private OnIMRedPacketListener mOnIMRedPacketListener;

    public static synchronized IMRedPacketManager getInstance() {
        if (sInstance == null) {
            sInstance = new IMRedPacketManager();
        }
        return sInstance;
    }

    public OnIMRedPacketListener getOnIMRedPacketListener() {
        return mOnIMRedPacketListener;
    }

    public void setOnIMRedPacketListener(OnIMRedPacketListener listener) {
        mOnIMRedPacketListener = listener;
    }
}
