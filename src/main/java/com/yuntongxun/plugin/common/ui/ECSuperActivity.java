package com.yuntongxun.plugin.common.ui;

/**
 * Base of the plug-ins' ordinary screens: a tool bar with the title and action items over the
 * screen's layout.
 */
public abstract class ECSuperActivity extends RongXinCompatActivity {
}
