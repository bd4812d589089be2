/*
 * Binds the image and funcRv fields of ManageVariableAct and routes taps on image, view_outside
 * and confirm to its onViewClick through debouncing listeners. The three clickable views are kept
 * so unbind can remove their listeners, and unbind also clears the activity's bound fields.
 */
package com.quadavel.print.dl.funcMain.variable;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

public class ManageVariableAct_ViewBinding implements Unbinder {
  private ManageVariableAct target;

  private View view2131296949;

  private View view2131297790;

  private View view2131296606;

  public ManageVariableAct_ViewBinding(ManageVariableAct target) {
    // The decor view of the activity's window is used as the root for every lookup below.
    this(target, target.getWindow().getDecorView());
  }

  public ManageVariableAct_ViewBinding(final ManageVariableAct target, View source) {
    this.target = target;

    View view;
    // image is both a bound field and a click target, so it is looked up once and used for both
    // purposes.
    view = Utils.findRequiredView(source, R.id.image, "field 'image' and method 'onViewClick'");
    // castView throws if the view found under this id is not an ImageView.
    target.image = Utils.castView(view, R.id.image, "field 'image'", ImageView.class);
    view2131296949 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // funcRv is only stored and is not clickable, so no view reference is kept for unbind.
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
    // Copying target into a local lets the field be cleared first while the activity's bound views
    // can still be nulled.
    ManageVariableAct target = this.target;
    // A second unbind call throws here instead of repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.funcRv = null;

    // Detaching each listener before dropping its reference stops these views from calling into
    // the released activity.
    view2131296949.setOnClickListener(null);
    view2131296949 = null;
    view2131297790.setOnClickListener(null);
    view2131297790 = null;
    view2131296606.setOnClickListener(null);
    view2131296606 = null;
  }
}
