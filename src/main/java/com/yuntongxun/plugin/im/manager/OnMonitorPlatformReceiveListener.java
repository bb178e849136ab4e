/*
 * Receives one main message from the monitor platform as an RXMessage.
 */
package com.yuntongxun.plugin.im.manager;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;

public interface OnMonitorPlatformReceiveListener {
    void onReceiveMainMsg(RXMessage mainMsg);
}
