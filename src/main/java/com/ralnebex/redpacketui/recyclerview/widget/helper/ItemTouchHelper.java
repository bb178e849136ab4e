package com.ralnebex.redpacketui.recyclerview.widget.helper;

/**
 * Drag and swipe of rows: the support library's helper, under this package for its drawing helpers.
 */
public class ItemTouchHelper extends android.support.v7.widget.helper.ItemTouchHelper {
    public ItemTouchHelper(Callback callback) {
        super(callback);
    }
}
