/*
 * Binds FillEditPrintAct's views and click handlers in ButterKnife's generated form, and releases
 * them on unbind. The constructor finds each required view in the source tree and casts it into
 * the activity's fields. Scan, print and the outside area all go to the one onViewClick, which
 * tells them apart by view id. Views that carry a listener are also kept here so unbind can detach
 * it.
 */
package com.quadavel.print.dl.funcInflate;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;
import com.quadavel.print.dl.R;

public class FillEditPrintAct_ViewBinding implements Unbinder {
  private FillEditPrintAct target;

  private View scanView;

  private View printView;

  private View viewOutsideView;

  public FillEditPrintAct_ViewBinding(FillEditPrintAct target) {
    // With no explicit source, the window's decor view is the root that is searched, so the
    // activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public FillEditPrintAct_ViewBinding(final FillEditPrintAct target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout; the quoted text names the field and method in
    // that error.
    view = Utils.findRequiredView(source, R.id.scan, "field 'scan' and method 'onViewClick'");
    target.scan = Utils.castView(view, R.id.scan, "field 'scan'", TextView.class);
    scanView = view;
    // The debouncing listener ignores further clicks until a re-enable posted by the first click
    // has run on the main thread, so a fast double tap reaches onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.print, "field 'print' and method 'onViewClick'");
    target.print = Utils.castView(view, R.id.print, "field 'print'", TextView.class);
    printView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager2.class);
    target.dotsIndicator = Utils.findRequiredViewAsType(source, R.id.dots_indicator, "field 'dotsIndicator'", SpringDotsIndicator.class);
    // The outside area has no field in the activity, so this reference alone keeps it for unbind.
    view = Utils.findRequiredView(source, R.id.view_outside, "method 'onViewClick'");
    viewOutsideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FillEditPrintAct target = this.target;
    // A second unbind throws, because the first call nulls target before anything else.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scan = null;
    target.print = null;
    target.viewPager = null;
    target.dotsIndicator = null;

    // Detaching the listeners drops the anonymous callbacks that hold the activity.
    scanView.setOnClickListener(null);
    scanView = null;
    printView.setOnClickListener(null);
    printView = null;
    viewOutsideView.setOnClickListener(null);
    viewOutsideView = null;
  }
}
