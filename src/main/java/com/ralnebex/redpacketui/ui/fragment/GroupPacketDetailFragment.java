package com.ralnebex.redpacketui.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.utils.RPViews;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Details of a group packet: the sender, what this user took, how many shares are taken of how
 * many, and each receiver with the amount.
 */
public class GroupPacketDetailFragment extends Fragment {
    private HashMap<String, Object> data;

    public static GroupPacketDetailFragment newInstance(HashMap<String, Object> data, String moneyMsgDirect, String toNickName, String toAvatarUrl) {
        GroupPacketDetailFragment fragment = new GroupPacketDetailFragment();
        fragment.data = data;
        Bundle args = new Bundle();
        args.putString("message_direct", moneyMsgDirect);
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout column = RPViews.column(getActivity());
        if (data == null && getArguments() != null) data = (HashMap<String, Object>) getArguments().getSerializable("data");
        if (data == null) return column;
        RedPacketInfo head = (RedPacketInfo) data.get("head");
        RPViews.text(column, getString(R.string.rp_packet_of, head.fromNickName), 18, RPViews.DARK);
        if (!TextUtils.isEmpty(head.redPacketGreeting)) RPViews.text(column, head.redPacketGreeting, 14, RPViews.GREY);
        if (!TextUtils.isEmpty(head.myAmount)) RPViews.text(column, getString(R.string.rp_amount_yuan, head.myAmount), 36, RPViews.DARK);
        RPViews.text(column, getString(R.string.rp_group_summary, head.takenCount, head.totalCount, head.takenAmount, head.redPacketAmount), 13, RPViews.GREY);
        for (RedPacketInfo receiver : (ArrayList<RedPacketInfo>) data.get("list")) {
            RPViews.text(column, receiver.toNickName + "  " + getString(R.string.rp_amount_yuan, receiver.redPacketAmount), 15, RPViews.DARK);
        }
        return column;
    }
}
