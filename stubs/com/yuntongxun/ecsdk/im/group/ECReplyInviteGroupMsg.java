/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): an invited member answered (confirm 1 refused, 2 agreed). */
package com.yuntongxun.ecsdk.im.group;

import org.json.JSONObject;

public class ECReplyInviteGroupMsg extends ECGroupNoticeMessage {
    ECReplyInviteGroupMsg(JSONObject data) {
        super(data);
    }

    public String getAdmin() { return data.optString("admin", null); }

    public String getMember() { return data.optString("member", null); }

    public int getConfirm() { return data.optInt("confirm"); }
}
