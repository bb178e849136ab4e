/*
 * Yes-or-no lookups of whether an account is a friend or has joined a group.
 */
package com.yuntongxun.plugin.im.manager;

public interface OnQueryStatusByAccountListener {
    boolean onQueryIsFriends(String accountId);
    boolean onQueryIsJoinGroup(String accountId);
}
