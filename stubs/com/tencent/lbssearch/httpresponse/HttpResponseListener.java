/*
 * Stand-in for the Tencent search SDK's HttpResponseListener (vendor SDK, not served): receives a search answer.
 */
package com.tencent.lbssearch.httpresponse;

import org.apache.http.Header;

public interface HttpResponseListener {

    void onSuccess(int statusCode, Header[] headers, BaseObject object);

    void onFailure(int statusCode, Header[] headers, String message, Throwable throwable);
}
