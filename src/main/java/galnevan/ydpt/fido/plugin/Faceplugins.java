package galnevan.ydpt.fido.plugin;

import com.gmrz.appsdk.commlib.api.IGmrzAdapter;

/**
 * The remote face authenticator plug-in. This device has no face recognition, so no user is
 * verified through it.
 */
public class Faceplugins implements IGmrzAdapter {

    @Override
    public boolean verifyUser(String challenge) {
        return false;
    }
}
