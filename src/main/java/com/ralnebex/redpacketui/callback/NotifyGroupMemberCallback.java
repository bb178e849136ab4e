package com.ralnebex.redpacketui.callback;

import android.widget.ImageView;

/**
 * The app's side of the member picker: it supplies a group's members and draws its avatar.
 */
public interface NotifyGroupMemberCallback {

    void getGroupMember(String groupId, GroupMemberCallback callback);

    void showGroupAvatar(ImageView imageView);
}
