package galnevan.ydpt.base.frame.view.pop;

import android.view.View;

public interface OnPopItemClickListener {
    /**
     * set click event for pop item
     *
     * @param view     parent view for pop item
     * @param position pop view position
     */
    void onItemClick(View view, int position);
}
