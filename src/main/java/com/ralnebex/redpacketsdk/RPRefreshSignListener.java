package com.ralnebex.redpacketsdk;

import com.ralnebex.redpacketsdk.bean.TokenData;

/**
 * Asked by the red-packet SDK for a fresh signature of the user from the app's server.
 */
public interface RPRefreshSignListener {

    void onRefreshSign(RPValueCallback<TokenData> callback);
}
