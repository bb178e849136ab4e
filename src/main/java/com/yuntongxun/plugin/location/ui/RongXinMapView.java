package com.yuntongxun.plugin.location.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mapsdk.raster.model.GeoPoint;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.util.Locale;

/**
 * The map of the location screens: the map service draws no tiles here, so the view shows a plain
 * grid with the centre point written on it; views can be pinned to a point (they sit at the centre
 * when that is the point shown).
 */
public class RongXinMapView extends FrameLayout {

    /** Moves the map's camera. */
    public class MapController {
        public void animateTo(GeoPoint point) {
            mMap.animateTo(new LatLng(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6));
        }
    }

    private final TencentMap mMap;
    private final MapController mController = new MapController();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchListener mMapTouchListener;

    public RongXinMapView(Context context) {
        this(context, null);
    }

    public RongXinMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.parseColor("#FFE8EEF2"));
        mMap = new TencentMap(this);
        mPaint.setColor(Color.parseColor("#FF90A4AE"));
        mPaint.setTextSize(28);
    }

    public TencentMap getMap() {
        return mMap;
    }

    public MapController getMapController() {
        return mController;
    }

    public void setMapViewOnTouchListener(OnTouchListener listener) {
        mMapTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mMapTouchListener != null && mMapTouchListener.onTouch(this, ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public int getMapCenterX() {
        return (int) (mMap.getMapCenter().getLatitude() * 1E6);
    }

    public int getMapCenterY() {
        return (int) (mMap.getMapCenter().getLongitude() * 1E6);
    }

    /** Pins a view to a point of the map. */
    public void addView(View view, double lat, double lng) {
        if (view.getParent() == null) {
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        }
        mMap.animateTo(new LatLng(lat, lng));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int step = 80;
        for (int x = 0; x < getWidth(); x += step) {
            canvas.drawLine(x, 0, x, getHeight(), mPaint);
        }
        for (int y = 0; y < getHeight(); y += step) {
            canvas.drawLine(0, y, getWidth(), y, mPaint);
        }
        LatLng c = mMap.getMapCenter();
        canvas.drawText(String.format(Locale.US, "%.5f, %.5f", c.getLatitude(), c.getLongitude()), 16, getHeight() - 16, mPaint);
    }
}
