/*
 * Wires the fl, turn_light and turn_off_light views of PrintScanAct to its onViewClick, each
 * through a debouncing listener that drops rapid repeat taps. Each view is kept in a field so
 * unbind can detach its listener later.
 */
package com.quadavel.print.dl.funcMain.scan;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

public class PrintScanAct_ViewBinding implements Unbinder {
  private PrintScanAct target;

  private View view2131296880;

  private View view2131297708;

  private View view2131297709;

  public PrintScanAct_ViewBinding(PrintScanAct target) {
    // Uses the window's decor view as the search root, so all three ids must be present in the
    // activity's inflated content.
    this(target, target.getWindow().getDecorView());
  }

  public PrintScanAct_ViewBinding(final PrintScanAct target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, and the given text names what needed the view.
    view = Utils.findRequiredView(source, R.id.fl, "method 'onViewClick'");
    view2131296880 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.turn_light, "method 'onViewClick'");
    view2131297708 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.turn_off_light, "method 'onViewClick'");
    view2131297709 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind fails at once; the check relies on target, which is nulled on the next line.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Listeners are removed before the references are dropped, so these views stop calling back
    // into the released activity.
    view2131296880.setOnClickListener(null);
    view2131296880 = null;
    view2131297708.setOnClickListener(null);
    view2131297708 = null;
    view2131297709.setOnClickListener(null);
    view2131297709 = null;
  }
}
