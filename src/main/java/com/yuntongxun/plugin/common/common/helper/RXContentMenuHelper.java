package com.yuntongxun.plugin.common.common.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.yuntongxun.plugin.common.common.menu.ActionMenu;

/**
 * A pop-up list menu: the caller fills an ActionMenu when it is shown and is told which item was
 * picked.
 */
public class RXContentMenuHelper {

    private final Context mContext;
    private ActionMenu.OnCreateActionMenuListener mOnCreateActionMenuListener;
    private ActionMenu.OnActionMenuItemSelectedListener mOnActionMenuItemSelectedListener;
    private AlertDialog mDialog;

    public RXContentMenuHelper(Context context) {
        mContext = context;
    }

    public void setOnCreateActionMenuListener(ActionMenu.OnCreateActionMenuListener listener) {
        mOnCreateActionMenuListener = listener;
    }

    public void setOnActionMenuItemSelectedListener(ActionMenu.OnActionMenuItemSelectedListener listener) {
        mOnActionMenuItemSelectedListener = listener;
    }

    public AlertDialog show() {
        final ActionMenu menu = new ActionMenu(mContext);
        if (mOnCreateActionMenuListener != null) {
            mOnCreateActionMenuListener.OnCreateActionMenu(menu);
        }
        CharSequence[] titles = new CharSequence[menu.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = menu.getItem(i).getTitle();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (menu.getHeaderTitle() != null) {
            builder.setTitle(menu.getHeaderTitle());
        }
        builder.setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mOnActionMenuItemSelectedListener != null) {
                    mOnActionMenuItemSelectedListener.OnActionMenuSelected(menu.getItem(which), which);
                }
            }
        });
        mDialog = builder.show();
        return mDialog;
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
