package com.ralnebex.redpacketui.callback;

import android.widget.ImageView;

/**
 * The host app's part of the member pick: it supplies the group's members and avatar.
 */
public interface NotifyGroupMemberCallback {
    void getGroupMember(String groupId, GroupMemberCallback callback);

    void showGroupAvatar(ImageView imageView);
}
