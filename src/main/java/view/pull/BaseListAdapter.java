package view.pull;

import android.support.v7.widget.RecyclerView;

/**
 * Base of the pull-to-refresh lists' adapters, which a layout manager (layoutmanager.ILayoutManager)
 * is set up with.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
