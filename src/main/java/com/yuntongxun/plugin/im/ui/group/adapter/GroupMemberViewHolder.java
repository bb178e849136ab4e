/*
 * Holds the avatar, name and remove icon of one grid cell, which the adapter uses for members and
 * for the add and delete buttons alike.
 */
package com.yuntongxun.plugin.im.ui.group.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yuntongxun.plugin.im.R;

public class GroupMemberViewHolder extends RecyclerView.ViewHolder{
    public TextView nameTv;
    public ImageView avatar;
    ImageView delIcon;

    /**
     * Hides the base class itemView field and holds the same view.
     */
    public View itemView;

    public GroupMemberViewHolder(View view, int type) {
        super(view);
        itemView = view;
        avatar = (ImageView) itemView.findViewById(R.id.ytx_avatar_iv);
        nameTv = (TextView) itemView.findViewById(R.id.ytx_name_tv);
        delIcon = (ImageView) itemView.findViewById(R.id.ytx_del);
    }
}
