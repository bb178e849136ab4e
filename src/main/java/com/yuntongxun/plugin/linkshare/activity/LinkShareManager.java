/*
 * Holds one process-wide set of link-share parameters from the host app, so the share screen can
 * reach the host's callback without holding it directly. The host builds parameters with the
 * nested Builder and stores them through init on an eagerly created singleton. The share screen
 * reads the callback back through getCallback, which returns null until init has run with non-null
 * params.
 */
package com.yuntongxun.plugin.linkshare.activity;

import android.content.Context;

import com.yuntongxun.ecsdk.ECMessage;

/**
 * 分享管理
 *
 */
public final class LinkShareManager {

    /**
     * Created when the class loads and only ever returned by getInstance, so all callers share
     * this one params slot.
     */
    private static final LinkShareManager ourInstance = new LinkShareManager();

    private LinkShareParams mParams;

    static LinkShareManager getInstance() {
        return ourInstance;
    }

    private LinkShareManager() {
    }

    /**
     * A later call replaces the earlier params; passing null makes getCallback return null again.
     */
    public static void init(LinkShareParams params) {
        getInstance().mParams = params;
    }

    static OnFuncationCallback getCallback() {
        if (getInstance().mParams != null) {
            return getInstance().mParams.mCallback;
        }

        return null;
    }

    public static class LinkShareParams {
        private Context mContext;
        private OnFuncationCallback mCallback;

        private LinkShareParams() {
        }

        public static class Builder {
            private Context mContext;
            private OnFuncationCallback mCallback;

            public Builder(Context context) {
                this.mContext = context;
            }

            public Builder setCallback(OnFuncationCallback callback) {
                this.mCallback = callback;
                return this;
            }

            /**
             * Each call makes a new params object from the builder's current context and callback,
             * so later setter calls do not change params already built.
             */
            public LinkShareParams build() {
                LinkShareParams params = new LinkShareParams();
                params.mContext = this.mContext;
                params.mCallback = this.mCallback;
                return params;
            }
        }
    }

    public enum LINK_TYPE {
        /**
         * 转发朋友圈
         */
        LINK_SHARE_CIRCLE,
        /**
         * 转发聊天
         */
        LINK_SHARE_CHATTING
    }

    public interface OnFuncationCallback {

        /**
         * @param type     分享类型
         * @param context  当前上下文
         * @param title    分享的标题
         * @param desc     分享的描述
         * @param url      分享的链接地址
         * @param imageUrl 图标(可能为网络地址或本地地址)
         * @param path     本地路径
         */
        void OnFunClick(LINK_TYPE type, Context context, String title, String desc, String url, String imageUrl, String path);

        void OnSendMessage(Context context, ECMessage message, String[] to, String title, String url);
    }
}
