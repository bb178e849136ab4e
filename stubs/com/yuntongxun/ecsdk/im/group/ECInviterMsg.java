/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): an admin invited the user into a group. */
package com.yuntongxun.ecsdk.im.group;

import org.json.JSONObject;

public class ECInviterMsg extends ECGroupNoticeMessage {
    ECInviterMsg(JSONObject data) {
        super(data);
    }

    public String getAdmin() { return data.optString("admin", null); }

    public String getDeclared() { return data.optString("declared", null); }

    public String getMember() { return data.optString("member", null); }

    public String getNickName() { return data.optString("nickName", null); }
}
