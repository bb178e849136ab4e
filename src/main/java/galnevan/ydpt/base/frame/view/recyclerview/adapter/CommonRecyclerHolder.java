package galnevan.ydpt.base.frame.view.recyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder of CommonRecyclerAdapter: caches the row's views by id and binds texts, images,
 * visibility and position-aware clicks.
 */
public class CommonRecyclerHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    /** The position the adapter last bound this row to. */
    int mBindPosition = RecyclerView.NO_POSITION;

    public CommonRecyclerHolder(View itemView) {
        super(itemView);
    }

    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public CommonRecyclerHolder setTextForTextView(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public CommonRecyclerHolder setTextForTextView(int viewId, int stringId) {
        TextView tv = getView(viewId);
        tv.setText(stringId);
        return this;
    }

    public CommonRecyclerHolder setImageForView(int viewId, int drawableId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(drawableId);
        return this;
    }

    public CommonRecyclerHolder setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    /** A click on any of the given views (the whole row when none is given) reports this row's position. */
    public void setOnClickListener(ListenerWithPosition.OnClickWithPositionListener listener, int... viewIds) {
        ListenerWithPosition l = new ListenerWithPosition(mBindPosition, this);
        l.setOnClickListener(listener);
        if (viewIds == null || viewIds.length == 0) {
            itemView.setOnClickListener(l);
            return;
        }
        for (int id : viewIds) {
            getView(id).setOnClickListener(l);
        }
    }

    public void setOnLongClickListener(ListenerWithPosition.OnLongClickWithPositionListener listener, int... viewIds) {
        ListenerWithPosition l = new ListenerWithPosition(mBindPosition, this);
        l.setOnLongClickListener(listener);
        if (viewIds == null || viewIds.length == 0) {
            itemView.setOnLongClickListener(l);
            return;
        }
        for (int id : viewIds) {
            getView(id).setOnLongClickListener(l);
        }
    }
}
