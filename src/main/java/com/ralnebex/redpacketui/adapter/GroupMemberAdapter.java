package com.ralnebex.redpacketui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.RPUserBean;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of group members, sorted by letter; a click picks the member.
 */
public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.Holder> {

    public interface OnMemberClickListener {
        void onMemberClick(RPUserBean user, int position);
    }

    private final Context context;
    private final ArrayList<RPUserBean> members = new ArrayList<>();
    private OnMemberClickListener listener;

    public GroupMemberAdapter(Context context) {
        this.context = context;
    }

    public void setOnMemberClickListener(OnMemberClickListener listener) {
        this.listener = listener;
    }

    public void setMembers(List<RPUserBean> list) {
        members.clear();
        members.addAll(list);
        notifyDataSetChanged();
    }

    public ArrayList<RPUserBean> getMembers() {
        return members;
    }

    /** The first row of the letter, or -1 when no member's name starts with it. */
    public int getPositionForSection(char section) {
        for (int i = 0; i < members.size(); i++) {
            String letters = members.get(i).sortLetters;
            if (letters != null && letters.length() > 0 && letters.charAt(0) == section) return i;
        }
        return -1;
    }

    /** The letter heading the row. */
    public String getSection(int position) {
        return members.get(position).sortLetters;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.rp_item_group_member, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        final RPUserBean user = members.get(position);
        holder.name.setText(user.userNickname);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onMemberClick(user, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_member_name);
        }
    }
}
