package com.yuntongxun.plugin.im.manager;

/**
 * 运营平台推送删除好友、企业解散、员工离职
 */

public interface OnAccountStatusListener {

    /**
     * 企业解散
     *
     * @param accountId 账号ID
     */
    void onAccountDel(String accountId);

    /**
     * 企业冻结
     *
     * @param accountId 账号ID
     */
    void onAccountFreeze(String accountId);

    /**
     * 员工离职
     *
     * @param userId 个人/群员工ID
     */
    void onUserDeparture(String userId);
}
