/*
 * Screen for another signed-in device whose name arrives as the "deviceName" extra; without that
 * extra the screen closes at once. On start it asks the server for the mute state, then lets the
 * user toggle it through a confirmation dialog or log that device out. A network reply takes
 * effect only when the HTTP call succeeds and the body's statusCode is "000000"; failures are
 * ignored and leave the screen unchanged. The mute flag is saved into the
 * SETTINGS_MUTE_SHOW_NOTIFY preference as its inverse. Logout is a command message sent to the
 * user's own id, after which the screen closes.
 */
package com.yuntongxun.plugin.im.ui.chatting;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECCmdMessageBody;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.common.dialog.RXAlertDialog;
import com.yuntongxun.plugin.common.common.utils.ECPreferenceSettings;
import com.yuntongxun.plugin.common.common.utils.ECPreferences;
import com.yuntongxun.plugin.common.presentercore.presenter.BasePresenter;
import com.yuntongxun.plugin.common.ui.SuperPresenterActivity;
import com.yuntongxun.plugin.common.ui.base.CCPPopupWindow;
import com.yuntongxun.plugin.common.ui.base.RXDialogMgr;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginManager;
import com.yuntongxun.plugin.im.net.IMRequestUtils;
import com.yuntongxun.plugin.im.ui.chatting.helper.IMChattingHelper;

import java.io.InvalidClassException;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 多端登录
 */

public class MultiLoginActivity extends SuperPresenterActivity {

    private CCPPopupWindow mPopupWindow;

    private View popupView;

    private PopupWindow popupWindow;

    private TranslateAnimation animation;

    //设备名称
    private String deviceName;

    private TextView logoutBtn;

    private TextView multiLoginInfoTv;

    /**
     * Mute state as last confirmed by the server; it is false until the first successful reply.
     */
    private boolean is_mute_on;

    private ImageView set_mute_iv;

    private ImageView pc_login_iv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceName = getIntent().getStringExtra("deviceName");
        // Without a device name the screen texts cannot be built, so the screen closes before any
        // view setup or request.
        if (TextUtils.isEmpty(deviceName)) {
            finish();
            return;
        }
        hideActionBar();
        initData();
        initView();
    }

    private void initData() {
        //获取当前PC免打扰状态
        IMRequestUtils.getMuteState(RXConfig.REST_HOST, RXConfig.APP_ID, RXConfig.APP_TOKEN, new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if(response.isSuccessful() && response.body().get("statusCode").equals("000000")){
                    String state = response.body().getString("state");//0关闭 1开启
                    // Any state other than "1", including a missing one, counts as not muted.
                    is_mute_on = (state!=null && state.equals("1")) ? true : false;
                    set_mute_iv.setBackgroundResource(is_mute_on ? R.drawable.mute_on_btn : R.drawable.set_mute_off_btn);
                    pc_login_iv.setImageResource(is_mute_on ? R.drawable.ytx_pc_login_mute_large_icon : R.drawable.ytx_pc_login_large_icon);
                    // The preference is saved as the inverse of is_mute_on; for example, state "1"
                    // stores false.
                    updateSettingState(ECPreferenceSettings.SETTINGS_MUTE_SHOW_NOTIFY, !is_mute_on);
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {

            }
        });
    }

    private void initView() {
        multiLoginInfoTv = findViewById(R.id.multiLoginInfoTv);
        multiLoginInfoTv.setText(getString(R.string.ytx_multi_login_info, deviceName));
        set_mute_iv = findViewById(R.id.set_mute_iv);
        pc_login_iv = findViewById(R.id.pc_login_iv);

        logoutBtn = findViewById(R.id.logoutBtn);
        logoutBtn.setText(getString(R.string.ytx_multi_logout, deviceName));
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });

        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.send_file_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a single chat with the fixed contact id "~ytxfa".
                IMPluginManager.getManager().startSingChat(MultiLoginActivity.this, "~ytxfa", true);
            }
        });

        set_mute_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMuteDialog();
            }
        });

    }

    /**
     * Asks for confirmation before logout. Only the positive button, shown in red, sends the
     * command, and cancel just dismisses the dialog.
     */
    private void showLogoutDialog() {
        RXAlertDialog logoutDialog = new RXAlertDialog.Builder(this)
                .setTitle(R.string.app_tip)
                .setMessage(getString(R.string.ytx_multi_logout_remind, deviceName))
                .setPositiveButton(R.string.ytx_multi_logout_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logoutPCDevice();
                    }
                })
                .setPositiveColor(Color.RED)
                .setNegativeButton(R.string.app_cancel,null)
                .create();
        // The dialog is registered with RXDialogMgr for this activity before it is shown.
        if (logoutDialog != null) {
            RXDialogMgr.putDialog(this, logoutDialog);
            logoutDialog.show();
        }
    }

    private void selectMuteDialog() {
        RXAlertDialog muteDialog = new RXAlertDialog.Builder(this)
                .setMessage(is_mute_on ? R.string.mute_on_tip : R.string.mute_off_tip)
                .setPositiveButton(is_mute_on ? R.string.mute_on_notice : R.string.mute_off_notice, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The current flag, not the new one, is sent. The local flag is flipped
                        // only after a successful reply, so a failed call leaves the icons and
                        // preference as they were.
                        IMRequestUtils.setMuteState(RXConfig.REST_HOST, RXConfig.APP_ID, RXConfig.APP_TOKEN, is_mute_on, new Callback<JSONObject>() {
                            @Override
                            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                                if(response.isSuccessful() && response.body().get("statusCode").equals("000000")){
                                    is_mute_on = !is_mute_on;
                                    set_mute_iv.setBackgroundResource(is_mute_on ? R.drawable.mute_on_btn : R.drawable.set_mute_off_btn);
                                    pc_login_iv.setImageResource(is_mute_on ? R.drawable.ytx_pc_login_mute_large_icon : R.drawable.ytx_pc_login_large_icon);
                                    updateSettingState(ECPreferenceSettings.SETTINGS_MUTE_SHOW_NOTIFY, !is_mute_on);
                                }
                            }

                            @Override
                            public void onFailure(Call<JSONObject> call, Throwable t) {

                            }
                        });
                    }
                })
                .setPositiveColor(is_mute_on ? Color.BLACK : getResources().getColor(R.color.ytx_color_normal))
                .setNegativeButton(R.string.app_cancel,null)
                .create();
        if (muteDialog != null) {
            RXDialogMgr.putDialog(this, muteDialog);
            muteDialog.show();
        }
    }

    private void logoutPCDevice() {
        // A command message whose session and recipient are both the current user's own id.
        ECMessage message = ECMessage.createECMessage(ECMessage.Type.CMD);
        message.setSessionId(AppMgr.getUserId());
        message.setTo(AppMgr.getUserId());
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            jsonObject.put("type", "0");
            jsonObject.put("syncDeviceName", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The user data is the prefix "customtype=1000," followed by the JSON holding type "0" and
        // syncDeviceName "Android".
        message.setUserData("customtype="+1000+","+jsonObject.toString());
        ECCmdMessageBody body = new ECCmdMessageBody("Log out");
        // Body flags: pushed when the receiver is offline, not synced, not saved, and shown as a
        // hint.
        body.setIsOfflinePush(true);
        body.setIsSyncMsg(false);
        body.setIsSave(false);
        body.setIsHint(true);
        message.setBody(body);
        IMChattingHelper.getInstance().sendRXMessage(message, true, false);

        // The screen closes right after the message is handed to sendRXMessage, without waiting
        // for a send result.
        finish();
    }

    /**
     * Saves a preference value. An InvalidClassException from savePreference is only printed, so
     * that failure does not reach the caller.
     */
    public void updateSettingState(ECPreferenceSettings preferenceSettings, Object object) {
        try {
            ECPreferences.savePreference(preferenceSettings, object, true);
        } catch (InvalidClassException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ytx_multi_login;
    }

    @Override
    public BasePresenter getPresenter() {
        // This screen uses no presenter.
        return null;
    }

    @Override
    protected boolean isEnableSwipe() {
        // Returns false to the base activity's swipe setting.
        return false;
    }
}
