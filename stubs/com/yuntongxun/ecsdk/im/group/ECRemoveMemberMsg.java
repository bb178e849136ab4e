/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a member was removed from a group. */
package com.yuntongxun.ecsdk.im.group;

import org.json.JSONObject;

public class ECRemoveMemberMsg extends ECGroupNoticeMessage {
    ECRemoveMemberMsg(JSONObject data) {
        super(data);
    }

    public String getMember() { return data.optString("member", null); }

    public String getNickName() { return data.optString("nickName", null); }
}
