/*
 * Backs a grid of images picked for a circle post by rendering the caller's list of
 * CircleImageInfo, adding an add-image cell when room remains. Its delete button empties that same
 * list and redraws. The list reference is stored as passed, so the caller and the adapter share
 * one list.
 */
package com.yuntongxun.plugin.im.ui.circle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.circle.model.CircleImageInfo;

import java.util.List;

public class NewCircleImageGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    private boolean shape;
    private List<CircleImageInfo> mSelectedImage;
    private int maxSize;


    public NewCircleImageGridAdapter(Context context, List<CircleImageInfo> currentGood, int maxSizes) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        mSelectedImage = currentGood;
        maxSize = maxSizes;
    }

    @Override
    public int getCount() {
        // With maxSize 9, an empty list gives 1 (the add cell), two images give 1 (only the first
        // image), and nine images give 9.
        if (mSelectedImage.size() == maxSize) {
            return maxSize;
        } else {
            // Shows at most a single cell: either the chosen image or the add button
            int size = mSelectedImage.size() + 1;
            return size > 1 ? 1 : size;
        }
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_new_circle_image, viewGroup, false);
            holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.delete_btn = (ImageView) view.findViewById(R.id.delete_btn);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A position equal to the list size is the add cell; given the counts from getCount, this
        // happens only when the list is empty.
        if (i == mSelectedImage.size()) {
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(mContext).load(R.drawable.add_circle_image_icon).into(holder.image);
            holder.delete_btn.setVisibility(View.GONE);
        } else {
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The 0.1f thumbnail shows a tenth-size version while the full image loads, and
            // dontAnimate skips Glide's fade-in.
            Glide.with(mContext).
                    load(this.mSelectedImage.get(i).getImageUrl())
                    .apply(new RequestOptions().dontAnimate())
                    .thumbnail(0.1f)
                    .into(holder.image);
            holder.delete_btn.setVisibility(View.VISIBLE);
        }

        holder.delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every selected image, not just this cell's, so the redraw falls back to
                // the add cell.
                mSelectedImage.clear();
                notifyDataSetChanged();
            }
        });

        return view;
    }

    public boolean isShape() {
        return shape;
    }

    public void setShape(boolean shape) {
        this.shape = shape;
    }

    public class ViewHolder {
        public ImageView image;
        public ImageView delete_btn;
    }
}
