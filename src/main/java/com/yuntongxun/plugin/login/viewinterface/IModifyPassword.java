package com.yuntongxun.plugin.login.viewinterface;

/**
 * The screen ModifyPasswordPresenter reports to: a voluntary change, a new password after a
 * reset, a forced change at login, or an error with the server's code.
 */
public interface IModifyPassword {

    void showPostingDialog();

    void dismissDialog();

    void onError(String errorCode, String errorMsg);

    void onModifyPwdComplete();

    void onSetPasswordComplete();

    void onForceComplete();
}
