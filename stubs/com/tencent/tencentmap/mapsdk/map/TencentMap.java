/*
 * Stand-in for the Tencent map SDK's TencentMap (vendor SDK, not served): the map of a map view, kept as a model (centre, zoom, markers, circles) that draws no tiles; moving the camera is reported to the camera listener at once, or, when an animation time is given, once that time is over (on the main thread); and a screen shot is the host view drawn into a bitmap.
 */
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.Circle;
import com.tencent.mapsdk.raster.model.CircleOptions;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {

    public interface OnMapCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    public interface OnScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);
    }

    private final View mHost;
    private LatLng mCenter = new LatLng(0, 0);
    private float mZoom = 10;
    private OnMapCameraChangeListener mCameraListener;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Circle> mCircles = new ArrayList<>();

    public TencentMap(View host) {
        mHost = host;
    }

    public void setZoom(int zoom) {
        mZoom = zoom;
    }

    public LatLng getMapCenter() {
        return mCenter;
    }

    public void animateTo(LatLng target) {
        animateTo(target, 0, null);
    }

    public void animateTo(final LatLng target, long duration, final CancelableCallback callback) {
        if (duration > 0) {
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateTo(target, 0, callback);
                }
            }, duration);
            return;
        }
        mCenter = target;
        CameraPosition position = new CameraPosition(target, mZoom);
        if (mCameraListener != null) {
            mCameraListener.onCameraChange(position);
            mCameraListener.onCameraChangeFinish(position);
        }
        if (callback != null) {
            callback.onFinish();
        }
        mHost.invalidate();
    }

    public void setOnMapCameraChangeListener(OnMapCameraChangeListener listener) {
        mCameraListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        mHost.invalidate();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        mCircles.add(circle);
        return circle;
    }

    public List<Marker> getMarkers() {
        return mMarkers;
    }

    public void getScreenShot(OnScreenShotListener listener) {
        int w = Math.max(1, mHost.getWidth());
        int h = Math.max(1, mHost.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mHost.draw(new Canvas(bitmap));
        listener.onMapScreenShot(bitmap);
    }
}
