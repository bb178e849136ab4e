package com.yuntongxun.plugin.im.presentercore.view;

import android.content.Context;

/**
 * The chat screen as its presenter sees it.
 */
public interface IChattingView {

    /** Shows the peer's state (online, device, typing) under the title. */
    void onSyncUserState(String state);

    /** A multi-select action (forward, favourite, delete) has finished: leave select mode. */
    void moreActionComplete();

    Context getCurrentContext();
}
