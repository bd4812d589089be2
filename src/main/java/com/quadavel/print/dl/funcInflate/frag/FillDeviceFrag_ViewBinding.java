/*
 * Connects FillDeviceFrag's annotated fields and click handler to the inflated view tree. The
 * constructor looks up each view id under the source view and fails if a view is missing or of the
 * wrong type. It stores each view in the fragment's field, and for the four clickable views it
 * installs a debouncing listener that forwards to onViewClick. unbind reverses this: it may run
 * once, nulls the fragment's fields and detaches the four listeners.
 */
package com.quadavel.print.dl.funcInflate.frag;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

public class FillDeviceFrag_ViewBinding implements Unbinder {
  private FillDeviceFrag target;

  /**
   * Kept only so unbind can remove this view's click listener; the same holds for the three
   * direction view fields below.
   */
  private View deviceView;

  private View direction0View;

  private View direction90View;

  private View direction180View;

  public FillDeviceFrag_ViewBinding(final FillDeviceFrag target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method that need this id and goes into the error
    // raised when the view cannot be found or cast.
    view = Utils.findRequiredView(source, R.id.device, "field 'device' and method 'onViewClick'");
    target.device = Utils.castView(view, R.id.device, "field 'device'", LinearLayout.class);
    deviceView = view;
    // ButterKnife's debouncing listener drops clicks that arrive too soon after a previous one
    // before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.deviceStatus = Utils.findRequiredViewAsType(source, R.id.device_status, "field 'deviceStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.direction_0, "field 'direction0' and method 'onViewClick'");
    target.direction0 = Utils.castView(view, R.id.direction_0, "field 'direction0'", ImageView.class);
    direction0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.direction_90, "field 'direction90' and method 'onViewClick'");
    target.direction90 = Utils.castView(view, R.id.direction_90, "field 'direction90'", ImageView.class);
    direction90View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.direction_180, "field 'direction180' and method 'onViewClick'");
    target.direction180 = Utils.castView(view, R.id.direction_180, "field 'direction180'", ImageView.class);
    direction180View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // The minus, count and plus views are bound here without listeners; the fragment attaches its
    // own listeners to minus and plus once rendering finishes.
    target.columnSub = Utils.findRequiredViewAsType(source, R.id.tv_row_sub, "field 'columnSub'", TextView.class);
    target.column = Utils.findRequiredViewAsType(source, R.id.et_row, "field 'column'", EditText.class);
    target.columnPlus = Utils.findRequiredViewAsType(source, R.id.tv_row_plus, "field 'columnPlus'", TextView.class);
  }

  @Override
  public void unbind() {
    FillDeviceFrag target = this.target;
    // A second call throws instead of clearing again, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.device = null;
    target.deviceStatus = null;
    target.direction0 = null;
    target.direction90 = null;
    target.direction180 = null;
    target.columnSub = null;
    target.column = null;
    target.columnPlus = null;

    // Removing the listeners stops these views from keeping the fragment reachable through the
    // anonymous listener classes.
    deviceView.setOnClickListener(null);
    deviceView = null;
    direction0View.setOnClickListener(null);
    direction0View = null;
    direction90View.setOnClickListener(null);
    direction90View = null;
    direction180View.setOnClickListener(null);
    direction180View = null;
  }
}
