/*
 * Adapter for a folder list in which row 0 is a fixed "all pictures and videos" entry and every
 * later row is a GalleryItem.GalleryFolder from mGalleryFolder. getItem shifts positions down by
 * one, so getCount is the list size plus one. mGalleryFolder must be assigned before the list
 * first calls getCount. getView reuses rows through ViewHolder and marks the row whose folder name
 * equals mCurFolder. Since mCurFolder and the top folder's name both start as "", the top row is
 * the one marked at first.
 */
package com.yuntongxun.plugin.gallery.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.utils.LogUtil;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
    private static final String TAG = "RongXin.GalleryAdapter";
    private Context mContext;
    /**
     * Compared with each folder's mFolderName to decide which row shows the selection mark.
     */
    String mCurFolder = "";
    ArrayList<GalleryItem.GalleryFolder> mGalleryFolder;
    GalleryItem.GalleryFolder mTopGalleryFolder;
    private int mQueryType;

    GalleryAdapter(Context context, int queryType) {
        mContext = context;
        mQueryType = queryType;
        // The synthetic top entry has an empty name and count 0, plus an empty image item, so its
        // getOrigId and getThumbPath calls do not hit a null item.
        mTopGalleryFolder = new GalleryItem.GalleryFolder("", 0);
        mTopGalleryFolder.mMediaItem = new GalleryItem.ImageMediaItem();
    }

    @Override
    public int getCount() {
        return mGalleryFolder.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return mTopGalleryFolder;
        }
        // Position 1 maps to index 0. For example, position 3 returns mGalleryFolder.get(2).
        return mGalleryFolder.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view without a tag cannot supply a holder, so a fresh row is inflated
        // instead.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(mContext, R.layout.ytx_grally_folder_list_item, null);
            holder = new ViewHolder();
            holder.mImgThumb = (ImageView) convertView.findViewById(R.id.ytx_img_folder);
            holder.mFolderName = (TextView) convertView.findViewById(R.id.ytx_folder_name);
            holder.mVideoThumb = (ImageView) convertView.findViewById(R.id.ytx_video_folder);
            holder.count = (TextView) convertView.findViewById(R.id.ytx_folder_count);
            holder.mSelectView = (ImageView) convertView.findViewById(R.id.ytx_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GalleryItem.GalleryFolder item = (GalleryItem.GalleryFolder) getItem(position);

        // Visibility is set on both branches because recycled rows carry over the state of their
        // previous item.
        if (mCurFolder.equals(item.mFolderName)) {
            holder.mSelectView.setVisibility(View.VISIBLE);
        } else {
            holder.mSelectView.setVisibility(View.INVISIBLE);
        }

        if (position == 0) {
            holder.mImgThumb.setImageResource(R.drawable.ytx_folder_thumb);
            holder.mFolderName.setText(R.string.ytx_all_pic_and_video);

            holder.mImgThumb.setVisibility(View.VISIBLE);
            holder.mFolderName.setVisibility(View.VISIBLE);
            holder.count.setVisibility(View.GONE);
            // The video badge view is null-checked because the row layout may lack it.
            if (holder.mVideoThumb != null) {
                holder.mVideoThumb.setVisibility(View.GONE);
            }

        } else {
            holder.mImgThumb.setVisibility(View.VISIBLE);
            holder.mFolderName.setVisibility(View.VISIBLE);
            holder.mFolderName.setText(item.mFolderName);
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(mContext.getResources().getString(R.string.ytx_gallery_folder_count,
                    String.valueOf(item.count)));

            // type 2 is a video item
            if (holder.mVideoThumb != null && item.mMediaItem != null) {
                holder.mVideoThumb.setVisibility((item.mMediaItem.getType() == 2 ?
                        View.VISIBLE : View.GONE));
            }
            // A row is hidden when it has no media item, or when its thumb path is null or empty,
            // unless that item is a video. In that case the thumb and name views are hidden but
            // the count stays visible.
            if (BackwardSupportUtil.isNullOrNil(item.getThumbPath()) || item.mMediaItem == null) {
                if (!(item.mMediaItem != null && item.mMediaItem.getType() == 2)) {
                    LogUtil.e(TAG, "get folder failed");
                    holder.mImgThumb.setVisibility(View.GONE);
                    holder.mFolderName.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    public class ViewHolder {
        ImageView mImgThumb;
        public TextView count;
        TextView mFolderName;
        ImageView mSelectView;
        ImageView mVideoThumb;
    }
}
