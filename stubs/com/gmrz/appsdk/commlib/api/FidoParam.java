/* Stand-in for the FIDO authenticator SDK's set-up parameters (com.gmrz.appsdk.commlib.api.FidoParam). */
package com.gmrz.appsdk.commlib.api;

public class FidoParam {
    private String appId;

    public String getAppId() {
        return appId;
    }

    public FidoParam setAppId(String appId) {
        this.appId = appId;
        return this;
    }
}
