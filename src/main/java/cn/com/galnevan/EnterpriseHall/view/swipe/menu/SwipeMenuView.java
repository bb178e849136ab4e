package cn.com.galnevan.EnterpriseHall.view.swipe.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The buttons of one row's swipe menu, shown at the row's right end once the row is swiped left.
 */
public class SwipeMenuView extends LinearLayout {

    private int position;

    public SwipeMenuView(Context context, List<SwipeMenuItem> items, final OnItemClick onItemClick) {
        super(context);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < items.size(); i++) {
            final SwipeMenuItem item = items.get(i);
            final int index = i;
            TextView button = new TextView(context);
            button.setText(item.getTitle());
            button.setTextColor(Color.WHITE);
            button.setGravity(Gravity.CENTER);
            button.setBackgroundColor(item.getBackground());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick.onItemClick(SwipeMenuView.this, item, index);
                }
            });
            addView(button, new LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    interface OnItemClick {
        void onItemClick(SwipeMenuView view, SwipeMenuItem item, int index);
    }
}
