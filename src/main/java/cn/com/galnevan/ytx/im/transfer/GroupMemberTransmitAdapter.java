/*
 * Grid adapter for the members of one group on the retransmit confirmation screen. Each cell shows
 * the avatar and group display name of the account at its position, both resolved through
 * IMPluginHelper with the stored group id. getView reuses cells through a ViewHolder stored as the
 * view tag. It fills a cell only when the position is inside both the member list and the names
 * list, so the length of the names list controls which cells get content. In larger groups the
 * cells from the last multiple of five onward get bottom padding.
 */
package cn.com.galnevan.ytx.im.transfer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.galnevan.ytx.im.R;

import com.yuntongxun.plugin.common.common.utils.ResourceHelper;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;

import java.util.List;

public class GroupMemberTransmitAdapter extends BaseAdapter {
	private List<String> mMembers;
	private List<String> mNames;
	private Context mContext;
	private String groupId;

	public GroupMemberTransmitAdapter(Context mContext, List<String> members,List<String> names,String gid){
		this.mMembers = members;
		this.mContext=mContext;
		this.mNames = names;
		groupId=gid;
	}
	@Override
	public int getCount() {
		// A null member list reports zero items, so the grid never asks for views.
		if (mMembers == null) {
			return 0;
		}
		return mMembers.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list. Otherwise it uses get directly, which throws for
		// a position out of range.
		return mMembers == null || mMembers.size() == 0 ? null : mMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mholder = null;
		// A recycled view with no tag is treated like a fresh one and inflated again.
		if (convertView == null || convertView.getTag() == null) {
			convertView = View.inflate(mContext, R.layout.ytx_group_member_grid_item, null);
			mholder = setViewTag(convertView);
		}else{
			mholder = (ViewHolder) convertView.getTag();
		}
		// The names list is used only as a bound: with 16 members and an empty names list, no cell
		// gets an avatar or name.
		if (position>=0&&position < mMembers.size()&&position < mNames.size()) {
			String account  = (String) getItem(position);
			IMPluginHelper.initAvatarBindCallBack(mContext, mholder.mImageView,account);
			mholder.mNameView.setText(IMPluginHelper.initGroupDisplayName(mContext, groupId,account));
			// With 16 members, position 15, the last row of the five-column grid
			// (ytx_retransmit_group_member_layout), gets bottom padding.
			if (mMembers.size() > 12 && position >= (mMembers.size() - 1) / 5 * 5) {
				// Needs more than 12 members. With 13 members, (13 - 1) / 5 * 5 = 10, so positions
				// 10 to 12 get the padding.
				mholder.mNameView.setPadding(0, 0, 0, ResourceHelper.getDimensionPixelSize(mContext, R.dimen.BasicTextSize));
			} else {
				// The reset is needed because a recycled cell may still have padding from an
				// earlier position.
				mholder.mNameView.setPadding(0, 0, 0, 0);
			}
		}
		
		return convertView;
	}

	/**
	 * Looks up the avatar and name views once and stores them as the view tag, so later getView
	 * calls can skip findViewById.
	 */
	private ViewHolder setViewTag(View convertView) {
		ViewHolder mholder = new ViewHolder();
		mholder.mImageView = (ImageView) convertView.findViewById(R.id.ytx_avatar_iv);
		mholder.mNameView = (TextView) convertView.findViewById(R.id.ytx_name_tv);
		convertView.setTag(mholder);
		return mholder;
	}

	static class ViewHolder {
		public ImageView mImageView;
		public TextView mNameView;

	}

}
