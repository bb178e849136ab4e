package com.yuntongxun.plugin.im.ui.multi.adapter;

import android.view.View;
import android.widget.ImageView;

import com.yuntongxun.plugin.im.ui.chatting.view.CCPAnimImageView;

/**
 * What a tap on an entry of a combined-forward message opens.
 */
public interface IMultiItemMsgView {

    void onOpenPersonalCard(String userName);

    void onOpenOACard(String officialId);

    void onOpenImage(View imageView, int position);

    void onOpenUrl(String url);

    void onOpenVideo(int position);

    void onOpenFile(int position);

    void onOpenVoice(CCPAnimImageView animImageView, ImageView imageView, int position);

    void onOpenLocation(int position);
}
