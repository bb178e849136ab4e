/*
 * Base list adapter that reacts to storage change notifications: onChanged drops events that
 * isValiadChangeState rejects, otherwise closes the current cursor and then calls notifyChange,
 * with the optional cursor-change listener told before and after.
 */
package com.yuntongxun.plugin.im.ui;

import android.content.Context;

import com.yuntongxun.plugin.common.adapter.AbsAdapter;
import com.yuntongxun.plugin.greendao3.storage.OnMessageChange;

public abstract class CCPListAdapter<T> extends AbsAdapter<T> implements OnMessageChange {

    public CCPListAdapter(Context context, T cursor) {
        super(context,cursor);
    }

    /**
     * Accepts every change as given; a subclass may override it to ignore some change ids or
     * self-originated changes before any cursor work happens.
     */
    public boolean isValiadChangeState(String changeId, boolean selfChange) {
        return true;
    }

    @Override
    public void onChanged(String changeId, boolean selfChange) {
        if (!isValiadChangeState(changeId, selfChange)) {
            return;
        }
        if (mOnCursorChangeListener != null) {
            mOnCursorChangeListener.onCursorChangeBefore();
        }
        closeCursor();
        notifyChange(changeId, selfChange);
        if (mOnCursorChangeListener == null) {
            return;
        }
        mOnCursorChangeListener.onCursorChangeAfter();
    }
}
