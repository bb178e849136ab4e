package galnevan.ydpt.base.frame.view.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Sets up lists of the platform home's screens.
 */
public class RecyclerViewUtils {

    /** A vertical list with the given divider between rows. */
    public static void setVerticalLinearLayout(RecyclerView recyclerView, RecyclerView.ItemDecoration decoration) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
    }
}
