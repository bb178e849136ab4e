/*
 * Opens a red packet in two stages: RedPacket.initRPToken first, then, on token success and with
 * the network up, a request through a new OpenPacketPresenter. The presenter callback from
 * openPacket shows a group or single open dialog, starts RPDetailActivity, or reports an error.
 * Dialog results reach the caller's RPOpenPacketCallBack, except code 4004, which opens a
 * bind-card hint dialog instead of onError. The two openRedPacket overloads differ in the
 * TokenData they pass and in when showLoading is called.
 */
package com.ralnebex.redpacketui.utils;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.callback.OpenPacketCallback;
import com.ralnebex.redpacketsdk.callback.RPTokenCallback;
import com.ralnebex.redpacketsdk.presenter.impl.OpenPacketPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.PacketOpenCallback;
import com.ralnebex.redpacketui.netstatus.NetStatusHelper;
import com.ralnebex.redpacketui.ui.dialog.GroupOpenPacketDialog;
import com.ralnebex.redpacketui.ui.dialog.HintMessageDialog;
import com.ralnebex.redpacketui.ui.dialog.SingleOpenPacketDialog;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.activity.RPDetailActivity;

public class RPOpenPacketUtil {
    private static RPOpenPacketUtil instance = null;

    public interface RPOpenPacketCallBack {
        void showLoading();

        void hideLoading();

        /**
         * userId and nickName are the opened packet's fromUserId and fromNickName; the token is
         * the one the open dialog returns.
         */
        void onSuccess(String userId, String nickName, String redPacketToken);

        void onError(String errorCode, String errorMessage);
    }

    private RPOpenPacketUtil() {

    }

    public static RPOpenPacketUtil getInstance() {
        // Double-checked creation: the lock is taken only while instance is still null.
        if (instance == null) {
            synchronized (RPOpenPacketUtil.class) {
                if (instance == null) {
                    instance = new RPOpenPacketUtil();
                }
            }
        }
        return instance;
    }

	/**
     * 打开红包
	 *
	 * @param info 红包信息
     */
    public void openRedPacket(final RedPacketInfo info, final FragmentActivity activity, final RPOpenPacketCallBack callback) {
        // A null callback fails here, before any token work starts.
        if (callback == null) {
            throw new IllegalArgumentException("callback is null!");
        }
        // A new, unfilled TokenData, whereas the other overload passes the caller's.
        TokenData tokenData = new TokenData();
        RedPacket.getInstance().initRPToken(tokenData, new RPTokenCallback() {
            @Override
            public void onSettingSuccess() {

            }

            @Override
            public void onTokenSuccess() {
                OpenPacketPresenter openPacketPresenter = openPacket(info, activity, callback);
                if (NetStatusHelper.isNetworkConnected(activity)) { // 网络可用
                    // showLoading follows the request. Nothing is shown during token setup in this
                    // overload, so a token error is forwarded without hideLoading.
                    openPacketPresenter.openRedPacket(info.redPacketId, 0, 12);
                    callback.showLoading();
                } else { // 网络不可用
                    callback.hideLoading();
                    // Offline, no request is sent, and the caller gets hideLoading and a toast
                    // instead of onError.
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_network_connected), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }
        });
    }

    @NonNull
    private OpenPacketPresenter openPacket(final RedPacketInfo info, final FragmentActivity activity, final RPOpenPacketCallBack callback) {
        // Each call builds a new presenter for this activity and packet; all three of its
        // callbacks call hideLoading first.
        return new OpenPacketPresenter(activity, info, new OpenPacketCallback() {
            @Override
            public void openPacketDialog(final RedPacketInfo openedRedPacketInfo, String redPacketToken) {
                callback.hideLoading();
                // Only groupMoneyType "member" takes the group dialog, which gets the presenter's
                // token; any other type, null included, takes the single dialog, which is built
                // without it.
                if (!TextUtils.isEmpty(openedRedPacketInfo.groupMoneyType) && TextUtils.equals(openedRedPacketInfo.groupMoneyType, "member")) { // 群普通红包，打开红包弹框
                    GroupOpenPacketDialog dialog = GroupOpenPacketDialog.newInstance(openedRedPacketInfo, redPacketToken, new PacketOpenCallback() {

                        @Override
                        public void onSuccess(String redPacketToken) {
                            callback.onSuccess(openedRedPacketInfo.fromUserId, openedRedPacketInfo.fromNickName, redPacketToken);
                        }

                        @Override
                        public void onError(String code, String message) {
                            // 4004 goes to showBindCard and never reaches the caller's onError;
                            // other codes pass on unchanged. code must be non-null.
                            if (code.equals("4004")) { // 未绑卡
                                showBindCard(activity, message);
                            } else {
                                callback.onError(code, message);
                            }
                        }
                    });
                    // Both dialogs use the tag "openDialog"; isAdded skips show when this dialog
                    // is already attached.
                    if (!dialog.isAdded()) {
                        dialog.show(activity.getSupportFragmentManager(), "openDialog");
                    }
                } else { // 其他红包，打开红包弹框
                    final SingleOpenPacketDialog dialog = SingleOpenPacketDialog.newInstance(openedRedPacketInfo, new PacketOpenCallback() {

                        @Override
                        public void onSuccess(String redPacketToken) {
                            callback.onSuccess(openedRedPacketInfo.fromUserId, openedRedPacketInfo.fromNickName, redPacketToken);
                        }

                        @Override
                        public void onError(String code, String message) {
                            if (code.equals("4004")) {// 未绑卡
                                showBindCard(activity, message);
                            } else {
                                callback.onError(code, message);
                            }
                        }
                    });
                    if (!dialog.isAdded()) {
                        dialog.show(activity.getSupportFragmentManager(), "openDialog");
                    }
                }
            }

            @Override
            public void showPacketDetail(RedPacketInfo redPacketInfo) {
                callback.hideLoading();
                // Opens a detail screen instead of a dialog; id, chat type, direction, recipient
                // fields and group type go as extras.
                Intent intent = new Intent(activity, RPDetailActivity.class);
                intent.putExtra("ID", redPacketInfo.redPacketId);
                intent.putExtra("chat_type", redPacketInfo.chatType);
                intent.putExtra("message_direct", redPacketInfo.moneyMsgDirect);
                intent.putExtra("to_user_id", redPacketInfo.toNickName);
                intent.putExtra("user_to_avatar", redPacketInfo.toAvatarUrl);
                intent.putExtra("group_red_packet_type", redPacketInfo.groupMoneyType);
                activity.startActivity(intent);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                callback.hideLoading();
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    // 未绑定过银行卡时，提示去绑卡
    private void showBindCard(final FragmentActivity activity, String message) {
        // Confirm starts RPBankCardActivity with bind_from_tag 6; cancel does nothing.
        final HintMessageDialog binCard = HintMessageDialog.newInstance(message, 102);
        binCard.setListener(new HintMessageDialog.HintMessageDialogListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(activity, RPBankCardActivity.class);
                intent.putExtra("bind_from_tag", 6);
                activity.startActivity(intent);
            }

            @Override
            public void onCancel() {
            }
        });
        if (activity!= null){
            binCard.show(activity.getSupportFragmentManager(), "HintMessageDialog");
        }
    }

    /**
     * 打开红包
     *
     * @param info 红包信息
     */
    public void openRedPacket(final RedPacketInfo info, TokenData tokenData, final FragmentActivity activity, final RPOpenPacketCallBack callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback is null!");
        }
        // Loading is shown before token setup here. hideLoading follows on the offline and
        // token-error paths below and at the start of each presenter callback.
        callback.showLoading();
        RedPacket.getInstance().initRPToken(tokenData, new RPTokenCallback() {
            @Override
            public void onSettingSuccess() {

            }

            @Override
            public void onTokenSuccess() {
                OpenPacketPresenter openPacketPresenter = openPacket(info, activity, callback);
                if (NetStatusHelper.isNetworkConnected(activity)) { // 网络可用
                    openPacketPresenter.openRedPacket(info.redPacketId, 0, 12);
                } else { // 网络不可用
                    callback.hideLoading();
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_network_connected), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String code, String message) {
                callback.hideLoading();
                callback.onError(code, message);
            }
        });
    }
}
