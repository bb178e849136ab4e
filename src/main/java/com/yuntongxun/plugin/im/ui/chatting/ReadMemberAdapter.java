/*
 * Binds a list of message read-status results into rows inflated from layout_group_info_footer,
 * each showing the reader's avatar, nickname and formatted read time. The constructor keeps the
 * given list by reference, so getItemCount and binding always read that same list object.
 */
package com.yuntongxun.plugin.im.ui.chatting;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.yuntongxun.plugin.common.adapter.recyclerview.MultiItemTypeAdapter;
import com.yuntongxun.plugin.common.adapter.recyclerview.base.ItemViewDelegateManager;
import com.yuntongxun.plugin.common.common.utils.DateUtil;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.net.model.GetMessageReadStatusRequest;

import java.util.List;

public class ReadMemberAdapter extends RecyclerView.Adapter<ReadMemberAdapter.MyViewHolder> {
    protected ItemViewDelegateManager mItemViewDelegateManager;
    protected Context mContext;
    protected List<GetMessageReadStatusRequest.ResultBean> mData;
    protected MultiItemTypeAdapter.OnItemClickListener mOnItemClickListener;

    public ReadMemberAdapter(Context mContext, List<GetMessageReadStatusRequest.ResultBean> data) {
        this.mContext = mContext;
        this.mData = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_group_info_footer,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Avatar and nickname are both resolved from the result's user account through
        // IMPluginHelper.
        IMPluginHelper.initAvatarBindCallBack(mContext,holder.mAvatar,mData.get(position).getUseracc());
        holder.name_tv.setText(IMPluginHelper.initNickName(mContext, mData.get(position).getUseracc()));
        // The read time arrives as a string and is parsed with Long.valueOf; a value that is not a
        // number throws NumberFormatException while binding.
        holder.time_tv.setText(DateUtil.getReadTime(mContext,Long.valueOf(mData.get(position).getTime())));
        // The shared row layout also has a permission label and a checkbox, which are always
        // hidden in this list.
        holder.pemission.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView mAvatar;
        TextView tvCatalog;
        TextView name_tv;
        TextView time_tv;
        TextView pemission;
        CheckBox checkBox;


        public MyViewHolder(View itemView) {
            super(itemView);
            name_tv = (TextView) itemView.findViewById(R.id.name_tv);
            mAvatar = (ImageView) itemView.findViewById(R.id.avatar_iv);
            pemission = (TextView) itemView.findViewById(R.id.pemission);
            time_tv = (TextView) itemView.findViewById(R.id.time_tv);
            checkBox = (CheckBox) itemView.findViewById(R.id.contactitem_select_cb);
            tvCatalog = (TextView) itemView.findViewById(R.id.contactitem_catalog);
        }
    }
}
