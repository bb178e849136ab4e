/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a command body: text with delivery flags
 * (the plug-in reads command bodies as text bodies, so it is one). */
package com.yuntongxun.ecsdk.im;

import org.json.JSONException;
import org.json.JSONObject;

public class ECCmdMessageBody extends ECTextMessageBody {
    private boolean isHint;
    private boolean isOfflinePush;
    private boolean isSave;
    private boolean isSyncMsg;

    ECCmdMessageBody() {
    }

    public ECCmdMessageBody(String data) {
        super(data);
    }

    public void setIsHint(boolean isHint) { this.isHint = isHint; }
    public void setIsOfflinePush(boolean isOfflinePush) { this.isOfflinePush = isOfflinePush; }
    public void setIsSave(boolean isSave) { this.isSave = isSave; }
    public void setIsSyncMsg(boolean isSyncMsg) { this.isSyncMsg = isSyncMsg; }

    @Override
    protected void write(JSONObject o) throws JSONException {
        super.write(o);
        o.put("isHint", isHint).put("isOfflinePush", isOfflinePush)
                .put("isSave", isSave).put("isSyncMsg", isSyncMsg);
    }

    @Override
    protected void read(JSONObject o) {
        super.read(o);
        isHint = o.optBoolean("isHint");
        isOfflinePush = o.optBoolean("isOfflinePush");
        isSave = o.optBoolean("isSave");
        isSyncMsg = o.optBoolean("isSyncMsg");
    }
}
