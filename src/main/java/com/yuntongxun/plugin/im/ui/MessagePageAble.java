package com.yuntongxun.plugin.im.ui;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * A screen that shows message rows (the chat screen, the history screen): the rows ask it for its
 * list, adapter, activity and the shared click listeners.
 */
public interface MessagePageAble {

    ListView getListView();

    boolean isPeerChat();

    BaseAdapter getBaseAdapter();

    Activity getCurrentActivity();

    View.OnClickListener getOnClickListener();

    View.OnLongClickListener getOnLongClickListener();

    boolean isSelectMode();
}
