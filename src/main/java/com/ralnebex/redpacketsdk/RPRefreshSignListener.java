package com.ralnebex.redpacketsdk;

import com.ralnebex.redpacketsdk.bean.TokenData;

/**
 * The host app signs the user in for the SDK: it fetches a fresh sign and hands it back.
 */
public interface RPRefreshSignListener {
    void onRefreshSign(RPValueCallback<TokenData> callback);
}
