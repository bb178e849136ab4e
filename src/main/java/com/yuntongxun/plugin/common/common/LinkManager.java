package com.yuntongxun.plugin.common.common;

import android.content.Context;

/**
 * Hands a web page the user shares or collects to the host, which sends it into a chat or keeps it.
 */
public class LinkManager {

    /** The host's handling of a shared link. */
    public interface OnLinkShareListener {
        void onShareOrFavoriteLink(Context context, ShareResultInfo info);
    }

    private static final LinkManager INSTANCE = new LinkManager();

    private OnLinkShareListener mListener;

    public static LinkManager getInstance() {
        return INSTANCE;
    }

    public void setOnLinkShareListener(OnLinkShareListener listener) {
        mListener = listener;
    }

    /** True when a host took the link. */
    public boolean shareOrFavoriteLink(Context context, ShareResultInfo info) {
        if (mListener == null) return false;
        mListener.onShareOrFavoriteLink(context, info);
        return true;
    }
}
