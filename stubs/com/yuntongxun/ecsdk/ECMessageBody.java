/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): the body of a message. A body travels (over the wire
 * and in parcels) as a JSON object naming its class. */
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;

public abstract class ECMessageBody implements Parcelable {

    /** Puts this body's fields into o. */
    protected abstract void write(JSONObject o) throws JSONException;

    /** Takes this body's fields from o. */
    protected abstract void read(JSONObject o);

    JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("class", getClass().getName());
            write(o);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    static ECMessageBody fromJson(JSONObject o) {
        if (o == null) return null;
        try {
            Constructor<?> c = Class.forName(o.getString("class")).getDeclaredConstructor();
            c.setAccessible(true);
            ECMessageBody body = (ECMessageBody) c.newInstance();
            body.read(o);
            return body;
        } catch (ReflectiveOperationException | JSONException | ClassCastException e) {
            return null;
        }
    }

    public static final Creator<ECMessageBody> CREATOR = new Creator<ECMessageBody>() {
        @Override
        public ECMessageBody createFromParcel(Parcel in) {
            try {
                return fromJson(new JSONObject(in.readString()));
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public ECMessageBody[] newArray(int size) {
            return new ECMessageBody[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
