/*
 * A LinearLayout filled with one child per adapter item, each built by calling the adapter's
 * getView for that position. Every child gets click and long-click listeners bound to its index,
 * which forward to a single optional OnItemActionListener. setAdapter and refreshAdapter both
 * clear all children and rebuild them, so no view is ever recycled.
 */
package cn.com.galnevan.EnterpriseHall.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 模拟listview的LinearLayout，由Adapter生成每一个child。
 */
public class LinearLayoutForListView extends LinearLayout {
    private BaseAdapter adapter;
    private OnItemActionListener itemClickActionListener;

    public LinearLayoutForListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutForListView(Context context) {
        super(context);
    }

    /**
     * Requires an adapter to be set. Each view is created fresh, with no convertView and no
     * parent. The method only adds views, so callers must clear existing children first, as
     * setAdapter and refreshAdapter do.
     */
    public void populateViews() {
        View view;
        final int count = adapter.getCount();

        // 添加每一个child，同时设置上响应的监听器
        for (int i = 0; i < count; i++) {
            view = adapter.getView(i, null, null);
            view.setClickable(true);

            // The position is fixed when the view is made, so rows must be rebuilt after the data
            // changes for the indexes to stay correct.
            view.setOnClickListener(new ItemClickListener(i));
            view.setOnLongClickListener(new ItemLongClickListener(i));
            addView(view, i);
        }
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        this.removeAllViews();
        populateViews();
    }

    /**
     * When an adapter is already set, the argument is ignored and the current adapter is re-read.
     * The new adapter is stored only when none was set before.
     */
    public void refreshAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
            this.removeAllViews();
            populateViews();
        }else {
            this.setAdapter(adapter);
        }
    }

    public BaseAdapter getAdpater(){
        return this.adapter;
    }

    // item的响应事件回调接口
    public interface OnItemActionListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    public void setOnLinearItemClickActionListener(OnItemActionListener l) {
        this.itemClickActionListener = l;
    }

    private class ItemClickListener implements OnClickListener {
        private int position;

        public ItemClickListener(int pos) {
            this.position = pos;
        }

        @Override
        public void onClick(View view) {
            if (itemClickActionListener != null) {
                itemClickActionListener.onItemClick(view, position);
            }
        }
    }

    private class ItemLongClickListener implements OnLongClickListener {
        private int position;

        public ItemLongClickListener(int pos) {
            this.position = pos;
        }

        @Override
        public boolean onLongClick(View view) {
            if (itemClickActionListener != null) {
                itemClickActionListener.onItemLongClick(view, position);
            }
            // Returning false reports the long press as not consumed.
            return false;
        }
    }
}
