/*
 * Attaches SelectPrintInsAct to its views. It stores the list view found by id on the activity and
 * sends clicks on the outside area and the close icon to onViewClick, keeping both views so unbind
 * can detach them later.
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

public class SelectPrintInsAct_ViewBinding implements Unbinder {
  private SelectPrintInsAct target;

  private View view_outside;

  private View iv_close;

  @UiThread
  public SelectPrintInsAct_ViewBinding(SelectPrintInsAct target) {
    // Resolves ids against the window's decor view, which requires the activity's content view to
    // exist already.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectPrintInsAct_ViewBinding(final SelectPrintInsAct target, View source) {
    this.target = target;

    View view;
    // Throws if func_rv is absent or is not a RecyclerView, naming the field in the message.
    target.funcRv = Utils.findRequiredViewAsType(source, R.id.func_rv, "field 'funcRv'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.view_outside, "method 'onViewClick'");
    view_outside = view;
    // Both listeners forward the clicked view itself, which lets onViewClick tell them apart by
    // id; the debouncing base class ignores rapid repeat taps.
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
    SelectPrintInsAct target = this.target;
    // Guards against a second unbind, since the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.funcRv = null;

    // Each listener captured target, so removing the listeners stops these views from holding on
    // to the activity.
    view_outside.setOnClickListener(null);
    view_outside = null;
    iv_close.setOnClickListener(null);
    iv_close = null;

  }
}
