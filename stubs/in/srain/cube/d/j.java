/*
 * Stand-in for the obfuscated name in.srain.cube.d.j of cube-sdk's in.srain.cube.request.JsonData
 * (the JSON answer of a request); it wraps the served JsonData, which is final.
 */
package in.srain.cube.d;

import in.srain.cube.request.JsonData;

public class j {

    private final JsonData data;

    public j(JsonData data) {
        this.data = data == null ? JsonData.create((String) null) : data;
    }

    public static j create(String text) {
        return new j(JsonData.create(text));
    }

    public JsonData getJsonData() {
        return data;
    }

    /** The JSON text of the answer (JsonData.toString). */
    public String qj() {
        return data.toString();
    }

    public String optString(String name) {
        return data.optString(name);
    }

    public int optInt(String name) {
        return data.optInt(name);
    }

    public j optJson(String name) {
        return new j(data.optJson(name));
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
