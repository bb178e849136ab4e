/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a text body, with the members an @ names. */
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ECTextMessageBody extends ECMessageBody {
    private String message;
    private String[] atMembers;

    ECTextMessageBody() {
    }

    public ECTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public void setAtMembers(String[] atMembers) { this.atMembers = atMembers; }

    /** True when the message names members with @. */
    public boolean isAt() {
        return atMembers != null && atMembers.length > 0;
    }

    @Override
    protected void write(JSONObject o) throws JSONException {
        o.put("message", message);
        if (atMembers != null) {
            JSONArray a = new JSONArray();
            for (String m : atMembers) a.put(m);
            o.put("atMembers", a);
        }
    }

    @Override
    protected void read(JSONObject o) {
        message = o.optString("message", null);
        JSONArray a = o.optJSONArray("atMembers");
        if (a != null) {
            atMembers = new String[a.length()];
            for (int i = 0; i < a.length(); i++) atMembers[i] = a.optString(i);
        }
    }
}
