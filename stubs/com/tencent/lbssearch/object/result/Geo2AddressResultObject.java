/*
 * Stand-in for the Tencent search SDK's Geo2AddressResultObject (vendor SDK, not served): the answer of a reverse geocoding: an address and nearby places.
 */
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.object.Location;

import java.util.ArrayList;
import java.util.List;

public class Geo2AddressResultObject extends BaseObject {

    public static class ReverseAddressResult {

        public static class FormattedAddresses {
            public String recommend;
        }

        public static class Poi {
            public String title;
            public String address;
            public Location location;
        }

        public FormattedAddresses formatted_addresses;
        public List<Poi> pois = new ArrayList<>();
    }

    public ReverseAddressResult result;
}
