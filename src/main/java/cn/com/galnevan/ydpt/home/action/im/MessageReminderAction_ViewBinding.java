/*
 * Binds three view fields of a MessageReminderAction to views found by id in a source view. Each
 * lookup fails with an exception naming its field if the id is absent or has the wrong type.
 * unbind clears the three fields and the target, and it may be called only once.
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

public class MessageReminderAction_ViewBinding<T extends MessageReminderAction> implements Unbinder {
  protected T target;

  @UiThread
  public MessageReminderAction_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field name is used in the exception message when the view is missing.
    target.mContainerView = Utils.findRequiredViewAsType(source, R.id.fl_message_reminder, "field 'mContainerView'", FrameLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_list_reminders, "field 'mRecyclerView'", RecyclerView.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.line_search_view, "field 'mSearchView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mContainerView = null;
    target.mRecyclerView = null;
    target.mSearchView = null;

    // The null target marks the bindings as cleared for later unbind calls.
    this.target = null;
  }
}
