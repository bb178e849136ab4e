/*
 * Activity that shows the album preview screen by supplying its layout resource to the base
 * activity.
 */
package com.yuntongxun.plugin.gallery.ui;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.ui.RongXinCompatActivity;

public class AlbumPreviewUI extends RongXinCompatActivity {


    @Override
    public int getLayoutId() {
        return R.layout.ytx_album_preview_layout;
    }
}
