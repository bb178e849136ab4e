package com.yuntongxun.plugin.im.ui.group;

import com.yuntongxun.plugin.im.ui.group.model.DemoGroup;

/**
 * Implemented by an activity hosting GroupListFragment to hear of the list's size and taps.
 */
public interface OnClickInGroupListFragment {

    void onGroupCount(int count);

    void onListItemClick(DemoGroup demoGroup);
}
