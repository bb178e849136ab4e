package com.yuntongxun.plugin.common.adapter.recyclerview.base;

/**
 * One row type of a MultiItemTypeAdapter: its layout, which items it shows, and how it binds them.
 */
public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);

    /** Partial rebind when notifyItemChanged is called with a payload. */
    void refresh(ViewHolder holder, T t, int position, Object payload);
}
