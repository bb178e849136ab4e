/* Stand-in for the FIDO authenticator SDK's result status (com.gmrz.appsdk.commlib.api.FidoStatus). */
package com.gmrz.appsdk.commlib.api;

public enum FidoStatus {
    SUCCESS,
    FAILED,
    CANCELED,
    NO_MATCH,
    NOT_SUPPORT,
    NOT_REGISTERED
}
