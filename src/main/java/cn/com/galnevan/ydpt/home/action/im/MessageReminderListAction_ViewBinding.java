/*
 * Binds the three views of MessageReminderListAction by id and clears them again. The constructor
 * fails if any of the views is missing from the layout, and unbind nulls the fields and throws if
 * it is called a second time.
 */
package cn.com.galnevan.ydpt.home.action.im;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.galnevan.ydpt.home.R;

public class MessageReminderListAction_ViewBinding<T extends MessageReminderListAction> implements Unbinder {
  protected T target;

  @UiThread
  public MessageReminderListAction_ViewBinding(T target, View source) {
    this.target = target;

    target.mContainerView = Utils.findRequiredViewAsType(source, R.id.fl_message_reminder, "field 'mContainerView'", FrameLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_list_reminders, "field 'mRecyclerView'", RecyclerView.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.line_search_view, "field 'mSearchView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is set to null at the end, so this guard is what makes a second unbind an error
    // rather than a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mContainerView = null;
    target.mRecyclerView = null;
    target.mSearchView = null;

    this.target = null;
  }
}
