package com.yuntongxun.plugin.common.ui;

/**
 * Base of the plug-in's ordinary screens: a tool bar with back and title above the screen's
 * getLayoutId() layout.
 */
public abstract class ECSuperActivity extends RongXinCompatActivity {
}
