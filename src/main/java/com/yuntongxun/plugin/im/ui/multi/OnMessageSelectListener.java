/*
 * Callback that receives a selected message and returns a boolean result to the caller.
 */
package com.yuntongxun.plugin.im.ui.multi;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;

public interface OnMessageSelectListener {
    boolean onMessageSelected(RXMessage rxMessage);
}
