/*
 * Asks for an image verification code, then requests an SMS code for the account's mobile number.
 * The constructor builds and shows the dialog at once and loads the first image. The codeKey from
 * the latest image load is sent together with the typed text when the user confirms. The host
 * activity's loading dialog covers the request, and the listener hears of success or cancel.
 */
package com.yuntongxun.plugin.login.pcenter;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.ui.base.RXDialogMgr;
import com.yuntongxun.plugin.login.baseview.VerifyCodeView;
import com.yuntongxun.plugin.login.common.UserManager;
import com.yuntongxun.plugin.login.net.UserRequestUtils;
import com.yuntongxun.plugin.login.net.model.GetVerifyCodeResp;
import com.yuntongxun.plugin.okhttp.SimpleCallBack;
import com.yuntongxun.plugin.okhttp.pbsbase.ResponseHead;

public class SendSmsModifyPwdDialog implements View.OnClickListener {

    private String account;
    private EditText verifyCodeEt;
    private VerifyCodeView verifyCodePic;
    private ImageView refreshVerifyCode;
    /**
     * Key returned by UserManager.getImgCode for the image now on screen. It is replaced on every
     * refresh, so the typed code must match the latest image.
     */
    private String codeKey;
    private SettingModifyOrSetPwdActivity mContext;
    private OnModifyOperateListener onModifyOperateListener;

    public SendSmsModifyPwdDialog(SettingModifyOrSetPwdActivity context, String account,
                                  OnModifyOperateListener onModifyOperateListener) {
        this.mContext = context;
        this.onModifyOperateListener = onModifyOperateListener;
        this.account = account;
        // initView must run first, because getImgCode clears verifyCodeEt and loads into
        // verifyCodePic, and both views are created there.
        initView();
        getImgCode();
    }


    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_send_sms_modify_pwd,
                null);
        verifyCodeEt = (EditText) view.findViewById(R.id.verifyCodeEt);
        verifyCodePic = (VerifyCodeView) view.findViewById(R.id.verifyCodeView);
        refreshVerifyCode = (ImageView) view.findViewById(R.id.refreshVerifycode);
        verifyCodePic.setOnClickListener(this);
        refreshVerifyCode.setOnClickListener(this);
        // The dialog is already shown here in the constructor. Confirming does nothing without a
        // listener, and with an empty code it only shows a toast.
        RXDialogMgr.showDialog(mContext, "", view, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                if (onModifyOperateListener != null) {
                    String verifyCode = verifyCodeEt.getText().toString().trim();
                    if (TextUtils.isEmpty(verifyCode)) {
                        ToastUtil.showMessage(R.string.tip_enter_verify_code);
                        return;
                    }
                    sendVerifyCode(verifyCode, codeKey);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                if (onModifyOperateListener != null) {
                    onModifyOperateListener.cancelModifyOperate();
                }
            }
        });
    }


    /**
     * Only moves focus to the code field, since the dialog was displayed during construction.
     */
    public void show() {
        verifyCodeEt.requestFocus();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 验证码图片或刷新按钮
        if (id == R.id.verifyCodeView || id == R.id.refreshVerifycode) {
            getImgCode();
        }
    }

    private void getImgCode() {
        // Clears the old text so it is not sent with the new image's key.
        verifyCodeEt.setText("");
        codeKey = UserManager.getImgCode(verifyCodePic, verifyCodePic.getVerifyCodePic());
    }

    public void sendVerifyCode(String verifyCode, String codeKey) {
        String mobileNumber = account;
        mContext.initDialog(R.string.request_loading);
        mContext.showPostingDialog();
        // Sends the account as the mobile number together with the image key and typed code. The
        // loading dialog opened just above is dismissed in the callback whatever the result.
        UserRequestUtils.getVerifyCode("", "1", "2", mobileNumber, codeKey, verifyCode, new SimpleCallBack<GetVerifyCodeResp>() {
            @Override
            public void onGetResult(ResponseHead head, GetVerifyCodeResp resp) {
                // Only status "000000" counts as success. Any other status shows its message
                // joined directly to the code, so message "fail" and code "12" show "fail12".
                if ("000000".equals(head.getStatusCode())) {
                    ToastUtil.showMessage("获取验证码成功");
                    // Passes the text currently in the image-code field, not the SMS code.
                    onModifyOperateListener.onModifyOperate(verifyCodeEt.getText().toString());
                } else {
                    ToastUtil.showMessage(head.getStatusMsg() + head.getStatusCode());
                }
                mContext.dismissDialog();
            }
        });
    }

    /**
     * onModifyOperate fires after a successful SMS request; cancelModifyOperate fires from the
     * dialog's negative button.
     */
    public interface OnModifyOperateListener {
        void onModifyOperate(String verifyCode);

        void cancelModifyOperate();
    }
}
