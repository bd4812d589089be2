/*
 * Binds VariableFillAct's image and funcRv fields and routes taps on image, view_outside and
 * confirm to its onViewClick through debouncing listeners. The clickable views are kept so unbind
 * can detach their listeners and clear the activity's bound fields.
 */
package com.quadavel.print.dl.funcMain.variable;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

public class VariableFillAct_ViewBinding implements Unbinder {
  private VariableFillAct target;

  private View view2131296949;

  private View view2131297790;

  private View view2131296606;

  public VariableFillAct_ViewBinding(VariableFillAct target) {
    // The window's decor view is the lookup root, so every required id must be in the activity's
    // content.
    this(target, target.getWindow().getDecorView());
  }

  public VariableFillAct_ViewBinding(final VariableFillAct target, View source) {
    this.target = target;

    View view;
    // image serves as both a field and a click target, so one lookup feeds both uses.
    view = Utils.findRequiredView(source, R.id.image, "field 'image' and method 'onViewClick'");
    // castView throws if the view under this id is not an ImageView.
    target.image = Utils.castView(view, R.id.image, "field 'image'", ImageView.class);
    view2131296949 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // findRequiredViewAsType both finds the view and checks its type, and it throws if the view is
    // absent or is not a RecyclerView.
    target.funcRv = Utils.findRequiredViewAsType(source, R.id.func_rv, "field 'funcRv'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.view_outside, "method 'onViewClick'");
    view2131297790 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm, "method 'onViewClick'");
    view2131296606 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy keeps access to the activity after the target field is cleared, so its bound
    // views can still be nulled.
    VariableFillAct target = this.target;
    // Calling unbind twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.funcRv = null;

    // Listeners are removed before the references are released, so taps no longer reach the
    // unbound activity.
    view2131296949.setOnClickListener(null);
    view2131296949 = null;
    view2131297790.setOnClickListener(null);
    view2131297790 = null;
    view2131296606.setOnClickListener(null);
    view2131296606 = null;
  }
}
