package com.ralnebex.redpacketui.recyclerview.widget;

import android.content.Context;

/**
 * The vertical list layout of the red-packet screens.
 */
public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {
    public LinearLayoutManager(Context context) {
        super(context);
    }
}
