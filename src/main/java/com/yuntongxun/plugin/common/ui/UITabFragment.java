package com.yuntongxun.plugin.common.ui;

/**
 * A fragment shown as one tab of a tabbed screen: told when its tab is tapped again and when
 * the tab's views may be released.
 */
public abstract class UITabFragment extends CCPFragment {

    public abstract void onTabFragmentClick();

    public abstract void onReleaseTabUI();
}
