/*
 * Wraps a list of RXVoipUserInfo records under the single field voipinfo, with a getter and
 * setter.
 */
package com.yuntongxun.plugin.login.net.model;

import com.yuntongxun.plugin.greendao3.dao.logindao.bean.RXVoipUserInfo;

import java.util.List;

public class VoipUserInfoList {
    private List<RXVoipUserInfo> voipinfo;

    public List<RXVoipUserInfo> getVoipinfo() {
        return voipinfo;
    }

    public void setVoipinfo(List<RXVoipUserInfo> voipinfo) {
        this.voipinfo = voipinfo;
    }
}
