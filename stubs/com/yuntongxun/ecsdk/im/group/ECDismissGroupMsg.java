/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): the owner dismissed a group. */
package com.yuntongxun.ecsdk.im.group;

import org.json.JSONObject;

public class ECDismissGroupMsg extends ECGroupNoticeMessage {
    ECDismissGroupMsg(JSONObject data) {
        super(data);
    }
}
