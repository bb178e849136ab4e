package com.ralnebex.redpacketui.utils;

import com.ralnebex.redpacketui.callback.NotifyGroupMemberCallback;

/**
 * Holds the host app's supplier of group members for the exclusive-packet pick.
 */
public class RPGroupMemberUtil {
    private static RPGroupMemberUtil instance;
    private NotifyGroupMemberCallback listener;

    public static synchronized RPGroupMemberUtil getInstance() {
        if (instance == null) instance = new RPGroupMemberUtil();
        return instance;
    }

    public void setGroupMemberListener(NotifyGroupMemberCallback listener) {
        this.listener = listener;
    }

    public NotifyGroupMemberCallback getGroupMemberListener() {
        return listener;
    }
}
