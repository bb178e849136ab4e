package com.yuntongxun.plugin.location.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The places of the location picker: the current point first (when set), then the places
 * found, page after page; the picked row is marked.
 */
public class RongxinPoiAdapter extends BaseAdapter {

    private final Context mContext;
    private NearByLocation mCurLocation;
    private final List<NearByLocation> mNearBys = new ArrayList<>();
    private int mPages;
    private int mSelectPosition;

    public RongxinPoiAdapter(Context context) {
        mContext = context;
    }

    public void clean() {
        mCurLocation = null;
        mNearBys.clear();
        mPages = 0;
        mSelectPosition = 0;
        notifyDataSetChanged();
    }

    public void setCurLocation(NearByLocation location) {
        mCurLocation = location;
        notifyDataSetChanged();
    }

    /** Adds one page of places. */
    public void setNearBys(List<NearByLocation> nearBys) {
        if (nearBys != null) {
            mNearBys.addAll(nearBys);
        }
        mPages++;
        notifyDataSetChanged();
    }

    /** The page the next search should ask for. */
    public int getWillPageIndex() {
        return mPages + 1;
    }

    public void setSelectPosition(int position) {
        mSelectPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNearBys.size() + (mCurLocation == null ? 0 : 1);
    }

    @Override
    public Object getItem(int position) {
        if (mCurLocation != null) {
            return position == 0 ? mCurLocation : mNearBys.get(position - 1);
        }
        return position < mNearBys.size() ? mNearBys.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            TextView title = new TextView(mContext);
            title.setTextColor(Color.BLACK);
            row.addView(title);
            TextView address = new TextView(mContext);
            address.setTextColor(Color.GRAY);
            row.addView(address);
        }
        NearByLocation item = (NearByLocation) getItem(position);
        TextView title = (TextView) row.getChildAt(0);
        TextView address = (TextView) row.getChildAt(1);
        String name = item == null ? "" : (item.title != null ? item.title : item.address);
        title.setText(position == mSelectPosition ? "✓ " + name : name);
        address.setText(item == null ? "" : item.address);
        return row;
    }
}
