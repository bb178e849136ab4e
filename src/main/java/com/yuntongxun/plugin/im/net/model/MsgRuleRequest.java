package com.yuntongxun.plugin.im.net.model;

/**
 * Body of SetMsgMute and GetMsgMute: the PC-mute state (1 on, 2 off) of userName.
 */
public class MsgRuleRequest {
    private String userName;
    private String state;
    private String type;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setType(String type) {
        this.type = type;
    }
}
