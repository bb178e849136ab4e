package com.yuntongxun.plugin.im.ui.chatting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.chatting.AppPanelControl;
import com.yuntongxun.plugin.im.ui.chatting.Capability;

import java.util.List;

/**
 * The chat footer's panel of actions (pictures, camera, file, location, burn mode, rich text and
 * the host's own items), four a row. A tap is passed to the listener by the item's label.
 */
public class AppPanel extends LinearLayout {

    private static final int COLUMNS = 4;
    private static final int PAGE_SIZE = 8;

    private final AppPanelControl mControl = new AppPanelControl();
    private OnAppPanelItemClickListener mListener;
    private GridLayout mGrid;
    private int mPanelHeight;

    public AppPanel(Context context) {
        this(context, null);
    }

    public AppPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mGrid = new GridLayout(context);
        mGrid.setColumnCount(COLUMNS);
        addView(mGrid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnAppPanelItemClickListener(OnAppPanelItemClickListener listener) {
        mListener = listener;
    }

    public void setPanelHeight(int height) {
        mPanelHeight = height;
    }

    public void addItems(AppPanelControl.Item... items) {
        mControl.addItem(items);
        refreshAppPanel();
    }

    public void addItems(List<AppPanelControl.Item> items) {
        mControl.addItems(items);
        refreshAppPanel();
    }

    /** Shows the first page again. */
    public void initFlipperRotateMe() {
        refreshAppPanel();
    }

    public void refreshAppPanel() {
        mGrid.removeAllViews();
        int pages = (mControl.items.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int width = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int page = 0; page < pages; page++) {
            List<Capability> capabilities = mControl.getCapabilities(page, PAGE_SIZE);
            for (int i = 0; i < capabilities.size(); i++) {
                final Capability capability = capabilities.get(i);
                if (capability == null) {
                    continue;
                }
                final int group = page;
                final int position = i;
                TextView item = new TextView(getContext());
                item.setGravity(Gravity.CENTER);
                item.setText(capability.getCapabilityName());
                item.setTextColor(getResources().getColor(R.color.footer_text_color));
                item.setCompoundDrawablesWithIntrinsicBounds(0, capability.getResId(), 0, 0);
                item.setPadding(0, padding, 0, padding);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(group, position, capability);
                    }
                });
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.width = width;
                mGrid.addView(item, params);
            }
        }
    }

    private void onItemClick(int group, int position, Capability capability) {
        if (mListener == null) {
            return;
        }
        int id = capability.getId();
        if (id == R.string.app_panel_pic) {
            mListener.OnSelectImageClick();
        } else if (id == R.string.app_panel_photo) {
            mListener.OnTakingPictureClick();
        } else if (id == R.string.app_panel_file) {
            mListener.OnSelectFileClick();
        } else if (id == R.string.app_panel_location) {
            mListener.onLocationClick();
        } else if (id == R.string.app_panel_burnmsg) {
            mListener.OnChangeBurnMode();
        } else if (id == R.string.app_panel_richtext) {
            mListener.OnSendRichTextClick();
        } else {
            mListener.onPanleItemClick(group, position, capability.getCapabilityName());
        }
    }

    public interface OnAppPanelItemClickListener {
        void OnTakingPictureClick();

        void OnSelectImageClick();

        void OnSelectFileClick();

        void OnSendRichTextClick();

        void OnChangeBurnMode();

        void OnSelectPhotoClick();

        void onLocationClick();

        boolean onPanleItemClick(int group, int pos, String key);
    }
}
