package com.yuntongxun.plugin.im.ui.sort;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;

import java.util.List;

/**
 * Member rows sorted by index letter; the first row of each letter shows the letter as a heading.
 */
public class SortAdapter extends RecyclerView.Adapter<SortAdapter.ViewHolder> {

    public interface OnViewClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final Context mContext;
    private List<SortModel> mData;
    private final boolean mIsShowNickName;
    private OnViewClickListener mListener;

    public SortAdapter(Context context, List<SortModel> data, boolean isShowNickName) {
        mContext = context;
        mData = data;
        mIsShowNickName = isShowNickName;
    }

    public void setOnItemClickListener(OnViewClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ytx_sort_member_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        SortModel model = mData.get(position);
        if (position == getPositionForSection(model.getLetters())) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(model.getLetters());
        } else {
            holder.catalog.setVisibility(View.GONE);
        }
        holder.name.setText(model.getName());
        if (model.getRxGroupMember() != null) {
            IMPluginHelper.initAvatarBindCallBack(mContext, holder.avatar, model.getRxGroupMember().getVoipAccount());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onItemLongClick(v, holder.getAdapterPosition());
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public SortModel getItem(int position) {
        return mData.get(position);
    }

    public void updateList(List<SortModel> list) {
        mData = list;
        notifyDataSetChanged();
    }

    private int getPositionForSection(String letters) {
        for (int i = 0; i < getItemCount(); i++) {
            String l = mData.get(i).getLetters();
            if (l != null && l.equals(letters)) {
                return i;
            }
        }
        return -1;
    }

    /** The first row filed under the given letter, or -1. */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getItemCount(); i++) {
            String l = mData.get(i).getLetters();
            if (l != null && l.length() > 0 && l.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView catalog;
        final ImageView avatar;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            catalog = (TextView) itemView.findViewById(R.id.contactitem_catalog);
            avatar = (ImageView) itemView.findViewById(R.id.avatar_iv);
            name = (TextView) itemView.findViewById(R.id.name_tv);
        }
    }
}
