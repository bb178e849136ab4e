package com.yuntongxun.plugin.im.manager;

import com.yuntongxun.plugin.greendao3.helper.RXEmployee;

/**
 * The host looks an employee up by IM account or mobile number.
 */
public interface OnQueryEmployeeByAccountOrMtelListener {
    RXEmployee onGetEmployee(String accountOrMtel);
}
