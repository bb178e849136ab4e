/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a member joined a group. */
package com.yuntongxun.ecsdk.im.group;

import org.json.JSONObject;

public class ECJoinGroupMsg extends ECGroupNoticeMessage {
    ECJoinGroupMsg(JSONObject data) {
        super(data);
    }

    public String getMember() { return data.optString("member", null); }

    public String getNickName() { return data.optString("nickName", null); }
}
