/*
 * Binds SelectTestModelAct to its layout. It sets funcRv on the activity from the view found by id
 * and forwards clicks on the outside area and the close icon to onViewClick, keeping both views so
 * unbind can remove the listeners.
 */
package com.quadavel.print.dl.funcDevice;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

public class SelectTestModelAct_ViewBinding implements Unbinder {
  private SelectTestModelAct target;

  private View view_outside;

  private View iv_close;

  @UiThread
  public SelectTestModelAct_ViewBinding(SelectTestModelAct target) {
    // Looks up ids under the window's decor view, so the activity's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectTestModelAct_ViewBinding(final SelectTestModelAct target, View source) {
    this.target = target;

    View view;
    target.funcRv = Utils.findRequiredViewAsType(source, R.id.func_rv, "field 'funcRv'", RecyclerView.class);
    // Fails with a message naming onViewClick if the layout lacks view_outside, instead of leaving
    // a null to fail later.
    view = Utils.findRequiredView(source, R.id.view_outside, "method 'onViewClick'");
    view_outside = view;
    // The debouncing listener swallows rapid repeat taps; the view it passes on lets onViewClick
    // pick its branch by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClick'");
    iv_close = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectTestModelAct target = this.target;
    // A repeated unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.funcRv = null;

    // Detaching the listeners releases the anonymous classes that captured target, so these views
    // no longer reference the activity.
    view_outside.setOnClickListener(null);
    view_outside = null;
    iv_close.setOnClickListener(null);
    iv_close = null;

  }
}
