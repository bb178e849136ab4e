package com.yuntongxun.plugin.common.view.ytxvideoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * The controls laid over a video: its thumbnail until playback starts, a centre play button
 * and a back button. The centre button starts the player it is attached to.
 */
public class WxMediaController extends FrameLayout {

    private final ImageView mThumb;
    private final TextView mCenterStart;
    private final TextView mBack;
    private YtxVideoPlayer mPlayer;

    public WxMediaController(Context context) {
        super(context);
        mThumb = new ImageView(context);
        mThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mThumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCenterStart = new TextView(context);
        mCenterStart.setText("▶");
        mCenterStart.setTextSize(40);
        mCenterStart.setTextColor(Color.WHITE);
        addView(mCenterStart, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mBack = new TextView(context);
        mBack.setText("<");
        mBack.setTextSize(24);
        mBack.setTextColor(Color.WHITE);
        mBack.setPadding(24, 24, 24, 24);
        addView(mBack, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.TOP));
        mCenterStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    mPlayer.start();
                }
            }
        });
    }

    void attach(YtxVideoPlayer player) {
        mPlayer = player;
    }

    /** Playback has started: the thumbnail and the centre button go away. */
    void onStarted() {
        mThumb.setVisibility(GONE);
        mCenterStart.setVisibility(GONE);
    }

    public View getmCenterStart() {
        return mCenterStart;
    }

    public View getmBack() {
        return mBack;
    }

    public void setThumbImage(Bitmap bitmap) {
        mThumb.setImageBitmap(bitmap);
    }

    public void setThumbImage(String url) {
        Glide.with(getContext()).load(url).into(mThumb);
    }

    public void setThumbFileImage(String path) {
        mThumb.setImageBitmap(BitmapFactory.decodeFile(path));
    }
}
