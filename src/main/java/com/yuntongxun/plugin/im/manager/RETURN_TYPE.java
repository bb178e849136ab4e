package com.yuntongxun.plugin.im.manager;

/**
 * What the host's picker is asked to return: members by user id, or by mobile number.
 */
public enum RETURN_TYPE {
    ADDMEMBER_USERID, ADDMEMBER_MOBILE
}
