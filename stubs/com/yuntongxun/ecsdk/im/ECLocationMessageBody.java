/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a location body: latitude, longitude, a title and a map picture. */
package com.yuntongxun.ecsdk.im;

import org.json.JSONException;
import org.json.JSONObject;

public class ECLocationMessageBody extends ECFileMessageBody {
    private double latitude;
    private double longitude;
    private String title;

    public ECLocationMessageBody() {
    }

    public ECLocationMessageBody(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    @Override
    protected void write(JSONObject o) throws JSONException {
        super.write(o);
        o.put("latitude", latitude).put("longitude", longitude).put("title", title);
    }

    @Override
    protected void read(JSONObject o) {
        super.read(o);
        latitude = o.optDouble("latitude", 0);
        longitude = o.optDouble("longitude", 0);
        title = o.optString("title", null);
    }

    /** The form the plug-in stores and reads back: {"lon":..,"lat":..,"title":..}. */
    @Override
    public String toString() {
        JSONObject o = new JSONObject();
        try {
            o.put("lon", String.valueOf(longitude)).put("lat", String.valueOf(latitude)).put("title", title);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }
}
