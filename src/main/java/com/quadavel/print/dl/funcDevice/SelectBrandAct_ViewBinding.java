/*
 * Connects SelectBrandAct to its layout. It looks up funcRv and emptyView by id, stores them on
 * the activity, and hooks the back icon so its clicks reach onViewClick; unbind reverses all of
 * this.
 */
package com.quadavel.print.dl.funcDevice;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

public class SelectBrandAct_ViewBinding implements Unbinder {
  private SelectBrandAct target;

  private View iv_back;

  @UiThread
  public SelectBrandAct_ViewBinding(SelectBrandAct target) {
    // Uses the window's decor view as the root for the id lookups, so the activity's content must
    // be set before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectBrandAct_ViewBinding(final SelectBrandAct target, View source) {
    this.target = target;

    View view;
    // Throws if the view is missing or has the wrong type, naming the field in the message instead
    // of leaving a null to fail later.
    target.funcRv = Utils.findRequiredViewAsType(source, R.id.func_rv, "field 'funcRv'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClick'");
    iv_back = view;
    // Clicks arrive through ButterKnife's debouncing listener, which drops rapid repeat taps, and
    // are passed on with the tapped view so onViewClick can read its id.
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
    SelectBrandAct target = this.target;
    // A second unbind fails at once, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.funcRv = null;
    target.emptyView = null;

    // Removing the listener releases the anonymous class that captured target, so the view no
    // longer keeps the activity reachable.
    iv_back.setOnClickListener(null);
    iv_back = null;

  }
}
