package cn.com.galnevan.ydpt.home.action.im;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.galnevan.ydpt.home.R;

/**
 * Binds the list field of ForwardMessageAction from a source view, as ButterKnife's generated
 * bindings do for the other actions of this package.
 */
public class ForwardMessageAction_ViewBinding<T extends ForwardMessageAction> implements Unbinder {
  protected T target;

  @UiThread
  public ForwardMessageAction_ViewBinding(T target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_custom_service_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;

    this.target = null;
  }
}
