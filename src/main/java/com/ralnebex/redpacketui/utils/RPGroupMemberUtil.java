package com.ralnebex.redpacketui.utils;

import com.ralnebex.redpacketui.callback.NotifyGroupMemberCallback;

/**
 * Holds the app's group-member supplier for the red-packet screens.
 */
public class RPGroupMemberUtil {

    private static RPGroupMemberUtil sInstance;
    private NotifyGroupMemberCallback mListener;

    public static synchronized RPGroupMemberUtil getInstance() {
        if (sInstance == null) {
            sInstance = new RPGroupMemberUtil();
        }
        return sInstance;
    }

    public void setGroupMemberListener(NotifyGroupMemberCallback listener) {
        mListener = listener;
    }

    public NotifyGroupMemberCallback getGroupMemberListener() {
        return mListener;
    }
}
