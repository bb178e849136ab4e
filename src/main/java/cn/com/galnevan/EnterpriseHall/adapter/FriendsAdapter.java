package cn.com.galnevan.EnterpriseHall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.galnevan.EnterpriseHall.xmpp.info.Friend;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends with a check box each; a tap asks the listener to toggle the friend.
 */
public class FriendsAdapter extends BaseAdapter {

    public interface OnUserSelectListener {
        void onFriendToggled(Friend friend);
    }

    private final Context context;
    private final List<Friend> friends;
    private List<String> selectedIds = new ArrayList<String>();
    private OnUserSelectListener listener;

    public FriendsAdapter(Context context, List<Friend> friends) {
        this.context = context;
        this.friends = friends;
    }

    /** The list of selected user ids, shared with the caller and changed in place. */
    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public void setOnUserSelectListener(OnUserSelectListener listener) {
        this.listener = listener;
    }

    public void toggleSelected(String userId) {
        if (!selectedIds.remove(userId)) {
            selectedIds.add(userId);
        }
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowViews row = RowViews.of(context, convertView, parent);
        final Friend friend = friends.get(position);
        String name = friend.getName() == null ? friend.getUserId() : friend.getName();
        RowViews.setNameBadge(row.avatar, name);
        row.name.setText(name);
        row.content.setText(friend.getUserId());
        row.time.setText("");
        row.badge.setVisibility(View.GONE);
        row.check.setVisibility(View.VISIBLE);
        row.check.setClickable(false);
        row.check.setChecked(selectedIds.contains(friend.getUserId()));
        row.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFriendToggled(friend);
                }
            }
        });
        return row.root;
    }
}
