/* Stand-in for the FIDO authenticator SDK's callback (com.gmrz.appsdk.commlib.api.FidoCallback). */
package com.gmrz.appsdk.commlib.api;

public interface FidoCallback<T> {
    void onFidoProcess(T result);
}
