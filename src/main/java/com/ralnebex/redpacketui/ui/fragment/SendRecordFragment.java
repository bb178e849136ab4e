package com.ralnebex.redpacketui.ui.fragment;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.R;

/**
 * Red packets this user sent: the total and count, then each packet with how much of it was taken.
 */
public class SendRecordFragment extends ReceivedRecordFragment {

    public static SendRecordFragment newInstance(String userName, String userAvatar) {
        return withArgs(new SendRecordFragment(), userName, userAvatar);
    }

    @Override
    protected int direction() {
        return 1;
    }

    @Override
    protected String summary(RedPacketInfo head) {
        return getString(R.string.rp_sent_summary, head.fromNickName, head.totalCount, head.redPacketAmount);
    }

    @Override
    protected String line(RedPacketInfo packet) {
        return getString(R.string.rp_amount_yuan, packet.redPacketAmount) + "  "
                + getString(R.string.rp_taken_of, packet.takenCount, packet.totalCount) + "  " + packet.date;
    }
}
