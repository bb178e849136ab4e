/*
 * RecyclerView adapter that mixes date-title rows with video or image thumbnail rows, taken from a
 * list of PhotoDataBean. Each row's view type comes from its bean's type, and any value other than
 * TYPE_TITLE is treated as a photo row. Title rows format the message time through DateUtil. Media
 * rows load the local file with Glide and report taps to the OnVideoClickListener with the message
 * and the item view. The constructor stores the caller's list reference, so the caller's later
 * changes to that list are what the adapter shows once it is notified.
 */
package com.yuntongxun.plugin.im.ui.history;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.plugin.common.common.utils.DateUtil;
import com.yuntongxun.plugin.common.common.utils.FileUtils;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoHistoryAdapter extends RecyclerView.Adapter<VideoHistoryAdapter.PhotoHolder> {

    /**
     * Replaced by the caller's list in the constructor. getItemCount and every bind read it
     * directly.
     */
    public List<PhotoDataBean> datas = new ArrayList<>();
    private String time = "";
    private int TYPE_TITLE =  PhotoDataBean.TYPE_TITLE;
    private int TYPE_PHOTO =  PhotoDataBean.TYPE_PHOTO;

    private HashMap<String,PhotoHolder> mMessageRow  = new HashMap<>();
    private OnVideoClickListener onVideoClickListener;//启动播放接口
    private Context context;

    public VideoHistoryAdapter(Context context, List<PhotoDataBean> datas, OnVideoClickListener videoClickListener) {
        this.datas = datas;
        this.context = context;
        this.onVideoClickListener = videoClickListener ;
    }

    /**
     * Looks up only the views for its own type, so a title holder has null image fields and a
     * photo holder has a null title.
     */
    public class PhotoHolder extends RecyclerView.ViewHolder {

        TextView titleTV;
        ImageView image;
        ImageView iv_video_player;
        int type;

        public PhotoHolder(View itemView, int viewType) {
            super(itemView);
            type = viewType;
            if (type == TYPE_TITLE) {
                titleTV = (TextView) itemView.findViewById(R.id.ytx_file_title);
            } else {
                image = (ImageView) itemView.findViewById(R.id.image);
                iv_video_player = (ImageView) itemView.findViewById(R.id.iv_video_player);
            }
        }
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_history_title_item, null, false);
            return new PhotoHolder(view, TYPE_TITLE);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_history_item, null, false);
            return new PhotoHolder(view, TYPE_PHOTO);
        }
    }

    @Override
    public void onBindViewHolder(final PhotoHolder holder, final int position) {

        // Title rows show the message time formatted by DateUtil.getHistoryVideoTime.
        if (getItemViewType(position) == TYPE_TITLE) {
            time = DateUtil.getHistoryVideoTime(context,datas.get(position).rxMessage.getMsgTime());
            holder.titleTV.setText(DateUtil.getHistoryVideoTime(context,datas.get(position).rxMessage.getMsgTime()));
        } else {
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            RXMessage rxMessage = datas.get(position).rxMessage;
            // A null message skips the image load, but the click listener below is still attached
            // and would report a null message.
            if(null!= rxMessage){
                // Photo rows require an ECFileMessageBody. Any other body type throws
                // ClassCastException here.
                ECFileMessageBody body = (ECFileMessageBody) rxMessage.getBody();
                String thumbnailUrl = body.getLocalUrl();
                // The play icon shows only when the local path is non-empty and FileUtils.isVideo
                // accepts it.
                holder.iv_video_player.setVisibility(thumbnailUrl != null && !thumbnailUrl.equals("") && FileUtils.isVideo(thumbnailUrl) ? View.VISIBLE : View.GONE);
                // Loads the local file without animation, showing a 10% size thumbnail first.
                Glide.with(context).load(body.getLocalUrl())
                        .apply(new RequestOptions().dontAnimate())
                        .thumbnail(0.1f).into(holder.image);
            }
            // The position is read from the holder at click time, so it follows list changes.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    // Taps are ignored when no listener is set or when the holder no longer has an
                    // adapter position.
                    if(null != onVideoClickListener && pos != RecyclerView.NO_POSITION){
                        onVideoClickListener.onVideoClick(datas.get(pos).rxMessage,holder.itemView);
                    }
                }
            });
        }
    }



    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (datas.get(position).type == TYPE_TITLE) {
           return TYPE_TITLE;
        } else {
            return TYPE_PHOTO;
        }
    }


    /**
     * Description：点击监听器
     **/
    public interface OnVideoClickListener {
        void onVideoClick(RXMessage message,View view);
    }

}
