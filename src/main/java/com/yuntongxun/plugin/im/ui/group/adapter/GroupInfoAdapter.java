/*
 * Drives a grid of group members followed by one full-width settings footer for a single ECGroup.
 * The caller must call setGroup before setData, because setData leaves the member list unset while
 * the group is null, and getItemCount reports zero until both are set. Item count and view type
 * both come from the member list size, the owner flag and whether the group is a discussion, so
 * the add, delete and footer cells sit after the members. Delete mode is shared state: toggling it
 * rebinds every cell so member remove icons appear or vanish. User actions are forwarded to the
 * IGroupInfoAdapter callback.
 */
package com.yuntongxun.plugin.im.ui.group.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupMember;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXUserSetting;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoAdapter extends RecyclerView.Adapter {
    private static final int TYPE_GROUP_MEMBER = 0x01; // type of group member
    private static final int TYPE_GROUP_MEMBER_ADD = 0x02; // type of add group member
    private static final int TYPE_GROUP_MEMBER_DEL = 0x03; // type of remove group member
    private static final int TYPE_GROUP_INFO = 0x04; // type of modify group info
    private Context context;
    private IGroupInfoAdapter callBack;
    private RXGroupMember memberCard; // RXGroupMember value
    private ECGroup group; // the instance of ec group
    private List<RXGroupMember> groupMemberList; // the list of group Member
    /**
     * maximum number of grid cells used for members and the add/delete buttons
     */
    private int maxCount = 20;
    private RXUserSetting userSetting;
    private boolean isOwner = false;
    private boolean mIsAdmin = false;
    private ArrayList<String> groupMemberMangerList;
    /**
     * Toggled by the delete cell or by changeDelMode, and read when member cells are bound to
     * decide whether remove icons show.
     */
    private boolean isInDeleteMode = false;

    /**
     * When true, member cells show each member's display name; otherwise they show the employee
     * name.
     */
    private boolean isShowNickNameInGroup = false;

    /**
     * false if the member list was shorter than the available cells
     */
    private boolean showAll = false;

    public GroupInfoAdapter(Context context, IGroupInfoAdapter callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    /**
     * return the type of per item
     *
     * @param position current item position
     */
    @Override
    public int getItemViewType(int position) {
        // Cells are counted from the end, and the last is the footer. Example: an owner with 5
        // members has 8 items, so positions 0-4 are members, 5 is add, 6 is delete and 7 is the
        // footer.
        if (position + 1 == getItemCount()) {
            return TYPE_GROUP_INFO;
        }
        if (isOwner) {
            if (position + 2 == getItemCount()) {
                return TYPE_GROUP_MEMBER_DEL;
            } else if (position + 3 == getItemCount()) {
                return TYPE_GROUP_MEMBER_ADD;
            } else {
                return TYPE_GROUP_MEMBER;
            }
        } else {
            // Non-owners get no delete cell. In a discussion the cell before the footer is the add
            // button; in an ordinary group every other cell is a member.
            if (group.isDiscuss()) {
                if (position + 2 == getItemCount()) {
                    return TYPE_GROUP_MEMBER_ADD;
                }
            }
            return TYPE_GROUP_MEMBER;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup group, int viewType) {
        // The footer has its own layout and holder. Add, delete and member cells share the member
        // layout, so all of them are GroupMemberViewHolder.
        if (viewType == TYPE_GROUP_INFO) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_group_info_footer, group, false);
            return new GroupInfoViewHolder(view, callBack);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.head_list_item, group, false);
        return new GroupMemberViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);

        switch (viewType) {
            case TYPE_GROUP_MEMBER: {
                GroupMemberViewHolder holder = (GroupMemberViewHolder) viewHolder;
                // Member positions map directly to list indices because the button cells all come
                // after the members.
                final RXGroupMember groupMember = groupMemberList.get(position);
                if (groupMember != null) {
                    holder.nameTv.setText(isShowNickNameInGroup
                            ? groupMember.getDisplayName() : groupMember.getEmployeeName());
                    IMPluginHelper.initAvatarBindCallBack(context, holder.avatar,
                             groupMember.getVoipAccount());
                    holder.nameTv.setVisibility(View.VISIBLE);
                } else {
                    holder.nameTv.setVisibility(View.INVISIBLE);
                }
                // The first member and empty cells never show the remove icon. For the others it
                // shows only in delete mode, and never on role 1 members (the role the presenter
                // collects as managers) unless this user is an admin.
                if (position == 0 || groupMember == null) {
                    holder.delIcon.setVisibility(View.GONE);
                } else {
                    holder.delIcon.setVisibility((groupMember.getRole() == 1 && !mIsAdmin) || !isInDeleteMode
                            ? View.GONE : View.VISIBLE);
                }
                holder.delIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callBack != null) {
                            callBack.onStartDelGroupMember(groupMember);
                        }
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callBack != null) {
                            callBack.onStartGroupMemberDetail(groupMember);
                        }
                    }
                });
                break;
            }
            case TYPE_GROUP_MEMBER_ADD:{
                GroupMemberViewHolder holder = (GroupMemberViewHolder) viewHolder;
                // The add cell reuses a member holder, so it must overwrite the avatar and hide
                // any remove icon left over from a recycled member cell.
                holder.avatar.setImageResource(R.drawable.btn_add_style);
                holder.nameTv.setVisibility(View.VISIBLE);
                holder.nameTv.setText(R.string.app_add);
                holder.delIcon.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if (callBack != null) {
                            callBack.onStartAddGroupMember();
                        }
                    }
                });
                break;
            }
            case TYPE_GROUP_MEMBER_DEL: {
                GroupMemberViewHolder holder = (GroupMemberViewHolder) viewHolder;
                // With one member or none there is nothing to remove, so the cell's contents are
                // hidden while it still takes its grid slot.
                if(group == null || group.getCount() <= 1) {
                    holder.nameTv.setVisibility(View.GONE);
                    holder.delIcon.setVisibility(View.GONE);
                    holder.avatar.setVisibility(View.GONE);
                    break;
                }
                holder.avatar.setImageResource(R.drawable.btn_delete_style);
                holder.avatar.setVisibility(View.VISIBLE);
                holder.nameTv.setVisibility(View.VISIBLE);
                holder.nameTv.setText(R.string.app_delete);
                holder.delIcon.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Flipping the mode and rebinding all cells makes every member's remove
                        // icon appear or disappear together.
                        isInDeleteMode = !isInDeleteMode;
                        notifyDataSetChanged();
                    }
                });
                break;
            }
            case TYPE_GROUP_INFO: {
                GroupInfoViewHolder holder = (GroupInfoViewHolder) viewHolder;
                // Footer content is filled in only once a group has been set.
                if (group != null) {
                    holder.mGroupAllCount.setText(context.getString(R.string.group_title_all, group.getCount()));
                    holder.mGroupAllCount.setVisibility(View.VISIBLE);
                    holder.mGroupName.setTitleText(group.isDiscuss() ? R.string.discussion_group_title_name : R.string.group_title_name);
                    holder.mGroupName.setCheckText(group.getName());
                    holder.mGroupQrCode.setTitleText(group.isDiscuss() ? R.string.discussion_group_qr_code : R.string.group_qr_code);
                    holder.mGroupQrCode.setCheckTextDrawable(R.drawable.rxqrcode);
                    holder.mGroupManger.setVisibility(mIsAdmin && !group.isDiscuss() ? View.VISIBLE : View.GONE);
                    holder.addManger.setVisibility(mIsAdmin && !group.isDiscuss() ? View.VISIBLE : View.GONE);
                    holder.addManger.setCheckText(TextUtils.join(" ", groupMemberMangerList));
                    holder.mGroupMaxCount.setCheckText(DemoUtils.getGroupMaxCount(group.getScope()) + "");
                    holder.mGroupMaxCount.setTitleText(group.isDiscuss() ? R.string.discussion_group_count : R.string.group_count);
                    holder.mGroupDeclare.setCheckText(group.getDeclare());
                    holder.mGroupDeclare.setTitleText(group.isDiscuss() ? R.string.discussion_str_group_notice_tips : R.string.str_group_notice_tips);
                    // The notice switch is first set from the group; a stored user setting, when
                    // present, overrides it below.
                    holder.mGroupNotify.setChecked(!group.isNotice());
                    // Falls back to the current user's name when there is no member card or when
                    // its display name equals its VoIP account. For example, a card whose display
                    // name equals its account shows AppMgr.getUserName().
                    holder.mGroupMemberDisplayName.setCheckText(memberCard == null ? AppMgr.getUserName()
                            : ((memberCard.getVoipAccount().equals(memberCard.getDisplayName()))
                            ? AppMgr.getUserName() : memberCard.getDisplayName()));
                    holder.mGroupMemberDisplayName.setTitleText(group.isDiscuss()
                            ? R.string.discussion_str_name_in_group_tips : R.string.str_name_in_group_tips);
                    if (userSetting != null) {
                        holder.mGroupTop.setChecked(userSetting.getStickyTop());
                        // Checked means notifications are off, the inverse of
                        // getNewMsgNotification.
                        holder.mGroupNotify.setChecked(!userSetting.getNewMsgNotification());
                    }
                    holder.mShowDisplayName.setChecked(isShowNickNameInGroup);
                    holder.mShowDisplayName.setTitleText(group.isDiscuss()
                            ? R.string.discussion_str_show_name_in_group_tips : R.string.str_show_name_in_group_tips);
                    // Discussions always show quit. Ordinary groups show dissolve for admins and
                    // quit for everyone else.
                    holder.exitBtn.setText(group.isDiscuss() ? R.string.discussion_str_group_quit : (mIsAdmin ?
                            R.string.str_group_dissolution : R.string.str_group_quit));

                    // The change-type row appears only for discussions, and only when
                    // RXConfig.UPGRADE_GROUP is on.
                    holder.group_change_type.setVisibility(group.isDiscuss() && RXConfig.UPGRADE_GROUP ?
                            View.VISIBLE : View.GONE);

                    holder.group_change_type.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callBack != null) {
                                callBack.onGroupChangeType(group);
                            }
                        }
                    });
                }
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Nothing is shown until both the group and the member list are set.
        if (groupMemberList == null || group == null) {
            return 0;
        }
        // Extra cells: owners get add, delete and footer (+3), discussion non-owners get add and
        // footer (+2), and ordinary-group non-owners get only the footer (+1). This must match
        // getItemViewType.
        if (group.isDiscuss()) {
            if (isOwner) {
                return groupMemberList.size() + 3;
            } else {
                return groupMemberList.size() + 2;
            }
        } else {
            if (isOwner) {
                return groupMemberList.size() + 3;
            } else {
                return groupMemberList.size() + 1;
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only grid layouts are adjusted. The footer spans the full row and every other cell takes
        // one column.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager manager = ((GridLayoutManager) layoutManager);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    if (type == TYPE_GROUP_INFO) {
                        return ((GridLayoutManager) layoutManager).getSpanCount();
                    } else {
                        return 1;
                    }
                }
            });
            manager.setSpanCount(manager.getSpanCount());
        }
    }

    /**
     * Stores the role flags and manager names, then trims the list so members plus the add and
     * delete cells fill at most maxCount cells. With maxCount 20, an owner keeps 18 members, a
     * discussion non-owner keeps 19 and an ordinary non-owner keeps 20. A 5-member list keeps all
     * 5 and clears showAll. Does not notify the view, so the caller must refresh.
     */
    public void setData(List<RXGroupMember> list,  ArrayList<String> groupMemberList, boolean owner, boolean mIsAdmin) {
        showAll = true;
        this.isOwner = owner;
        this.mIsAdmin = mIsAdmin;

        this.groupMemberMangerList = groupMemberList;

        if (this.group == null) {
            return;
        }

        if (this.group.isDiscuss()) {
            int count = isOwner ? maxCount - 2 : maxCount - 1;
            if (count > list.size()) {
                count = list.size();
                showAll = false;
            }
            // subList returns a view backed by the caller's list, not a copy.
            this.groupMemberList = list.subList(0, count);
        } else {
            int count = isOwner ? maxCount - 2 : maxCount;
            if (count > list.size()) {
                count = list.size();
                showAll = false;
            }
            this.groupMemberList = list.subList(0, count);
        }
    }

    /**
     * Must be called before setData, which returns early while the group is null.
     */
    public void setGroup(ECGroup group) {
        this.group = group;
    }

    public void setMemberCard(RXGroupMember memberCard) {
        this.memberCard = memberCard;
    }

    public void setGroupSetting(RXUserSetting userSetting) {
        this.userSetting = userSetting;
    }

    public void setShowNickName(boolean isShowNickNameInGroup) {
        this.isShowNickNameInGroup = isShowNickNameInGroup;
    }

    public boolean isShowNickName() {
        return isShowNickNameInGroup;
    }

    public boolean isInDelMode() {
        return this.isInDeleteMode;
    }

    /**
     * Same toggle as the delete cell, for callers outside the grid.
     */
    public void changeDelMode() {
        isInDeleteMode = !isInDeleteMode;
        notifyDataSetChanged();
    }
}
