package com.ralnebex.redpacketui.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralnebex.redpacketsdk.bean.PageInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.RecordCallback;
import com.ralnebex.redpacketsdk.presenter.impl.RecordListPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.activity.RPRecordActivity;
import com.ralnebex.redpacketui.utils.RPViews;

import java.util.ArrayList;

/**
 * Red packets this user received: the total and count, then each packet with its sender and share.
 */
public class ReceivedRecordFragment extends Fragment implements RecordCallback {
    protected LinearLayout column;

    public static ReceivedRecordFragment newInstance(String userName, String userAvatar) {
        return withArgs(new ReceivedRecordFragment(), userName, userAvatar);
    }

    static <T extends Fragment> T withArgs(T fragment, String userName, String userAvatar) {
        Bundle args = new Bundle();
        args.putString("user_name", userName);
        args.putString("user_to_avatar", userAvatar);
        fragment.setArguments(args);
        return fragment;
    }

    /** 1 for sent packets, 0 for received ones. */
    protected int direction() {
        return 0;
    }

    protected String summary(RedPacketInfo head) {
        return getString(R.string.rp_received_summary, head.fromNickName, head.totalCount, head.redPacketAmount);
    }

    protected String line(RedPacketInfo packet) {
        return packet.fromNickName + "  " + getString(R.string.rp_amount_yuan, packet.myAmount) + "  " + packet.date;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        column = RPViews.column(getActivity());
        if (getActivity() instanceof RPRecordActivity) ((RPRecordActivity) getActivity()).showProgress();
        new RecordListPresenter(getActivity(), this, direction()).loadListData(20, 0, 20);
        return column;
    }

    private void hideProgress() {
        if (getActivity() instanceof RPRecordActivity) ((RPRecordActivity) getActivity()).hideProgress();
    }

    @Override
    public void refreshListData(ArrayList<RedPacketInfo> list, RedPacketInfo head, PageInfo pageInfo) {
        hideProgress();
        column.removeAllViews();
        RPViews.text(column, summary(head), 16, RPViews.DARK);
        addMoreListData(list, pageInfo);
    }

    @Override
    public void addMoreListData(ArrayList<RedPacketInfo> list, PageInfo pageInfo) {
        for (RedPacketInfo packet : list) RPViews.text(column, line(packet), 14, RPViews.DARK);
    }

    @Override
    public void onLoadError(String code, String message) {
        hideProgress();
        RPViews.text(column, message, 14, RPViews.RED);
    }
}
