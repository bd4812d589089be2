/*
 * Attaches DeviceDetailWiFiAct's annotated view fields and click handler to the views under a
 * root, and detaches them again in unbind. The constructor looks up each required view by id,
 * casting it where the field has a specific type. It gives eight clickable views a debouncing
 * listener that forwards to target.onViewClick, and keeps those views in fields so unbind can
 * remove their listeners. unbind clears target first and throws if target is already null, so only
 * the first call succeeds.
 */
package com.quadavel.print.dl.funcDevice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

public class DeviceDetailWiFiAct_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind, which uses its null value to reject a second
   * call.
   */
  private DeviceDetailWiFiAct target;

  /**
   * Each of these fields keeps one clicked view so unbind can remove its listener. The views with
   * no matching activity field are reachable only through these.
   */
  private View view7f090192;

  private View view7f090191;

  private View view7f090199;

  private View view7f090194;

  private View view7f090196;

  private View view7f09019f;

  private View view7f090197;

  private View view7f09019e;

  public DeviceDetailWiFiAct_ViewBinding(DeviceDetailWiFiAct target) {
    // Uses the window's decor view as the root, so the activity's content must already be set
    // before binding.
    this(target, target.getWindow().getDecorView());
  }

  public DeviceDetailWiFiAct_ViewBinding(final DeviceDetailWiFiAct target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from the root. The description string names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.device_detail_avatar, "field 'logo' and method 'onViewClick'");
    // The same view serves as the logo field and as a click source, so it is both cast and given a
    // listener.
    target.logo = Utils.castView(view, R.id.device_detail_avatar, "field 'logo'", ImageView.class);
    view7f090192 = view;
    // The debouncing listener ignores a repeated click that arrives before the previous one has
    // been reset, so a quick double tap calls onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.alia = Utils.findRequiredViewAsType(source, R.id.device_detail_alia, "field 'alia'", TextView.class);
    // tagDefault is declared as a plain View, so no cast is needed.
    target.tagDefault = Utils.findRequiredView(source, R.id.device_tag_default, "field 'tagDefault'");
    target.status = Utils.findRequiredViewAsType(source, R.id.device_detail_status, "field 'status'", TextView.class);
    target.ip = Utils.findRequiredViewAsType(source, R.id.device_detail_ip, "field 'ip'", TextView.class);
    target.port = Utils.findRequiredViewAsType(source, R.id.device_detail_port, "field 'port'", TextView.class);
    target.dpi = Utils.findRequiredViewAsType(source, R.id.device_detail_dpi, "field 'dpi'", TextView.class);
    target.brand = Utils.findRequiredViewAsType(source, R.id.device_detail_brand, "field 'brand'", TextView.class);
    target.cmd = Utils.findRequiredViewAsType(source, R.id.device_detail_cmd, "field 'cmd'", TextView.class);
    // The group rows have no activity field; they are looked up only to receive the click
    // listener.
    view = Utils.findRequiredView(source, R.id.device_detail_alia_group, "method 'onViewClick'");
    view7f090191 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_detail_dpi_group, "method 'onViewClick'");
    view7f090199 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_detail_brand_group, "method 'onViewClick'");
    view7f090194 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_detail_cmd_group, "method 'onViewClick'");
    view7f090196 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_detail_setting, "method 'onViewClick'");
    view7f09019f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_detail_delete, "method 'onViewClick'");
    view7f090197 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_detail_set_default, "method 'onViewClick'");
    view7f09019e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    DeviceDetailWiFiAct target = this.target;
    // Throwing on a second call stops the listener fields below from being dereferenced after they
    // have been nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields drops its references to views from the unbound layout.
    target.logo = null;
    target.alia = null;
    target.tagDefault = null;
    target.status = null;
    target.ip = null;
    target.port = null;
    target.dpi = null;
    target.brand = null;
    target.cmd = null;

    // Removing each listener stops the views from calling back into an activity that is no longer
    // bound.
    view7f090192.setOnClickListener(null);
    view7f090192 = null;
    view7f090191.setOnClickListener(null);
    view7f090191 = null;
    view7f090199.setOnClickListener(null);
    view7f090199 = null;
    view7f090194.setOnClickListener(null);
    view7f090194 = null;
    view7f090196.setOnClickListener(null);
    view7f090196 = null;
    view7f09019f.setOnClickListener(null);
    view7f09019f = null;
    view7f090197.setOnClickListener(null);
    view7f090197 = null;
    view7f09019e.setOnClickListener(null);
    view7f09019e = null;
  }
}
