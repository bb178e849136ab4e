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

/**
 * Details of a packet for one receiver: the sender, the greeting and the amount taken, or for the
 * sender whether it was taken yet.
 */
public class SinglePacketDetailFragment extends Fragment {

    public static SinglePacketDetailFragment newInstance(RedPacketInfo info) {
        SinglePacketDetailFragment fragment = new SinglePacketDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("red_packet_info", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RedPacketInfo info = getArguments().getParcelable("red_packet_info");
        LinearLayout column = RPViews.column(getActivity());
        RPViews.text(column, getString(R.string.rp_packet_of, info.fromNickName), 18, RPViews.DARK);
        if (!TextUtils.isEmpty(info.redPacketGreeting)) RPViews.text(column, info.redPacketGreeting, 14, RPViews.GREY);
        String amount = !TextUtils.isEmpty(info.myAmount) ? info.myAmount : info.redPacketAmount;
        RPViews.text(column, getString(R.string.rp_amount_yuan, amount), 36, RPViews.DARK);
        if ("SEND".equals(info.moneyMsgDirect)) {
            RPViews.text(column, getString(info.takenCount > 0 ? R.string.rp_taken_by : R.string.rp_waiting,
                    TextUtils.isEmpty(info.toNickName) ? "" : info.toNickName), 14, RPViews.GREY);
        }
        return column;
    }
}
