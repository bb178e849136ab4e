/*
 * Binds a location chat row: the place title, a map snapshot image with a pin overlay, and the tap
 * targets. initBaseHolder must run before init, because init uses the bound fields directly rather
 * than the lazy getters. The snapshot is chosen in order: the body's local URL if set, then a
 * cached file named from the title, then a built-in placeholder map image. A cached file that is
 * found is also written back to the message's media path in the database.
 */
package com.yuntongxun.plugin.im.ui.chatting.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.yuntongxun.ecsdk.im.ECLocationMessageBody;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.common.common.utils.FileAccessor;
import com.yuntongxun.plugin.common.common.utils.FileUtils;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.emoji.EmojiconTextView;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.model.ViewHolderTag;

public class LocationViewHolder extends BaseHolder {

    public LocationViewHolder(int type) {
        super(type);
    }

    private EmojiconTextView descTextView;
    private View chattingContent;
    private ImageView mLocationMapShot;
    private ImageView mLocationPin;
    private RelativeLayout relativeLayout;

    /**
     * Sets type 10 when isSender is true and 11 otherwise. Only the second case binds the state
     * icon and the load progress bar here; the getters below can bind them later.
     */
    public BaseHolder initBaseHolder(View baseView, boolean isSender) {
        super.initBaseHolder(baseView);
        this.chattingTime = (TextView) baseView.findViewById(R.id.chatting_time_tv);
        this.chattingUser = (TextView) baseView.findViewById(R.id.chatting_user_tv);
        this.descTextView = (EmojiconTextView) baseView.findViewById(R.id.chatting_location_title);
        this.mLocationMapShot = (ImageView) baseView.findViewById(R.id.chatting_location_bg);
        this.checkBox = (CheckBox) baseView.findViewById(R.id.chatting_checkbox);
        this.chattingMaskView = baseView.findViewById(R.id.chatting_maskview);
        this.chattingContent = baseView.findViewById(R.id.chatting_click_area);
        this.relativeLayout = (RelativeLayout) baseView.findViewById(R.id.re_location);
        this.mLocationPin = (ImageView) baseView.findViewById(R.id.chatting_content_pin);

        if (isSender) {
            type = 10;
        } else {
            this.uploadState = (ImageView) baseView.findViewById(R.id.chatting_state_iv);
            this.progressBar = (ProgressBar) baseView.findViewById(R.id.chatting_load_progress);
            type = 11;
        }
        return this;
    }

    /**
     * Falls back to the chatting_content_itv id when the title view has not been bound, which is a
     * different id from the one initBaseHolder uses.
     */
    public EmojiconTextView getDescTextView() {
        if (descTextView == null) {
            descTextView = (EmojiconTextView) getBaseView().findViewById(R.id.chatting_content_itv);
        }
        return this.descTextView;
    }

    public ImageView getChattingState() {
        if (uploadState == null) {
            uploadState = (ImageView) getBaseView().findViewById(R.id.chatting_state_iv);
        }
        return this.uploadState;
    }

    public ProgressBar getUploadProgressBar() {
        if (progressBar == null) {
            progressBar = (ProgressBar) getBaseView().findViewById(R.id.chatting_load_progress);
        }
        return progressBar;
    }

    public void init(final MessagePageAble ui, final RXMessage message, int position) {
        if (message == null) {
            return;
        }

        // Tags the click area with the message, its position and kind 7, so the shared click
        // handlers can tell which row and what kind of message was touched.
        final ViewHolderTag holderTag = ViewHolderTag.createTag(message, 7, position);
        ECLocationMessageBody locationBody = (ECLocationMessageBody) message.getBody();
        // Reads the title directly from descTextView, so this throws if initBaseHolder has not
        // bound it.
        descTextView.setText(locationBody.getTitle());
        if (!TextUtil.isEmpty(locationBody.getLocalUrl())) {
            mLocationPin.setVisibility(View.VISIBLE);
            // DiskCacheStrategy.ALL keeps both the source and the resized image on disk.
            // dontAnimate stops a fade-in when a recycled row gets a new image.
            Glide.with(ui.getCurrentActivity()).load(locationBody.getLocalUrl()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()).into(mLocationMapShot);
        } else {
            // The cache name is the md5 of "mapShot_" plus the title. For a title "Park" the file
            // is IMESSAGE_IMAGE/ followed by md5("mapShot_Park"), so two locations with the same
            // title share one snapshot file.
            String path = FileAccessor.IMESSAGE_IMAGE + "/" + DemoUtils.md5("mapShot_" + locationBody.getTitle());
            if (FileUtils.checkFile(path)) {
                mLocationPin.setVisibility(View.VISIBLE);
                Glide.with(ui.getCurrentActivity()).load(path).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()).into(mLocationMapShot);
                // The found path is saved as the message's media path, keyed by message id.
                DBECMessageTools.getInstance().updateMediaPath(message.getMsgId(), path);
            } else {
                // With no snapshot available, the pin is hidden and the generic map drawable is
                // shown instead.
                mLocationPin.setVisibility(View.GONE);
                mLocationMapShot.setImageResource(R.drawable.chatview_location_map);
            }
        }
        chattingContent.setTag(holderTag);
        chattingContent.setOnClickListener(ui.getOnClickListener());
        chattingContent.setOnLongClickListener(ui.getOnLongClickListener());
    }
}
