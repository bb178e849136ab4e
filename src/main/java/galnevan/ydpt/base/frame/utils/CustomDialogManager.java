/*
 * Keeps one shared manager that shows confirm/cancel warning dialogs, single-button message
 * dialogs and a non-cancelable progress spinner, and holds the current dialogs in two public
 * fields. The private isSweet flag decides, in each show, dismiss and query method, whether a
 * SweetAlertDialog or a platform AlertDialog is used; the progress method builds a
 * SweetAlertDialog either way. Each show method first calls dismissDialog so the new dialog
 * replaces any that is showing, then fills empty title and button texts from string resources.
 * Button clicks are forwarded to the caller's OnSweetDialogClickListener, which may be null.
 */
package galnevan.ydpt.base.frame.utils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import galnevan.ydpt.base.frame.R;

public class CustomDialogManager {

    /**
     * Static reference, so once getInstance creates the instance it and the dialogs in its fields
     * stay reachable.
     */
    private static CustomDialogManager customDialogManager = null;

    /**
     * Starts false, so the AlertDialog branches run; when true, dialogs are SweetAlertDialogs and
     * dismissDialog, isDialogShowing and getDialog look only at sweetAlertDialog.
     */
    private boolean isSweet = false;

    private CustomDialogManager() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each see null and create separate
     * instances.
     */
    public static synchronized CustomDialogManager getInstance() {
        if (null == customDialogManager) {
            customDialogManager = new CustomDialogManager();
        }
        return customDialogManager;
    }

    /* 确认/取消按钮点击事件 */
    public interface OnSweetDialogClickListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Holds the last SweetAlertDialog built, either a warning/message dialog or the progress
     * dialog; a button click dismisses it but leaves the field set, so isSweetDialogShowing, not a
     * null check, tells whether it is on screen.
     */
    public SweetAlertDialog sweetAlertDialog;

    /**
     * Holds the last AlertDialog built; null until first use or after dismissDialog dismissed it
     * while it was showing.
     */
    public AlertDialog alertDialog;

    /**
     * The dialog selected by isSweet is dismissed, and when isSweet is false the progress dialog in
     * sweetAlertDialog is dismissed too. A field is cleared only if its dialog was showing, so a
     * hidden dialog stays referenced. Any exception from dismissing is printed and swallowed.
     */
    public void dismissDialog() {
        try {
            if (isSweet) {
                if (isSweetDialogShowing()) {
                    sweetAlertDialog.dismiss();
                    sweetAlertDialog = null;
                }
            } else {
                if (isAlertDialogShowing()) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
                if (isSweetDialogShowing()) {
                    sweetAlertDialog.dismiss();
                    sweetAlertDialog = null;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 包含取消和确定按钮的警告提示框
     *
     * @param context        上下文
     * @param title          标题
     * @param message        提示信息
     * @param confirmButtonT 确认按钮显示文字内容
     * @param cancelButtonT  取消按钮显示文字内容
     * @param mListener      确认/取消按钮点击事件
     */
    public void showWarningDialog(Context context, String title,
                                  String message, String confirmButtonT, String cancelButtonT,
                                  final OnSweetDialogClickListener mListener) {
        // Closes a dialog that is still showing before its field is overwritten, so the old one is
        // not left on screen with no reference to it.
        dismissDialog();
        // TextUtils.isEmpty treats null and "" alike, so passing "" as title also shows the
        // R.string.alert text; the message itself is never defaulted.
        if (TextUtils.isEmpty(title)) {
            title = context.getResources().getString(R.string.alert);
        }

        if (TextUtils.isEmpty(confirmButtonT)) {
            confirmButtonT = context.getResources().getString(R.string.confirm);
        }

        if (TextUtils.isEmpty(cancelButtonT)) {
            cancelButtonT = context.getResources().getString(R.string.cancel);
        }
        if (isSweet) {
            sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
            sweetAlertDialog.setTitleText(title).setContentText(message)
                    .setCancelText(cancelButtonT).setConfirmText(confirmButtonT)
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // The parameter shadows the field, so this dismisses the dialog that
                            // was clicked before the listener runs; the field still points at it
                            // afterwards.
                            sweetAlertDialog.dismiss();
                            if (mListener != null) {
                                mListener.onCancel();
                            }
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            if (mListener != null) {
                                mListener.onConfirm();
                            }
                        }
                    }).show();
        } else {
            // AlertDialog buttons close the dialog themselves after their handler runs, so no
            // explicit dismiss is needed; setCancelable(false) keeps the back key from closing it,
            // leaving the two buttons or dismissDialog as the ways out.
            alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(confirmButtonT, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mListener != null) {
                                mListener.onConfirm();
                            }

                        }
                    })
                    .setNegativeButton(cancelButtonT, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mListener != null) {
                                mListener.onCancel();
                            }
                        }
                    })
                    .setCancelable(false)
                    .create();
            alertDialog.show();
        }

    }

    /**
     * 包含取消和确定按钮的警告提示框，使用默认标题
     *
     * @param context        上下文
     * @param message        提示信息
     * @param confirmButtonT 确认按钮显示文字内容
     * @param cancelButtonT  取消按钮显示文字内容
     * @param mListener      确认/取消按钮点击事件
     */
    public void showWarningDialog(Context context, String message,
                                  String confirmButtonT, String cancelButtonT,
                                  OnSweetDialogClickListener mListener) {
        // Passing null as title makes the full overload fall back to R.string.alert.
        showWarningDialog(context, null, message, confirmButtonT, cancelButtonT,
                mListener);
    }

    /**
     * 包含取消和确定按钮的警告提示框
     *
     * @param context   上下文
     * @param title     提示信息
     * @param mListener 确认/取消按钮点击事件
     */
    public void showWarningDialog(Context context, String title,
                                  final OnSweetDialogClickListener mListener) {
        // The second argument is passed as the message, not the title, so it becomes the dialog
        // body under the default R.string.alert title, with buttons defaulting to R.string.confirm
        // and R.string.cancel.
        showWarningDialog(context, null, title, null, null, mListener);
    }

    /**
     * 包含取消和确定按钮的警告提示框
     *
     * @param context    上下文
     * @param windowType 窗口类型
     * @param message    提示信息
     * @param mListener  确认/取消按钮点击事件
     */
    public void showWarningDialog(Context context, int windowType,
                                  String message, final OnSweetDialogClickListener mListener) {
        // Same defaults as the overloads above, with the window type forwarded to the overload
        // that applies it to the dialog window.
        showWarningDialog(context, windowType, null, message, null, null,
                mListener);
    }

    /**
     * 包含取消和确定按钮的警告提示框
     *
     * @param context        上下文
     * @param windowType     窗口类型
     * @param title          标题(可选)
     * @param message        提示信息(必须设置内容)
     * @param confirmButtonT 确定按钮显示文本
     * @param cancelButtonT  取消按钮显示文本
     * @param mListener      确定/取消点击事件
     */
    public void showWarningDialog(Context context, int windowType,
                                  String title, String message, String confirmButtonT,
                                  String cancelButtonT,
                                  final OnSweetDialogClickListener mListener) {
        // Defaults are filled exactly as in the overload without windowType; only the window-type
        // step before show() differs.
        dismissDialog();
        if (TextUtils.isEmpty(title)) {
            title = context.getResources().getString(R.string.alert);
        }

        if (TextUtils.isEmpty(confirmButtonT)) {
            confirmButtonT = context.getResources().getString(R.string.confirm);
        }

        if (TextUtils.isEmpty(cancelButtonT)) {
            cancelButtonT = context.getResources().getString(R.string.cancel);
        }
        if (isSweet) {
            sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
            sweetAlertDialog.setTitleText(title).setContentText(message)
                    .setCancelText(cancelButtonT).setConfirmText(confirmButtonT)
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            if (mListener != null) {
                                mListener.onCancel();
                            }
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            if (mListener != null) {
                                mListener.onConfirm();
                            }
                        }
                    });
            // The type is set before show() because it must be in place before the window is
            // added. The AlertDialog branch applies windowType the same way.
            sweetAlertDialog.getWindow().setType(windowType);
            sweetAlertDialog.show();
        } else {
            alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(confirmButtonT, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mListener != null) {
                                mListener.onConfirm();
                            }

                        }
                    })
                    .setNegativeButton(cancelButtonT, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mListener != null) {
                                mListener.onCancel();
                            }
                        }
                    })
                    .setCancelable(false)
                    .create();
            alertDialog.getWindow().setType(windowType);
            alertDialog.show();
        }

    }

    /**
     * 只显示提示信息的弹出框
     *
     * @param context        上下文
     * @param title          标题
     * @param message        提示信息
     * @param confirmButtonT 确定按钮显示文本
     * @param mListener      确定按钮点击事件
     */
    public void showMessageDialog(Context context, String title,
                                  String message, String confirmButtonT,
                                  final OnSweetDialogClickListener mListener) {
        // Only title and confirm text are defaulted because neither branch adds a cancel button,
        // so onCancel is never called from this dialog.
        dismissDialog();
        if (TextUtils.isEmpty(title)) {
            title = context.getResources().getString(R.string.alert);
        }

        if (TextUtils.isEmpty(confirmButtonT)) {
            confirmButtonT = context.getResources().getString(R.string.confirm);
        }
        if (isSweet) {
            sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
            sweetAlertDialog.setTitleText(title).setContentText(message)
                    .setConfirmText(confirmButtonT).showCancelButton(false)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            if (mListener != null) {
                                mListener.onConfirm();
                            }
                        }
                    }).show();
        } else {
            alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(confirmButtonT, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mListener != null) {
                                mListener.onConfirm();
                            }

                        }
                    })
                    .setCancelable(false)
                    .create();
            // Together with setCancelable(false), this leaves the confirm button or dismissDialog
            // as the only way to close it.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }


    }

    /**
     * 只显示提示信息的弹出框
     *
     * @param context   上下文
     * @param message   提示信息
     * @param mListener 确定按钮点击事件
     */
    public void showMessageDialog(Context context, String message,
                                  final OnSweetDialogClickListener mListener) {
        // Null title and confirm text select the R.string.alert and R.string.confirm defaults.
        showMessageDialog(context, null, message, null, mListener);
    }

    /**
     * 判断弹窗是否显示
     */
    public boolean isDialogShowing() {
        // Checks only the dialog of the current mode; with isSweet false a showing progress dialog
        // is not reported, since it lives in sweetAlertDialog.
        if (isSweet) {
            return isSweetDialogShowing();
        } else {
            return isAlertDialogShowing();
        }
    }

    /**
     * 判断alert弹窗是否显示
     */
    public boolean isAlertDialogShowing() {
        // Returns false before the first AlertDialog is built or after dismissDialog set the field
        // to null.
        if (alertDialog != null && alertDialog.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断sweet弹窗是否显示
     */
    public boolean isSweetDialogShowing() {
        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取弹出框
     */
    public Dialog getDialog() {
        // May return null, or a dialog already closed by a button click, since clicks do not clear
        // either field.
        if (isSweet) {
            return sweetAlertDialog;
        } else {
            return alertDialog;
        }
    }

    /**
     * 弹出不能取消的进度框
     *
     * @param context  上下文
     * @param titleStr 标题
     */
    public void showProgressDialog(Context context, String titleStr) {
        // Built as a SweetAlertDialog whatever isSweet is, which is why dismissDialog's
        // AlertDialog branch also checks sweetAlertDialog.
        dismissDialog();
        sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.setTitleText(titleStr).show();
        // Set after show(), but the flags still govern later touches and back presses, so the
        // spinner stays until dismissDialog or another show method replaces it.
        sweetAlertDialog.setCanceledOnTouchOutside(false);
        sweetAlertDialog.setCancelable(false);
    }

}
