/*
 * Checks password-change input locally, then sends it to the server through
 * UserRequestUtils.updatePwd in three flows: setting a new password with an SMS code, a forced
 * change, and a voluntary change. Each flow shows a toast and stops at the first failing check, so
 * no request is sent unless every check passes. On status 000000 the reply's password fields are
 * written into the stored client record for the current user before the view is told the flow is
 * done. Other statuses go to onError, and transport failures dismiss the dialog without an onError
 * call from this class.
 */
package com.yuntongxun.plugin.login.presenter;

import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.utils.CheckUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.presentercore.presenter.BasePresenter;
import com.yuntongxun.plugin.greendao3.dao.logindao.DBRXClientInfoTools;
import com.yuntongxun.plugin.greendao3.dao.logindao.bean.RXClientInfo;
import com.yuntongxun.plugin.login.common.UserManager;
import com.yuntongxun.plugin.login.net.UserRequestUtils;
import com.yuntongxun.plugin.login.net.model.UpdatePwdInfo;
import com.yuntongxun.plugin.login.viewinterface.IModifyPassword;
import com.yuntongxun.plugin.okhttp.SimpleCallBack;
import com.yuntongxun.plugin.okhttp.pbsbase.ResponseHead;

public class ModifyPasswordPresenter extends BasePresenter<IModifyPassword> {

    /**
     * Checks run in this order: account present, then both passwords present, then SMS code,
     * match, length and allowed characters. A missing password or confirmation falls through to
     * the final else branch.
     */
    public void setNewPwd(String companyId, String account, String inputCode, String password, String confirm) {
        if (TextUtil.isEmpty(account)) {
            ToastUtil.showMessage(R.string.tip_input_your_account);
        } else if (!TextUtil.isEmpty(password) && !TextUtil.isEmpty(confirm)) {

            if (TextUtil.isEmpty(inputCode)) {
                ToastUtil.showMessage(R.string.input_sms_limit);
                return;
            }

            // For example, "abc123" and "abc124" show the mismatch toast, and the length and
            // character checks never run.
            if (!password.equals(confirm)) {
                ToastUtil.showMessage(R.string.tip_confirm_password_wrong);
            } else if (!CheckUtil.checkPswLength(password)) {
                ToastUtil.showMessage(R.string.input_psw_length);
            } else if (!CheckUtil.checkPswString(password)) {
                ToastUtil.showMessage(R.string.input_psw_limit);
            } else {
                // This is the only flow that sends the caller's companyId and the mode argument
                // "0", with an empty old-password argument. The other two flows send "" and "1".
                UserRequestUtils.updatePwd(companyId, account, "0",inputCode, password, "", new SimpleCallBack<UpdatePwdInfo>() {
                    @Override
                    public void onGetResult(ResponseHead rspHead, UpdatePwdInfo updatePwdInfo) {
                        if (mView != null) {
                            mView.dismissDialog();
                        }
                        // A null head is reported as -1 with a fixed internal-error message, after
                        // the dialog is dismissed.
                        if (rspHead == null) {
                            if (mView != null) {
                                mView.onError("-1", "应用程序内部错误");
                            }
                            return;
                        }
                        if ("000000".equals(rspHead.getStatusCode())) {
                            // The local record is updated only when the reply has a body, but the
                            // view still gets completion on success either way.
                            if (updatePwdInfo != null) {
                                updateClientInfo(updatePwdInfo);
                            }
                            if (mView != null) {
                                mView.onSetPasswordComplete();
                            }
                        } else {
                            if (mView != null) {
                                mView.onError(rspHead.getStatusCode(), rspHead.getStatusMsg());
                            }
                        }
                    }

                    @Override
                    protected void onFail(Throwable ex) {
                        super.onFail(ex);
                        if (mView != null) {
                            mView.dismissDialog();
                        }
                    }
                });
            }

        } else {
            ToastUtil.showMessage(R.string.tip_input_password);
        }
    }


    /**
     * 强制修改密码
     *
     * @param account       账户
     * @param oldPassword   旧密码
     * @param password      新密码
     * @param confirm       确认新密码
     * @param inputCode     验证码
     */
    public void forceModifyPassword(String account, String oldPassword, String password, String confirm, String inputCode) {
        if (TextUtil.isEmpty(account)) {
            ToastUtil.showMessage(R.string.tip_input_your_account);
            return;
        }

        if (TextUtil.isEmpty(oldPassword) || TextUtil.isEmpty(password)
                || TextUtil.isEmpty(confirm)) {
            ToastUtil.showMessage(R.string.tip_input_password);
            return;
        }

        if (TextUtil.isEmpty(inputCode)) {
            ToastUtil.showMessage(R.string.input_sms_limit);
            return;
        }

        if (!password.equals(confirm)) {
            ToastUtil.showMessage(R.string.tip_confirm_password_wrong);
            return;
        }

        // For example, old "pass1234" and new "pass1234" show the same-password toast, and no
        // request is sent.
        if (oldPassword.equals(password)) {
            ToastUtil.showMessage(R.string.tip_same_new_old_password);
            return;
        }

        if (!CheckUtil.checkPswLength(password)) {
            ToastUtil.showMessage(R.string.input_psw_length);
            return;
        }

        if (!CheckUtil.checkPswString(password)) {
            ToastUtil.showMessage(R.string.input_psw_limit);
            return;
        }

        // 调用更新密码的操作
        if (mView != null) {
            // The posting dialog appears only after every check passes. Both callbacks below
            // dismiss it.
            mView.showPostingDialog();
        }
        // The verification code goes in the code slot and oldPassword in the last slot, with an
        // empty companyId and mode "1".
        UserRequestUtils.updatePwd("", account, "1", inputCode, password, oldPassword, new SimpleCallBack<UpdatePwdInfo>() {
            @Override
            public void onGetResult(ResponseHead rspHead, UpdatePwdInfo updatePwdInfo) {
                if (mView != null) {
                    mView.dismissDialog();
                }
                if (rspHead == null) {
                    if (mView != null) {
                        mView.onError("-1", "应用程序内部错误");
                    }
                    return;
                }
                // On success the record update runs before onForceComplete, so the view sees the
                // stored record already changed.
                if ("000000".equals(rspHead.getStatusCode())) {  // 更新信息
                    if (updatePwdInfo != null) {
                        updateClientInfo(updatePwdInfo);
                    }
                    if (mView != null) {
                        mView.onForceComplete();
                    }
                } else {
                    if (mView != null) {
                        mView.onError(rspHead.getStatusCode(), rspHead.getStatusMsg());
                    }
                }
            }

            @Override
            protected void onFail(Throwable ex) {
                super.onFail(ex);
                if (mView != null) {
                    mView.dismissDialog();
                }
            }
        });
    }

    /**
     * 修改密码
     *
     * @param account    账户
     * @param oldPwd     旧密码
     * @param newPwd     新密码
     * @param repeatPwd  重复新密码
     */
    public void modifyPassword(String account, String oldPwd, String newPwd, String repeatPwd) {
        if (TextUtil.isEmpty(account)) {
            ToastUtil.showMessage(R.string.tip_input_your_account);
            return;
        }

        if (TextUtil.isEmpty(oldPwd) || TextUtil.isEmpty(newPwd)
                || TextUtil.isEmpty(repeatPwd)) {
            ToastUtil.showMessage(R.string.tip_input_password);
            return;
        }

        if (!newPwd.equals(repeatPwd)) {
            ToastUtil.showMessage(R.string.tip_confirm_password_wrong);
            return;
        }

        if (oldPwd.equals(newPwd)) {
            ToastUtil.showMessage(R.string.tip_same_new_old_password);
            return;
        }

        if (!CheckUtil.checkPswLength(newPwd)) {
            ToastUtil.showMessage(R.string.input_psw_length);
            return;
        }

        if (!CheckUtil.checkPswString(newPwd)) {
            ToastUtil.showMessage(R.string.input_psw_limit);
            return;
        }

        if (mView != null) {
            mView.showPostingDialog();
        }
        // repeatPwd is sent as the new password, which equals newPwd after the match check. oldPwd
        // fills both the code slot and the old-password slot.
        UserRequestUtils.updatePwd("", account,"1", oldPwd, repeatPwd, oldPwd, new SimpleCallBack<UpdatePwdInfo>() {
            @Override
            public void onGetResult(ResponseHead rspHead, UpdatePwdInfo updatePwdInfo) {
                if (mView != null) {
                    mView.dismissDialog();
                }
                if (rspHead == null) {
                    if (mView != null) {
                        mView.onError("-1", "应用程序内部错误");
                    }
                    return;
                }
                if ("000000".equals(rspHead.getStatusCode())) {
                    if (updatePwdInfo != null) {
                        updateClientInfo(updatePwdInfo);
                    }

                    if (mView != null) {
                        mView.onModifyPwdComplete();
                    }
                } else {
                    if (mView != null) {
                        mView.onError(rspHead.getStatusCode(), rspHead.getStatusMsg());
                    }
                }
            }

            @Override
            protected void onFail(Throwable ex) {
                super.onFail(ex);
                if (mView != null) {
                    mView.dismissDialog();
                }
            }
        });
    }


    /**
     * Loads the stored record for AppMgr.getUserId() and copies clientPwd and modifypasswd only
     * when the reply's values are non-empty, so empty fields keep their stored values. It then
     * persists the record through UserManager.
     */
    private void updateClientInfo(UpdatePwdInfo updatePwdInfo) {
        DBRXClientInfoTools tools = DBRXClientInfoTools.getInstance();
        RXClientInfo clientInfo = tools.queryClientInfo(AppMgr.getUserId());
        if (!TextUtil.isEmpty(updatePwdInfo.getClientPwd())) {
            clientInfo.setClientPwd(updatePwdInfo.getClientPwd());
        }

        if (!TextUtil.isEmpty(updatePwdInfo.getModifypasswd())) {
            clientInfo.setModifypasswd(updatePwdInfo.getModifypasswd());
        }

        // Set on every success, even when the reply carried no other non-empty fields.
        clientInfo.setFmpasswd("0");

        UserManager.updateClientInfo(clientInfo);
    }
}
