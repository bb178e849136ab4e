package com.yuntongxun.plugin.common.ui;

import android.support.v4.app.Fragment;

/**
 * Root of the plug-ins' fragments (the tab pages of a chat's file history among them).
 */
public abstract class BaseFragment extends Fragment {
}
