package com.yuntongxun.plugin.im.manager;

/**
 * What the member picker returns: users by mobile number or by user id.
 */
public enum RETURN_TYPE {
    ADDMEMBER_MOBILE,
    ADDMEMBER_USERID
}
