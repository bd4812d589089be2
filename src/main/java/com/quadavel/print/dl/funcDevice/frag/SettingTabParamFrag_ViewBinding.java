/*
 * Connects SettingTabParamFrag's ten annotated view fields to views found by id in the given root
 * view, and clears them again on unbind. The findRequired helpers fail when an id is missing, or
 * when a typed lookup finds a view of the wrong class, and they name the field in the error
 * message.
 */
package com.quadavel.print.dl.funcDevice.frag;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;
import com.quadavel.print.dl.flyco.SegmentTabLayout;
import com.quadavel.print.dl.widget.DefaultSeekGroup;

public class SettingTabParamFrag_ViewBinding implements Unbinder {
  /**
   * Held until unbind; once set to null it marks the binding as cleared.
   */
  private SettingTabParamFrag target;

  public SettingTabParamFrag_ViewBinding(SettingTabParamFrag target, View source) {
    this.target = target;

    // Group containers are bound as plain View, while the controls the fragment calls methods on
    // are cast to their concrete types.
    target.speedGroup = Utils.findRequiredView(source, R.id.device_setting_param_speed_group, "field 'speedGroup'");
    target.speedSeek = Utils.findRequiredViewAsType(source, R.id.device_setting_param_speed_seek, "field 'speedSeek'", DefaultSeekGroup.class);
    target.densityGroup = Utils.findRequiredView(source, R.id.device_setting_param_density_group, "field 'densityGroup'");
    target.densitySeek = Utils.findRequiredViewAsType(source, R.id.device_setting_param_density_seek, "field 'densitySeek'", DefaultSeekGroup.class);
    target.directionGroup = Utils.findRequiredView(source, R.id.device_setting_param_direction_group, "field 'directionGroup'");
    target.directionView = Utils.findRequiredViewAsType(source, R.id.device_setting_param_direction_select, "field 'directionView'", SegmentTabLayout.class);
    target.heatGroup = Utils.findRequiredView(source, R.id.device_setting_param_heat_group, "field 'heatGroup'");
    target.heatView = Utils.findRequiredViewAsType(source, R.id.device_setting_param_heat_select, "field 'heatView'", SegmentTabLayout.class);
    target.dpiGroup = Utils.findRequiredView(source, R.id.device_setting_param_dpi_group, "field 'dpiGroup'");
    target.dpiView = Utils.findRequiredViewAsType(source, R.id.device_setting_param_dpi_select, "field 'dpiView'", SegmentTabLayout.class);
  }

  @Override
  public void unbind() {
    SettingTabParamFrag target = this.target;
    // A second unbind finds target null and throws, rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding no longer holds on to the fragment.
    this.target = null;

    // Nulling each field drops the fragment's references into the view tree, so any later access
    // to these fields finds null.
    target.speedGroup = null;
    target.speedSeek = null;
    target.densityGroup = null;
    target.densitySeek = null;
    target.directionGroup = null;
    target.directionView = null;
    target.heatGroup = null;
    target.heatView = null;
    target.dpiGroup = null;
    target.dpiView = null;
  }
}
