/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a body telling the peer what the user is doing (typing ...). */
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ECUserStateMessageBody extends ECMessageBody {
    private String message;

    ECUserStateMessageBody() {
    }

    public ECUserStateMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() { return message; }

    @Override
    protected void write(JSONObject o) throws JSONException {
        o.put("message", message);
    }

    @Override
    protected void read(JSONObject o) {
        message = o.optString("message", null);
    }
}
