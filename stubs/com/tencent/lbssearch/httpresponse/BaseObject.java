/*
 * Stand-in for the Tencent search SDK's BaseObject (vendor SDK, not served): the base of a search answer (status 0 is success).
 */
package com.tencent.lbssearch.httpresponse;

public class BaseObject {

    public int status;
    public String message;
}
