/* Stand-in for the FIDO authenticator SDK's result (com.gmrz.appsdk.FIDOReInfo): a status and the UAF response. */
package com.gmrz.appsdk;

import com.gmrz.appsdk.commlib.api.FidoStatus;

public class FIDOReInfo {
    private final FidoStatus status;
    private final String mfacResponse;

    public FIDOReInfo(FidoStatus status, String mfacResponse) {
        this.status = status;
        this.mfacResponse = mfacResponse;
    }

    public FidoStatus getStatus() {
        return status;
    }

    public String getMfacResponse() {
        return mfacResponse;
    }
}
