package com.yuntongxun.plugin.common.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.BaseAdapter;

/**
 * A list adapter over a database cursor. The cursor is made on first use (initCursor); each row is
 * turned into an item by getItem(T, Cursor). notifyChange reloads the cursor after the data
 * changed.
 */
public abstract class AbsAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected T mItem;
    private Cursor mCursor;
    public OnCursorChangeListener mOnCursorChangeListener;

    public AbsAdapter(Context context, T item) {
        mContext = context;
        mItem = item;
    }

    /** Reloads the data for a change; changeId names what changed (a session, a keyword). */
    protected abstract void notifyChange(String changeId, boolean selfChange);

    /** Makes the first cursor. */
    protected abstract void initCursor();

    /** The item for the cursor's current row. */
    protected abstract T getItem(T item, Cursor cursor);

    public Cursor getCursor() {
        if (mCursor == null) {
            initCursor();
        }
        return mCursor;
    }

    public void setCursor(Cursor cursor) {
        if (mCursor != null && mCursor != cursor && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = cursor;
    }

    public void closeCursor() {
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }

    @Override
    public int getCount() {
        Cursor cursor = getCursor();
        if (cursor == null || cursor.isClosed()) {
            return 0;
        }
        return cursor.getCount();
    }

    @Override
    public T getItem(int position) {
        Cursor cursor = getCursor();
        if (cursor == null || cursor.isClosed() || position < 0 || !cursor.moveToPosition(position)) {
            return null;
        }
        return getItem(mItem, cursor);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnCursorChangeListener(OnCursorChangeListener listener) {
        mOnCursorChangeListener = listener;
    }

    public interface OnCursorChangeListener {
        void onCursorChangeBefore();

        void onCursorChangeAfter();
    }
}
