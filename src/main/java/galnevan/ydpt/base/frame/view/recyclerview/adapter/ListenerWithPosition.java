/*
 * Binds one fixed position and holder object to a listener that a view can use for both clicks and
 * long clicks, and forwards each event with that position and holder to whichever callback has
 * been set. An unset callback makes the event do nothing.
 */
package galnevan.ydpt.base.frame.view.recyclerview.adapter;

import android.view.View;

/**
 * 利用此类，自己定义的 Holder 的点击，长按事件，可以返回
 * 它的点击事件的参数，View 和 Position
 *
 */
public class ListenerWithPosition implements View.OnClickListener, View.OnLongClickListener
{
    private OnClickWithPositionListener mOnClickListener;
    private OnLongClickWithPositionListener mOnLongClickListener;
    /**
     * Set only in the constructor, so reporting a different position needs a new instance.
     */
    private int mPosition;
    private Object mHolder;

    public ListenerWithPosition(int position, Object holder)
    {
        this.mPosition = position;
        this.mHolder = holder;
    }

    @Override
    public void onClick(View v)
    {
        if (mOnClickListener != null)
            mOnClickListener.onClick(v, mPosition, mHolder);
    }

    @Override
    public boolean onLongClick(View v)
    {
        if (mOnLongClickListener != null)
            mOnLongClickListener.onLongClick(v, mPosition, mHolder);
        // Returns true even when no long-click callback is set, so the long press is always
        // treated as handled.
        return true;
    }

    public void setOnClickListener(OnClickWithPositionListener onClickListener)
    {
        this.mOnClickListener = onClickListener;
    }

    public void setOnLongClickListener(OnLongClickWithPositionListener onLongClickListener)
    {
        this.mOnLongClickListener = onLongClickListener;
    }

    public interface OnClickWithPositionListener<T>
    {
        void onClick(View v, int position, T holder);
    }

    public interface OnLongClickWithPositionListener<T>
    {
        void onLongClick(View v, int position, T holder);
    }

}
