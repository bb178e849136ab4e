/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): an admin invited several members at once. */
package com.yuntongxun.ecsdk.im.group;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ECBatchInviterMsg extends ECGroupNoticeMessage {
    ECBatchInviterMsg(JSONObject data) {
        super(data);
    }

    public String getAdmin() { return data.optString("admin", null); }

    public String getDeclared() { return data.optString("declared", null); }

    public List<ECInviteMember> getList() {
        List<ECInviteMember> list = new ArrayList<>();
        JSONArray a = data.optJSONArray("members");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject m = a.optJSONObject(i);
            list.add(new ECInviteMember(m.optString("member", null), m.optString("nickName", null)));
        }
        return list;
    }
}
