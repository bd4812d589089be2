/*
 * Binds InflateScanAct's row area root and row container from the window decor view, and nulls
 * both on unbind. scanRoot is accepted as any View, while scanGroup must be a ViewGroup or binding
 * throws.
 */
package com.quadavel.print.dl.funcInflate;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

public class InflateScanAct_ViewBinding implements Unbinder {
  private InflateScanAct target;

  public InflateScanAct_ViewBinding(InflateScanAct target) {
    this(target, target.getWindow().getDecorView());
  }

  public InflateScanAct_ViewBinding(InflateScanAct target, View source) {
    this.target = target;

    target.scanRoot = Utils.findRequiredView(source, R.id.inflate_scan_root, "field 'scanRoot'");
    target.scanGroup = Utils.findRequiredViewAsType(source, R.id.inflate_scan_group, "field 'scanGroup'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    InflateScanAct target = this.target;
    // A second unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scanRoot = null;
    target.scanGroup = null;
  }
}
