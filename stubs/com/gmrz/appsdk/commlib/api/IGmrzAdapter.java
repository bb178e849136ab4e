/* Stand-in for the FIDO authenticator SDK's plug-in adapter (com.gmrz.appsdk.commlib.api.IGmrzAdapter): a remote authenticator the app supplies. */
package com.gmrz.appsdk.commlib.api;

public interface IGmrzAdapter {
    /** Verifies the user for the given challenge; true when the user is verified. */
    boolean verifyUser(String challenge);
}
