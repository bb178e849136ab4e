/*
 * Shows a map screen with two modes: it displays a location passed in by intent, or it lets the
 * user pick a location to send back. View mode applies when both the latitude and longitude extras
 * are non-zero. It places a fixed marker, makes the search, send and list views non-visible, and
 * can hand map screenshots to the plugin's static callback. In pick mode, a location fix centres
 * the map and starts a reverse geocode that fills the POI list. Lifting a finger off the map,
 * choosing a search result or tapping my-position picks a new point. Send saves a screenshot and
 * returns the address, coordinates and image path as the activity result. mNearByLocation holds
 * the current selection read by Send. mMapCenterX/Y, the panel margin limits and the animation
 * flags are shared between the touch handlers, the location callbacks and the layout code.
 */
package com.yuntongxun.plugin.location.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.galnevan.utils.ColorUtils;

import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.Circle;
import com.tencent.mapsdk.raster.model.CircleOptions;
import com.tencent.mapsdk.raster.model.GeoPoint;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.CancelableCallback;
import com.tencent.tencentmap.mapsdk.map.MapActivity;
import com.tencent.tencentmap.mapsdk.map.TencentMap;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;
import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.bar.StatusBarCompat;
import com.yuntongxun.plugin.common.common.utils.BitmapUtil;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.common.common.utils.FileAccessor;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.ResourceHelper;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.ui.tools.DoubleTapFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * Receives device position fixes through onLocationChanged and onStatusUpdate as the location SDK
 * listener. The map view itself comes from the layout and is driven through mTencentMap.
 */
public class RongXinProxyUI extends MapActivity implements TencentLocationListener {
    public static final String TAG = "RongXin.RongXinProxyUI";

    /**
     * Marker for the device position. It is created on the first fix in setLocationByPosition and
     * moved on later recentring fixes.
     */
    private Marker mLocation;
    private RelativeLayout mTipsRelativeLayout;
    private TextView mEmptyView;
    private TencentMap mTencentMap;
    private RXPoiHeaderView mPoiHeaderView;

    private LinearLayout mTopBarView;
    private RongXinPickPoi mPickPoi;
    private SearchViewNotRealTimeHelper mSearchViewNotRealTimeHelper;
    private RelativeLayout mInitProcessDialog;
    private RelativeLayout mSearchProgress;
    private RXLoadMoreListView mListView;
    private RongxinPoiAdapter mPoiAdapter;
    private RongxinPoiAdapter mSearchAdapter;
    private RXLoadMoreListView mSearchListView;
    private TextView mLocationSend;
    private ImageButton mMyPosition;
    private FrameLayout mControllerLayout;
    private RongXinPoint mRongXinPoint;
    private RongXinMapView mRongXinMapView;
    private FrameLayout mMapFrameLayout;
    /**
     * Set to true when the panel slide animation starts and cleared on list ACTION_DOWN and
     * ACTION_UP. While it is set, list moves snap the list selection back to the first row.
     */
    private boolean mMapAnimation = false;
    /**
     * Set each time location updates are requested, so the next successful fix recentres the map.
     * setLocationByPosition clears it afterwards.
     */
    private boolean mStartRequestLocation = false;
    /**
     * False while the panel slide animation runs. During that time the list touch listener
     * consumes every event, so a new drag cannot start a second animation.
     */
    private boolean mOnAnimationEnd = true;
    /**
     * Holds a latitude, and mMapCenterY a longitude, in degrees. -1000 lies outside any valid
     * coordinate, so it marks that no centre is known yet and the first fix must recentre.
     */
    double mMapCenterX = -1000;
    double mMapCenterY = -1000;
    /**
     * True when the screen was opened with non-zero coordinates, i.e. it displays a location
     * rather than picking one.
     */
    boolean mViewMode = false;
    /**
     * In view mode this stays true, so every location fix returns early and the map stays on the
     * passed location. A tap on my-position clears it.
     */
    private boolean mStartLocationFirstFalse = false;
    /**
     * Set by any map touch or a my-position tap. Once it is set, settled camera moves in view mode
     * no longer produce map screenshots.
     */
    private boolean mUserMovedMap = false;
    private Circle accuracy;
    private TencentLocationRequest locationRequest;
    private TencentLocationManager locationManager;
    private NearByLocation mNearByLocation;
    private InternalReceiver internalReceiver;
    /**
     * Coordinates read from the intent. A value of 0 means the extra is absent, and view mode
     * needs both to be non-zero, so lat 0 with lng 116 still opens pick mode.
     */
    private double lat = 0, lng = 0;
    private String address;
    private String mLocationMsgId;
    /**
     * mTopMax and mTopMin are the lower and upper limits for the POI panel's top margin. Drags on
     * the list animate the panel between these two values.
     */
    private int mTopMax;
    private int mTopMin;
    /**
     * Becomes true after a successful fix and false on error 2. A map touch-up picks a new point
     * only while this is true, so no geocode runs before the first fix.
     */
    private boolean isOnTouch = false;
    private String mProvince;
    /**
     * Last top margin of the panel that was read or applied. tryUpdateLayout compares the new
     * margin with it to shift the map frame by half the change.
     */
    private int markToTopValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ytx_poi_map_ui);
        // A non-zero app theme colour overrides the default action bar colour for the status bar.
        if (ColorUtils.APP_THEME_COLOR != 0) {
            StatusBarCompat.setStatusBarColor(this, ColorUtils.APP_THEME_COLOR);
        } else {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.action_bar_color));
        }

        // The manager and request are built before the requestLocationUpdates call further down,
        // which needs both to exist.
        this.locationManager = TencentLocationManager.getInstance(this);
        this.locationRequest = TencentLocationRequest.create();
        this.locationRequest.setRequestLevel(3);

        // These keys match the extras written by the Send handler, so a returned result can be
        // passed back in to open the same point in view mode.
        address = getIntent().getStringExtra("com.yuntongxun.rongxin.location_addr");
        lat = getIntent().getDoubleExtra("com.yuntongxun.rongxin.location_lat", 0);
        lng = getIntent().getDoubleExtra("com.yuntongxun.rongxin.location_lng", 0);
        mLocationMsgId = getIntent().getStringExtra("com.yuntongxun.rongxin.location_msgId");
        LogUtil.d(TAG, " location lat " + lat + " lng " + lng + " mLocationMsgId " + mLocationMsgId);
        // Must run before the mode branch: it binds every view used below, and it reads lat/lng to
        // choose between a fixed marker and the centre picker.
        initMapView();
        if (lat != 0 && lng != 0) {
            mPoiHeaderView.setVisibility(View.VISIBLE);
            mViewMode = true;
            LatLng midPos = new LatLng(lat, lng);
            // Zoom 16 is also the level setLocationByPosition uses, so both modes show the same
            // scale. The 1000 ms animation then glides to the passed point.
            mTencentMap.setZoom(16);
            mTencentMap.animateTo(midPos, 1000, new CancelableCallback() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onFinish() {
                    LogUtil.d(TAG, "onAnimateToFinish");
                }
            });
            // This camera listener is registered only in view mode, which is where the map shot of
            // the passed location is needed.
            mTencentMap.setOnMapCameraChangeListener(new TencentMap.OnMapCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    LogUtil.d(TAG, "onCameraChange");
                }

                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    LogUtil.d(TAG, "onCameraChangeFinish " + mLocationMsgId + " " + lat + " " + lng);

                    // A map shot is produced only when a message id was passed. It is taken each
                    // time the camera settles, until the user moves the map, and goes to the
                    // static callback, if one is set.
                    if (mLocationMsgId != null && !mUserMovedMap) {
                        mTencentMap.getScreenShot(new TencentMap.OnScreenShotListener() {
                            @Override
                            public void onMapScreenShot(Bitmap bitmap) {
                                LogUtil.d(TAG, " onMapScreenShot " + bitmap + " " + bitmap);
                                if (LocationPlugin.mOnLocationCallback != null) {
                                    LocationPlugin.mOnLocationCallback.onUpdateMapShot(mLocationMsgId, address, bitmap);
                                }
                            }
                        });
                    }
                }
            });


            // Full display height including the navigation bar; the panel and map sizes below are
            // derived from it.
            int screenheight = getWindowManager().getDefaultDisplay().getHeight() + BackwardSupportUtil.getNavigationBarHeight(this);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMapFrameLayout.getLayoutParams();
            // The map frame is the screen height minus a fixed amount scaled through px2dip. The
            // panel and my-position button below share one top margin computed with a second fixed
            // amount.
            layoutParams.height = screenheight - BackwardSupportUtil.px2dip(this, 180.00357F);
            mMapFrameLayout.setLayoutParams(layoutParams);

            FrameLayout.LayoutParams locateToMyLayoutParams = (FrameLayout.LayoutParams) mMyPosition.getLayoutParams();
            locateToMyLayoutParams.topMargin = screenheight - BackwardSupportUtil.px2dip(this, 245.70418F);
            mMyPosition.setLayoutParams(locateToMyLayoutParams);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTipsRelativeLayout.getLayoutParams();
            params.topMargin = screenheight - BackwardSupportUtil.px2dip(this, 245.70418F);
            params.height = BackwardSupportUtil.px2dip(this, 180.00357F);
            mTipsRelativeLayout.setLayoutParams(params);

            // View mode is read-only: search results, search progress, the Send button, the POI
            // list and the loading overlay are all taken out of view.
            mSearchListView.setVisibility(View.GONE);
            mSearchProgress.setVisibility(View.GONE);
            mLocationSend.setEnabled(false);
            mLocationSend.setVisibility(View.INVISIBLE);
            mListView.setVisibility(View.GONE);
            mInitProcessDialog.setVisibility(View.GONE);
            findViewById(R.id.ytx_search_et).setVisibility(View.INVISIBLE);
            // The header shows the passed coordinates and address instead of the POI list.
            mPoiHeaderView.setLocation(lat, lng, address);
            mStartLocationFirstFalse = true;
        } else {
            mPoiHeaderView.setVisibility(View.GONE);
        }
        // Updates are requested in both modes. In view mode fixes are ignored until the
        // my-position button clears mStartLocationFirstFalse.
        startRequestLocationUpdates();

        // Listens for the kick-off broadcast so the screen closes when the session is ended
        // elsewhere.
        registerReceiver();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location callbacks and drops the static callback, so no later screenshot reaches
        // it. unregisterReceiver throws IllegalArgumentException when the receiver is not
        // registered; that is caught and printed here.
        locationManager.removeUpdates(this);
        LocationPlugin.mOnLocationCallback = null;
        try {
            unregisterReceiver(internalReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMapView() {

        mTipsRelativeLayout = (RelativeLayout) findViewById(R.id.poi_ly);
        mMyPosition = (ImageButton) findViewById(R.id.locate_to_my_position);
        // Recentring on the device: clearing the view-mode block and requesting updates again,
        // which sets mStartRequestLocation, makes the next fix move the map and reload POIs. It
        // also removes the selected-POI point overlay.
        mMyPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserMovedMap = true;
                mStartLocationFirstFalse = false;
                startRequestLocationUpdates();
                if (mRongXinPoint != null) {
                    mRongXinPoint.remove();
                }

            }
        });
        mMapFrameLayout = (FrameLayout) findViewById(R.id.map_content);
        mRongXinMapView = (RongXinMapView) findViewById(R.id.g_mapView);
        mTencentMap = mRongXinMapView.getMap();

        // Returns false for every event so the map still pans and zooms. Only a finger lift after
        // a successful fix re-picks the centre: it bounces the picker, reads the centre, requests
        // POIs with a generic label and shows the loading overlay.
        mRongXinMapView.setMapViewOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil.d(TAG, "onMapViewOnTouch event " + event.getAction());
                mUserMovedMap = true;
                if (event.getAction() == MotionEvent.ACTION_UP && isOnTouch) {
                    startLocationPoiPick();
                    mMapCenterX = mTencentMap.getMapCenter().getLatitude();
                    mMapCenterY = mTencentMap.getMapCenter().getLongitude();
                    // Values are narrowed to float to match startRequestPoiMessage, which takes
                    // floats for both coordinates.
                    startRequestPoiMessage((float)mMapCenterX, (float)mMapCenterY, getString(R.string.location_selected));
                    mInitProcessDialog.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        mPoiHeaderView = (RXPoiHeaderView) findViewById(R.id.poi_header);
        mSearchViewNotRealTimeHelper = (SearchViewNotRealTimeHelper) findViewById(R.id.search_view_helper);
        mSearchViewNotRealTimeHelper.setSearchBtnText(getString(R.string.search));
        mSearchViewNotRealTimeHelper.setSearchHintColor(R.color.hint_text_color);
        mSearchViewNotRealTimeHelper.setSearchColor(R.color.normal_text_color);

        // The home action leaves search and restores the top bar. A search action clears earlier
        // results and requests page 1 of the new keyword.
        mSearchViewNotRealTimeHelper.setCallBack(new SearchViewNotRealTimeHelper.OnSearchViewActionListener() {

            @Override
            public void onSearchClear() {

            }

            @Override
            public void onHomeActionClick() {
                switchTopBarViewToSearchView(true);
            }

            @Override
            public void onSearchAction(String name) {
                if (mSearchAdapter != null) {
                    mSearchAdapter.clean();
                }
                doSuggestion(name, 1);
            }

            @Override
            public boolean onSearchViewChange(String content) {
                return false;
            }
        });
        // The title bar's home button closes the screen without setting a result.
        findViewById(R.id.title_btn_home).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        mTopBarView = (LinearLayout) findViewById(R.id.header_bar);
        mLocationSend = (TextView) findViewById(R.id.action_option_button);
        // Send starts disabled. requestGeocoder enables it one second after the first successful
        // reverse geocode.
        mLocationSend.setEnabled(false);
        mLocationSend.setText(R.string.app_send);
        mLocationSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "mLocationSend onClick:"+String.valueOf(mNearByLocation)+",mTencentMap:"+String.valueOf(mTencentMap));

                // With a selection, the result is returned only after the asynchronous screenshot
                // arrives. With no selection, the screen closes with RESULT_CANCELED.
                if (mNearByLocation != null) {
                    mTencentMap.getScreenShot(new TencentMap.OnScreenShotListener() {

                        @Override
                        public void onMapScreenShot(Bitmap bitmap) {

                            // 保存图片到本地
                            String fileName = FileAccessor.IMESSAGE_IMAGE + "/"
                                + DemoUtils.md5("mapShot" + "_" + mNearByLocation.address);
                            // The name is an md5 of a fixed prefix plus the address, so two sends
                            // of the same address write to the same file name.
                            BitmapUtil.saveBitmapToLocalSDCard(bitmap, fileName);

                            // The result carries the address, the coordinates in degrees and the
                            // saved image path, under the same keys that onCreate reads.
                            Intent intent = new Intent();
                            intent.putExtra("com.yuntongxun.rongxin.location_addr", mNearByLocation.address);
                            intent.putExtra("com.yuntongxun.rongxin.location_lat", mNearByLocation.location.lat);
                            intent.putExtra("com.yuntongxun.rongxin.location_lng", mNearByLocation.location.lng);
                            intent.putExtra("com.yuntongxun.rongxin.location_shot_map", fileName);
                            LogUtil.d(TAG, "mLocationSend intent:"+intent.toUri(Intent.URI_INTENT_SCHEME));
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }
        });
        mInitProcessDialog = (RelativeLayout) findViewById(R.id.load);
        mListView = (RXLoadMoreListView) findViewById(R.id.poi_list);
        mListView.hideFooterViewLoading();

        // Turns vertical drags on the POI list into panel slides. Returning false lets the list
        // keep scrolling; returning true swallows the event.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            private short mUp = 0;
            private float mRawY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!mOnAnimationEnd) {
                    return true;
                }
                //false 还可以监听listView的滚动
                switch (event.getAction()) {


                    case MotionEvent.ACTION_DOWN:
                        LogUtil.d(TAG, "jorstin newpoi action down " + event.getRawY());
                        // Start Y of the gesture in screen coordinates; each move measures its
                        // distance from here.
                        mRawY = event.getRawY();
                        mMapAnimation = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        LogUtil.d(TAG, "jorstin newpoi action move " + event.getRawY());
                        if (mMapAnimation) {
                            LogUtil.d(TAG, "jorstin newpoi blocked");
                            mListView.setSelection(0);

                        }
                        // A positive distance means the finger moved up. For example, down at 800
                        // and a move to 760 give 40, and if 40 is past the tolerance, mUp becomes
                        // 1.
                        float distance = mRawY - event.getRawY();
                        LogUtil.d(TAG, "jorstin distance " + distance);
                        // Moves within a tolerance of 20 (converted by px2dip) count as no
                        // direction, so small wobbles do not trigger a slide.
                        if (Math.abs(distance) < (BackwardSupportUtil.px2dip(RongXinProxyUI.this, 20)))//容忍一定波动距离
                        {
                            mUp = 0;
                        } else if (distance > 0) {
                            mUp = 1;
                        } else {
                            mUp = -1;
                        }
                        LogUtil.d(TAG, "jorstin mUp " + mUp + " , mOnAnimationEnd " + mOnAnimationEnd);
                        // Lets the list scroll normally when the panel is already at the top and
                        // the drag goes up. It does the same when a downward drag meets a list not
                        // scrolled to its top with the panel above the bottom limit, or when the
                        // panel is already at or below the bottom limit.
                        if ((markTopMargin() <= mTopMin) && (mUp == 1) ||
                                ((!mListView.getScroll2Top()) && (mUp == -1) && (markTopMargin() < mTopMax)) ||
                                (mUp == -1) && (markTopMargin() >= mTopMax)
                                ) {
                            break;
                        }
                        // A real up or down drag starts the slide toward mTopMin or mTopMax, then
                        // breaks so the list also receives the event.
                        if (mOnAnimationEnd && mUp != 0) {

                            LogUtil.d(TAG, "jorstin newpoi start play isUP " + mUp);
                            if (mUp == 1) {
                                doRongXinMapUpOrDown(true);
                                LogUtil.d(TAG, "jorstin to up ");

                            } else {
                                doRongXinMapUpOrDown(false);
                                LogUtil.d(TAG, "jorstin to down ");
                            }
                            break;
                        }
                        // Reached when the move is within the tolerance, so the list does not
                        // scroll on that small wobble.
                        return true;

                    case MotionEvent.ACTION_UP:
                        LogUtil.d(TAG, "newpoi action up ");
                        mMapAnimation = false;
                        break;
                }
                return false;
            }

        });
        // Centres the map on the tapped POI and makes it the selection for Send. GeoPoint takes
        // microdegrees, so 39.9 becomes 39900000. The point overlay is then re-added at the new
        // spot.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NearByLocation nearBy = (NearByLocation) mPoiAdapter.getItem(position);
                mRongXinMapView.getMapController().animateTo(
                        new GeoPoint((int) (nearBy.location.lat * 1E6), (int) (nearBy.location.lng * 1E6)));
                mNearByLocation = nearBy;

                // mInitPoint tracks whether the overlay point is already on the map, so the old
                // one is removed before the new one is added.
                if (mRongXinPoint.mInitPoint) {
                    mRongXinPoint.remove();
                }
                mPoiAdapter.setSelectPosition(position);
                mRongXinPoint.mInitPoint = true;
                mRongXinPoint.mRongXinMapView.addView(mRongXinPoint, nearBy.location.lat, nearBy.location.lng);
            }
        });
        mPoiAdapter = new RongxinPoiAdapter(this);
        mListView.setAdapter(mPoiAdapter);
        mListView.initOnScrollListener();

        findViewById(R.id.ytx_search_et).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTopBarViewToSearchView(false);
            }
        });
        mSearchListView = (RXLoadMoreListView) findViewById(R.id.search_list);
        mSearchListView.initOnScrollListener();
        mEmptyView = (TextView) findViewById(R.id.search_empty);
        mSearchProgress = (RelativeLayout) findViewById(R.id.search_prg);
        // Load-more asks the adapter for the next page number and falls back to page 1 before any
        // search result has created the adapter.
        mSearchListView.setOnLoadMoreListener(new RXLoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                int willPageIndex = mSearchAdapter != null ? mSearchAdapter.getWillPageIndex()
                        : 1;
                doSuggestion(mSearchViewNotRealTimeHelper.getSearchContent(),
                        willPageIndex);
            }
        });
        // The tapped result may be null, so it is checked first. Choosing a result leaves search,
        // moves the map there, rebuilds the POI list around that point and hides the keyboard.
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                NearByLocation nearBy = (NearByLocation) mSearchAdapter.getItem(position);
                if (nearBy == null) {
                    return;
                }
                switchTopBarViewToSearchView(true);
                mRongXinMapView.getMapController().animateTo(
                        new GeoPoint((int) (nearBy.location.lat * 1E6),
                                (int) (nearBy.location.lng * 1E6)));
                startRequestPoiMessage(nearBy.location.lat, nearBy.location.lng, nearBy.address);
                hideSoftKeyboard();
            }
        });
        mControllerLayout = (FrameLayout) findViewById(R.id.control_id);
        // The selected-POI point is drawn as a view overlay on the map view, positioned by
        // latitude and longitude.
        mRongXinPoint = new RongXinPoint(this, mRongXinMapView);

        // View mode gets a fixed marker at the passed point. Pick mode adds the centre picker
        // overlay instead, so mPickPoi stays null in view mode and startLocationPoiPick does
        // nothing there.
        if (lat != 0 && lng != 0) {
            mTencentMap.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lng))
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_on)));

        } else {
            mPickPoi = new RongXinPickPoi(this);
            mPickPoi.setLocationArrow(R.drawable.location_on);
            mControllerLayout.addView(mPickPoi);
        }

        // Panel margin limits, both converted through px2dip; mTopMin is the higher panel
        // position.
        mTopMax = BackwardSupportUtil.px2dip(this, 280);
        mTopMin = BackwardSupportUtil.px2dip(this, 150);


        // Panel height fills the screen below the top limit. For example, with a height of 2000,
        // mTopMin 300, a status bar of 60 and an action bar of 140, the panel becomes 1500 tall.
        int heightPixels = ResourceHelper.getHeightPixels(this) + BackwardSupportUtil.getNavigationBarHeight(this);
        int statusBarHeight = 0;

        // The status bar height is looked up by the platform's resource name and stays 0 when no
        // such resource exists.
        final int resourceId = getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getApplicationContext().getResources().getDimensionPixelSize(resourceId);
        }
        int actionBarHeight = ResourceHelper.getDimensionPixelSize(this, R.dimen.action_bar_height);
        int listViewHeight = heightPixels - mTopMin - statusBarHeight - actionBarHeight;
        // The panel is resized only when the screen is taller than the configured list height
        // dimension; otherwise it keeps its layout height.
        if (heightPixels > ResourceHelper.getDimensionPixelSize(this, R.dimen.ytx_map_list_height)) {
            LogUtil.i(TAG, String.format(Locale.CHINA, "reset listview height: %s, statusBar: %s, actionBar: %s", listViewHeight, statusBarHeight, actionBarHeight));
            ViewGroup.LayoutParams layoutParams = mTipsRelativeLayout.getLayoutParams();
            layoutParams.height = listViewHeight;
            mTipsRelativeLayout.setLayoutParams(layoutParams);
        }

    }

    /**
     * Returns false when no input method manager exists or nothing focused has a window token.
     * Otherwise it returns true once a hide was attempted, whatever the manager reports, and any
     * exception is only logged.
     */
    public boolean hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return false;
        }

        View focus = getCurrentFocus();
        if (imm != null && focus != null && focus.getWindowToken() != null) {
            IBinder windowToken = focus.getWindowToken();
            boolean result = false;
            try {
                result = imm.hideSoftInputFromWindow(windowToken, 0);
            } catch (Exception e) {
                LogUtil.e(TAG, "hide VKB exception " + e.getLocalizedMessage());
            }

            LogUtil.v(TAG, "hide VKB result " + result);
            return true;

        }
        return false;
    }

    /**
     * Toggles the keyboard, which shows it if hidden, but only when a focused view with a window
     * token exists. It is used when entering search.
     */
    void toggleSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        View focus = getCurrentFocus();
        if (imm != null && focus != null && focus.getWindowToken() != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * start poi pick animation
     */
    public void startLocationPoiPick() {
        // Pick mode only: restarts the picker bounce and passes it the map centre. The map view
        // reports microdegrees, so dividing by 1E6 gives degrees; for example, 39900000 becomes
        // 39.9.
        if (mPickPoi != null) {
            mPickPoi.clearAnimation();
            mPickPoi.startAnimation(mPickPoi.mPointTranslate);
            mMapCenterX = mRongXinMapView.getMapCenterX() / 1E6;
            mMapCenterY = mRongXinMapView.getMapCenterY() / 1E6;
            mPickPoi.setNewMapCenter(mMapCenterX, mMapCenterY);
        }
    }

    /**
     * true restores the top bar and hides the search box; false does the reverse. Search results
     * are hidden when leaving search or in view mode. The keyboard is hidden when leaving search
     * and toggled when entering it.
     */
    private void switchTopBarViewToSearchView(boolean showSearchView) {
        mTopBarView.setVisibility(showSearchView ? View.VISIBLE : View.GONE);
        if (showSearchView && ColorUtils.APP_THEME_COLOR != 0) {
            mTopBarView.setBackgroundColor(ColorUtils.APP_THEME_COLOR);
        }
        mSearchViewNotRealTimeHelper.setVisibility(showSearchView ? View.GONE : View.VISIBLE);
        if (mViewMode || showSearchView) {
            mSearchListView.setVisibility(View.GONE);
        }
        // The search entry field is visible whenever the top bar shows, and also in view mode.
        findViewById(R.id.ytx_search_et).setVisibility((showSearchView || mViewMode) ? View.VISIBLE : View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mSearchProgress.setVisibility(View.GONE);

        if (showSearchView) {
            hideSoftKeyboard();
        } else {
            toggleSoftInput();
        }
    }

    /**
     * Removes the selected-POI point overlay if the point object exists.
     */
    public void initData() {
        if (mRongXinPoint != null) {
            mRongXinPoint.remove();
        }
    }

    /**
     * Search mode means the search box helper is visible; switchTopBarViewToSearchView is what
     * flips it.
     */
    public boolean inSearchMode() {
        return mSearchViewNotRealTimeHelper.getVisibility() == View.VISIBLE;
    }

    /**
     * Back closes search mode first, otherwise it closes the screen; either way the key is
     * consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inSearchMode()) {
                switchTopBarViewToSearchView(true);
            } else {
                goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        finish();
    }

    /**
     * 开启获取位置更新
     */
    private void startRequestLocationUpdates() {
        mStartRequestLocation = true;
        int error = this.locationManager.requestLocationUpdates(this.locationRequest, this);
        switch (error) {
            case 0:
                LogUtil.e("location", "成功注册监听器");
                break;
            case 1:
                LogUtil.e("location", "设备缺少使用腾讯定位服务需要的基本条件");
                break;
            case 2:
                LogUtil.e("location", "manifest 中配置的 key 不正确");
                break;
            case 3:
                LogUtil.e("location", "自动加载libtencentloc.so失败");
        }
    }

    /**
     * Error 0 is a fix. It is ignored while view mode blocks fixes; otherwise it enables map
     * re-picking, and it recentres only when no centre is known or a recentre was requested. Later
     * fixes therefore do not pull the map away from the user's pick. Error 2 hides the loading
     * overlay and shows a permission hint; other errors are only logged.
     */
    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
        LogUtil.d(TAG, "Location i== " + error + "---" + reason);
        if (error == 0) {
            if (mStartLocationFirstFalse) {
                return;
            }
            isOnTouch = true;
            // 定位成功
            if (mMapCenterX == -1000 || mMapCenterY == -1000 || mStartRequestLocation) {
                mMapCenterX = tencentLocation.getLatitude();
                mMapCenterY = tencentLocation.getLongitude();
                mProvince = tencentLocation.getProvince();
                setLocationByPosition(tencentLocation);
            }
            LogUtil.d(TAG, "Location " + tencentLocation.getAddress());

        } else if (error == 2) {
            if (mInitProcessDialog != null) {
                mInitProcessDialog.setVisibility(View.GONE);
            }
            isOnTouch = false;
            ToastUtil.showMessage("请检查是否允许定位权限");
        }
    }

    /**
     * The marker and accuracy circle are created on the first call and moved on later ones. The
     * circle is kept hidden and sized to the fix accuracy. The map then moves to the fix at zoom
     * 16 and POIs are requested with the fix's address, after which the recentre flag is cleared.
     */
    private void setLocationByPosition(TencentLocation tencentLocation) {
        LogUtil.d(TAG, "first get location");
        LatLng latLng = new LatLng(tencentLocation.getLatitude(), tencentLocation.getLongitude());
        if (mLocation == null) {
            mLocation = mTencentMap.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.raw.navigation)).anchor(0.5f, 0.5f));
        }
        if (accuracy == null) {
            accuracy = mTencentMap.addCircle(new CircleOptions().center(latLng).visible(false).radius(tencentLocation.getAccuracy()).fillColor(0x440000FF).strokeWidth(0));
        }
        mLocation.setPosition(latLng);
        accuracy.setCenter(latLng);
        accuracy.setRadius(tencentLocation.getAccuracy());
        mTencentMap.animateTo(latLng);
        mTencentMap.setZoom(16);
        startRequestPoiMessage((float) tencentLocation.getLatitude(), (float) tencentLocation.getLongitude(), tencentLocation.getAddress());
        mStartRequestLocation = false;

    }

    /**
     * 启动请求地图POI信息
     */
    private void startRequestPoiMessage(float lat, float lng, String address) {
        NearByLocation nearBy = new NearByLocation();
        nearBy.choice = true;
        nearBy.address = address;
        nearBy.location = new Location(lat, lng);
        mPoiAdapter.clean();
        mNearByLocation = nearBy;
        mPoiAdapter.setCurLocation(nearBy);
        requestGeocoder(lat, lng);
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
        LogUtil.d(TAG, " S " + name + " , i " + status + ", s1 " + desc);
    }

    /**
     * Reverse-geocodes the point with POIs included. The loading overlay is hidden on success and
     * on failure alike.
     */
    protected void requestGeocoder(float lat, float lng) {
        Location location = new Location(lat, lng);
        TencentSearch tencentSearch = new TencentSearch(this);
        tencentSearch.geo2address(new Geo2AddressParam().location(location).get_poi(true), new HttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, BaseObject object) {
                mInitProcessDialog.setVisibility(View.GONE);
                // A null result, or any result while in view mode, leaves the list and Send
                // untouched.
                if (object == null || mViewMode) {
                    return;
                }
                // Send is enabled one second after a successful response, not at once.
                mLocationSend.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLocationSend.setEnabled(true);
                    }
                }, 1000);

                Geo2AddressResultObject obj = (Geo2AddressResultObject) object;
                if (obj.result != null && obj.result.formatted_addresses != null) {
                    LogUtil.e(TAG, "arg0 " + obj.result.formatted_addresses.recommend);
                    // The selection's address is replaced with the recommended formatted address
                    // when the response has one; otherwise the label passed to
                    // startRequestPoiMessage stays.
                    mNearByLocation.address = obj.result.formatted_addresses.recommend;
                }
                // The list is rebuilt with the current selection at its head, then the returned
                // POIs mapped to entries with title, address and location.
                mPoiAdapter.clean();
                mPoiAdapter.setCurLocation(mNearByLocation);

                List<NearByLocation> pois = new ArrayList<NearByLocation>();
                if (obj.result != null && obj.result.pois != null) {
                    for (Geo2AddressResultObject.ReverseAddressResult.Poi poi : obj.result.pois) {
                        NearByLocation nearByLocation = new NearByLocation();
                        nearByLocation.title = poi.title;
                        nearByLocation.address = poi.address;
                        nearByLocation.location = poi.location;
                        pois.add(nearByLocation);
                    }
                }
                mPoiAdapter.setNearBys(pois);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String message, Throwable throwable) {
                // On failure only the current entry set by startRequestPoiMessage remains in the
                // list.
                mInitProcessDialog.setVisibility(View.GONE);
                LogUtil.e(TAG, message);
            }
        });

    }


    /**
     * Defaults to letting the search region auto-extend.
     */
    protected void doSuggestion(String key, int pageIndex) {
        doSuggestion(key, pageIndex, true);
    }

    /**
     * Blank keywords are ignored. The progress view appears only for page 1 outside view mode, and
     * the empty view is hidden before each request.
     */
    protected void doSuggestion(String key, int pageIndex, boolean expand) {
        if (key.trim().length() == 0) {
            return;
        }
        if (pageIndex == 1 && !mViewMode) {
            mSearchProgress.setVisibility(View.VISIBLE);
        }
        mEmptyView.setVisibility(View.GONE);

        // Searches inside the province from the latest fix and fall back to a fixed province name
        // when none is known yet.
        if (BackwardSupportUtil.isNullOrNil(mProvince)) {
            mProvince = "北京";
        }
        SearchParam.Region region = new SearchParam.Region().poi(mProvince).autoExtend(expand);


        TencentSearch tencentSearch = new TencentSearch(this);
        // Requests 20 results per page with ordering enabled, limited to the region above.
        tencentSearch.search(new SearchParam().keyword(key).page_index(pageIndex).orderby(true).page_size(20).boundary(region), new HttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, BaseObject object) {
                mSearchProgress.setVisibility(View.GONE);
                mSearchListView.setVisibility(View.VISIBLE);
                SearchResultObject obj = (SearchResultObject) object;
                if (obj == null || obj.data == null || obj.data.size() == 0) {
                    if (pageIndex == 1) {
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                List<NearByLocation> LocationList = new ArrayList<>();
                for (SearchResultObject.SearchResultData res : obj.data) {
                    NearByLocation nearByLocation = new NearByLocation();
                    nearByLocation.title = res.title;
                    nearByLocation.address = res.address;
                    nearByLocation.location = res.location;
                    LocationList.add(nearByLocation);

                }
                if (mSearchAdapter == null) {
                    mSearchAdapter = new RongxinPoiAdapter(RongXinProxyUI.this);
                    mSearchListView.setAdapter(mSearchAdapter);
                }
                mSearchAdapter.setNearBys(LocationList);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String message, final Throwable throwable) {
                ECHandlerHelper.postRunnOnUI(new Runnable() {
                    @Override
                    public void run() {
                        mSearchProgress.setVisibility(View.GONE);
                        mEmptyView.setVisibility(View.VISIBLE);
                    }

                });

            }
        });
    }

    /**
     * Reads the panel's current top margin and also caches it in markToTopValue for
     * tryUpdateLayout.
     */
    public final int markTopMargin() {
        ViewGroup.MarginLayoutParams marginLayoutParams =
            (ViewGroup.MarginLayoutParams) mTipsRelativeLayout.getLayoutParams();
        markToTopValue = marginLayoutParams.topMargin;
        LogUtil.d(TAG, "jorstin markTopMargin " + markToTopValue);
        return marginLayoutParams.topMargin;
    }

    /**
     * 地图动画
     *
     * @param isUp 地图是否上拉
     */
    public void doRongXinMapUpOrDown(final boolean isUp) {
        LogUtil.d(TAG, "jorstin doRongXinMapUpOrDown isUp " + isUp);
        mOnAnimationEnd = false;
        ViewTranslateAnimation poiPanelAnimation;
        ViewTranslateAnimation updateAnimation;
        if (isUp) {
            poiPanelAnimation = new ViewTranslateAnimation(-(markTopMargin() - mTopMin));
            updateAnimation = new ViewTranslateAnimation((-(markTopMargin() - mTopMin)) / 2);
        } else {
            poiPanelAnimation = new ViewTranslateAnimation(mTopMax - markTopMargin());
            updateAnimation = new ViewTranslateAnimation((mTopMax - markTopMargin()) / 2);
        }
        poiPanelAnimation.setDuration(200);
        ViewTranslateAnimation create = poiPanelAnimation.create();
        create.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) // 开始发起动画处理函数
            {
                LogUtil.d(TAG, "jorstin newpoi start animation " + System.currentTimeMillis());
                mOnAnimationEnd = false;
                mMapAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animation animation)// 结束动画处理函数
            {
                // Writes the final margins for the limit that was animated to, then clears the
                // animations on all three views.
                tryUpdateLayout(isUp ? mTopMin : mTopMax);
                mOnAnimationEnd = true;
                mTipsRelativeLayout.clearAnimation();
                mMyPosition.clearAnimation();
                mMapFrameLayout.clearAnimation();
                mListView.clearFocus();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }// 重复发起动画处理函数
        });
        // The panel and button share one animation instance and its listener; the map frame gets a
        // separate instance with no listener, lasting the same 200 ms.
        create.setView(mTipsRelativeLayout).setView(mMyPosition).start();
        updateAnimation.setDuration(200);
        updateAnimation.create().setView(mMapFrameLayout).start();
    }

    /**
     * Sets the panel to the given margin and the my-position button a px2dip(65) offset above it.
     * The map frame gets a fixed negative margin at the top limit, 0 at the bottom limit, and
     * otherwise shifts by half the change from markToTopValue. For example, going from 400 to 500
     * shifts the map frame by 50. markToTopValue is then updated to the new margin.
     */
    public void tryUpdateLayout(int margintop) {
        LogUtil.d(TAG, "jorstin topMargin " + margintop);
        FrameLayout.LayoutParams marginLayoutParams = (FrameLayout.LayoutParams) mTipsRelativeLayout.getLayoutParams();
        marginLayoutParams.topMargin = margintop;
        int offset = BackwardSupportUtil.px2dip(this, 65);
        FrameLayout.LayoutParams mMyPositionParams = (FrameLayout.LayoutParams) mMyPosition.getLayoutParams();
        mMyPositionParams.topMargin = margintop - offset;
        LogUtil.d(TAG, "jorstin topMargin " + mMyPositionParams.topMargin);
        int differ = (margintop - markToTopValue) / 2;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMapFrameLayout.getLayoutParams();
        if (margintop == mTopMin) {
            layoutParams.topMargin = BackwardSupportUtil.px2dip(this, -65);
        } else if (margintop == mTopMax) {
            layoutParams.topMargin = 0;
        } else {
            layoutParams.topMargin += differ;
        }
        mMapFrameLayout.requestLayout();
        LogUtil.d(TAG, "jorstin topMargin " + layoutParams.topMargin);
        markToTopValue = margintop;
        mTipsRelativeLayout.requestLayout();
        mMyPosition.requestLayout();
    }

    /**
     * Registers for the single kick-off action, reusing the receiver object if it already exists.
     */
    private void registerReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.yuntongxun.Intent_ACTION_KICK_OFF");
        if (internalReceiver == null) {
            internalReceiver = new InternalReceiver();
        }
        registerReceiver(internalReceiver, filter);
    }


    /**
     * Removes this class's entry from DoubleTapFilter and closes the screen.
     */
    public void handleKickOffAction(Intent intent) {
        DoubleTapFilter.remove(this.getClass().getName());
        finish();

    }

    /**
     * Ignores intents without an action and forwards the kick-off action to handleKickOffAction.
     */
    private class InternalReceiver extends BroadcastReceiver {

        /**
         * This method is called when the BroadcastReceiver is receiving an Intent
         * broadcast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            if ("com.yuntongxun.Intent_ACTION_KICK_OFF".equals(intent.getAction())) {
                handleKickOffAction(intent);
            }
        }
    }

    /**
     * Vertical translation from 0 to the given distance, applied as the same animation instance to
     * every added view. create turns on fill-after so the views stay moved, and start launches it
     * on each view in the order added.
     */
    public static class ViewTranslateAnimation extends TranslateAnimation {
        private List<View> views;

        public ViewTranslateAnimation(float distance) {
            super(0.0F, 0.0F, 0.0F, distance);
            views = new ArrayList<>();
        }

        public final ViewTranslateAnimation setView(View target) {
            views.add(target);
            return this;
        }

        public final ViewTranslateAnimation create() {
            setFillEnabled(true);
            setFillAfter(true);
            return this;
        }

        @Override
        public void start() {
            for (View view : views) {
                view.startAnimation(this);
            }
        }
    }
}
