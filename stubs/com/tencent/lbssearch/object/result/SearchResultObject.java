/*
 * Stand-in for the Tencent search SDK's SearchResultObject (vendor SDK, not served): the answer of a place search.
 */
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.object.Location;

import java.util.ArrayList;
import java.util.List;

public class SearchResultObject extends BaseObject {

    public static class SearchResultData {
        public String title;
        public String address;
        public Location location;
    }

    public List<SearchResultData> data = new ArrayList<>();
}
