/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a member's role changed; roleMsg holds the new role (1 owner, 2 manager, 3 member). */
package com.yuntongxun.ecsdk.im.group;

import org.json.JSONObject;

public class ECChangeMemberRoleMsg extends ECGroupNoticeMessage {
    ECChangeMemberRoleMsg(JSONObject data) {
        super(data);
    }

    public String getMember() { return data.optString("member", null); }

    public String getNickName() { return data.optString("nickName", null); }

    public String getRoleMsg() { return data.optString("roleMsg", null); }
}
