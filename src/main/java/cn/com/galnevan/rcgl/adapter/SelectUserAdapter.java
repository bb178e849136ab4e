/*
 * Shows a list of OrgInfo entries, one row per entry, each inflated from the rcgl_org_list_item
 * layout. getView reuses recycled rows through a ViewHolder kept in the row's tag, so child views
 * are looked up only when a row is first inflated. Entries whose node type is "ou" get the org
 * icon and the open-next image; every other entry gets the user icon and the radio group.
 */
package cn.com.galnevan.rcgl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.galnevan.rcgl.R;
import cn.com.galnevan.rcgl.bean.OrgInfo;

import java.util.List;

public class SelectUserAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * The constructor stores the caller's list reference, so count and items are read live from
     * it, and a null list makes getCount throw.
     */
    private List<OrgInfo> mData;

    public SelectUserAdapter(List<OrgInfo> data, Context context) {
        this.mData = data;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list is reordered or
        // changed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder comes either from a freshly inflated row or from the tag of a recycled one,
        // so the tag must always hold a ViewHolder.
        ViewHolder holder = null;
        if (convertView == null) {
            //0.加载item布局
            convertView = LayoutInflater.from(mContext).inflate(R.layout.rcgl_org_list_item, parent, false);
            //1. 创建Viewholder
            holder = new ViewHolder(convertView);
            //3.绑定tag
            convertView.setTag(holder);
        } else {
            //2.复用时
            holder = (ViewHolder) convertView.getTag();
        }
        //4.数据与视图绑定
        OrgInfo orgInfo = (OrgInfo) getItem(position);
        holder.tvName.setText(orgInfo.getUserName());
        // Comparing from the literal side sends a null node type to the user branch instead of
        // throwing; both branches set all three views because a recycled row keeps whatever
        // visibility and icon its previous entry left.
        if ("ou".equals(orgInfo.getNodeType())) {
            holder.radioGroup.setVisibility(View.GONE);
            holder.tvOpenNext.setVisibility(View.VISIBLE);
            holder.ivIcon.setImageResource(R.drawable.select_icon_org);
        } else {
            holder.radioGroup.setVisibility(View.VISIBLE);
            holder.tvOpenNext.setVisibility(View.GONE);
            holder.ivIcon.setImageResource(R.drawable.select_icon_user);
        }
        return convertView;
    }

    /**
     * Caches the row's child views found once by id in the constructor, so rebinding a recycled
     * row needs no further lookups.
     */
    class ViewHolder {
        private final View rootView;

        RelativeLayout rlItem;
        ImageView ivIcon;
        TextView tvName;
        ImageView tvOpenNext;
        RadioGroup radioGroup;
        RadioButton rbNotice, rbAttend;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            rlItem = (RelativeLayout) rootView.findViewById(R.id.rl_org_item);
            ivIcon = (ImageView) rootView.findViewById(R.id.iv_user_icon);
            tvName = (TextView) rootView.findViewById(R.id.tv_org_name);
            tvOpenNext = (ImageView) rootView.findViewById(R.id.iv_open_next);
            radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
            rbNotice = (RadioButton) rootView.findViewById(R.id.rb_notice);
            rbAttend = (RadioButton) rootView.findViewById(R.id.rb_attend);
        }
    }
}
