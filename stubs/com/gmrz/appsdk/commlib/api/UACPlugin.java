/* Stand-in for the FIDO authenticator SDK's plug-in names (com.gmrz.appsdk.commlib.api.UACPlugin). */
package com.gmrz.appsdk.commlib.api;

public enum UACPlugin {
    REMOTEFACEPLUGIN
}
