/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a group's name or notice changed; modifyDoc holds the changed fields as JSON. */
package com.yuntongxun.ecsdk.im.group;

import org.json.JSONObject;

public class ECModifyGroupMsg extends ECGroupNoticeMessage {
    ECModifyGroupMsg(JSONObject data) {
        super(data);
    }

    public String getMember() { return data.optString("member", null); }

    public String getNickName() { return data.optString("nickName", null); }

    public String getModifyDoc() { return data.optString("modifyDoc", null); }
}
