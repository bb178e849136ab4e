/*
 * Wraps a RecyclerView layout manager, binding a list adapter and reporting the last visible
 * position.
 */
package view.pull.layoutmanager;

import android.support.v7.widget.RecyclerView;

import view.pull.BaseListAdapter;

/**
 * 布局管理器套接
 */
public interface ILayoutManager {

	void setUpAdapter(BaseListAdapter adapter);

	RecyclerView.LayoutManager getLayoutManager();

	int findLastVisiblePosition();
}
