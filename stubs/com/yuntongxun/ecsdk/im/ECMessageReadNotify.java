/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a notice that a member read a message. */
package com.yuntongxun.ecsdk.im;

public class ECMessageReadNotify extends ECMessageNotify {
    public ECMessageReadNotify(String msgId, String sender, String sessionId) {
        super(NotifyType.READ, msgId, sender, sessionId);
    }
}
