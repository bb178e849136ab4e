/*
 * Stand-in for the Tencent search SDK's TencentSearch (vendor SDK, not served): a map service with no place data here: a reverse geocoding answers the point itself as its address with no nearby places, and a place search answers no places; answers arrive on the main thread.
 */
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;

import java.util.Locale;

public class TencentSearch {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public TencentSearch(Context context) {
    }

    public void geo2address(Geo2AddressParam param, final HttpResponseListener listener) {
        final Geo2AddressResultObject obj = new Geo2AddressResultObject();
        obj.result = new Geo2AddressResultObject.ReverseAddressResult();
        obj.result.formatted_addresses = new Geo2AddressResultObject.ReverseAddressResult.FormattedAddresses();
        Location l = param.getLocation();
        obj.result.formatted_addresses.recommend = l == null ? "" : String.format(Locale.US, "%.5f,%.5f", l.lat, l.lng);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(200, null, obj);
            }
        });
    }

    public void search(SearchParam param, final HttpResponseListener listener) {
        final SearchResultObject obj = new SearchResultObject();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(200, null, obj);
            }
        });
    }
}
