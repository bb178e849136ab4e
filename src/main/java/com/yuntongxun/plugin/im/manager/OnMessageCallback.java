/*
 * One-method callback that hands a single RXMessage back to the caller.
 */
package com.yuntongxun.plugin.im.manager;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;

public interface OnMessageCallback {
    void returnMessage(RXMessage message);
}
