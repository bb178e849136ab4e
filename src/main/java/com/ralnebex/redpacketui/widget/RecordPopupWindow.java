package com.ralnebex.redpacketui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralnebex.redpacketui.R;

/**
 * The records menu: received or sent red packets.
 */
public class RecordPopupWindow extends PopupWindow {
    public RecordPopupWindow(Context context, View.OnClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.rp_popup_record, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        getContentView().findViewById(R.id.tv_choose_send).setOnClickListener(listener);
        getContentView().findViewById(R.id.tv_choose_received).setOnClickListener(listener);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setOutsideTouchable(true);
    }
}
