package com.ralnebex.redpacketui.ui.dialog;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.PacketOpenCallback;

/**
 * The open dialog of an exclusive group packet: it names the one member it is for.
 */
public class GroupOpenPacketDialog extends SingleOpenPacketDialog {

    public static GroupOpenPacketDialog newInstance(RedPacketInfo info, String redPacketToken, PacketOpenCallback callback) {
        GroupOpenPacketDialog dialog = new GroupOpenPacketDialog();
        dialog.init(info, callback);
        return dialog;
    }

    @Override
    protected String greeting() {
        return getString(R.string.rp_exclusive_for, info.specialNickname == null ? info.specialUserId : info.specialNickname)
                + "\n" + super.greeting();
    }
}
