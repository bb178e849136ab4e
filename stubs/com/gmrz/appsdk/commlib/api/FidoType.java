/* Stand-in for the FIDO authenticator SDK's authenticator kinds (com.gmrz.appsdk.commlib.api.FidoType). */
package com.gmrz.appsdk.commlib.api;

public enum FidoType {
    FINGERPRINT,
    GESTURE,
    FACE
}
