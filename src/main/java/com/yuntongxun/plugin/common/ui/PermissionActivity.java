package com.yuntongxun.plugin.common.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * Root of the plug-in's screens (a support-library activity, so run-time permissions and the
 * tool bar are available).
 */
public abstract class PermissionActivity extends AppCompatActivity {
}
