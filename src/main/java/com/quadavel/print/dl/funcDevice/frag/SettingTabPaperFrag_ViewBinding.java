/*
 * Attaches each of SettingTabPaperFrag's ten bound fields to the view with the matching id under
 * the given root, and nulls all ten again on unbind.
 */
package com.quadavel.print.dl.funcDevice.frag;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;
import com.quadavel.print.dl.flyco.SegmentTabLayout;
import com.quadavel.print.dl.widget.DefaultSeekGroup;

public class SettingTabPaperFrag_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; once it is null, the bindings count as cleared.
   */
  private SettingTabPaperFrag target;

  @UiThread
  public SettingTabPaperFrag_ViewBinding(SettingTabPaperFrag target, View source) {
    this.target = target;

    // The group views are looked up untyped with findRequiredView. The tab layout and seek groups
    // use findRequiredViewAsType, which also checks the class. Either call throws
    // IllegalStateException when the id is missing from the layout.
    target.mertialGroup = Utils.findRequiredView(source, R.id.device_setting_param_material_group, "field 'mertialGroup'");
    target.mertialView = Utils.findRequiredViewAsType(source, R.id.device_setting_param_material_select, "field 'mertialView'", SegmentTabLayout.class);
    target.gapGroup = Utils.findRequiredView(source, R.id.device_setting_param_gap_group, "field 'gapGroup'");
    target.gapSeek = Utils.findRequiredViewAsType(source, R.id.device_setting_param_gap_seek, "field 'gapSeek'", DefaultSeekGroup.class);
    target.translateGroup = Utils.findRequiredView(source, R.id.device_setting_param_translate_group, "field 'translateGroup'");
    target.translateSeek = Utils.findRequiredViewAsType(source, R.id.device_setting_param_translate_seek, "field 'translateSeek'", DefaultSeekGroup.class);
    target.offsetXGroup = Utils.findRequiredView(source, R.id.device_setting_param_offset_x_group, "field 'offsetXGroup'");
    target.offsetXSeek = Utils.findRequiredViewAsType(source, R.id.device_setting_param_offset_x_seek, "field 'offsetXSeek'", DefaultSeekGroup.class);
    target.offsetYGroup = Utils.findRequiredView(source, R.id.device_setting_param_offset_y_group, "field 'offsetYGroup'");
    target.offsetYSeek = Utils.findRequiredViewAsType(source, R.id.device_setting_param_offset_y_seek, "field 'offsetYSeek'", DefaultSeekGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field nulled before the views are released, so a
    // repeated unbind throws instead of running twice.
    SettingTabPaperFrag target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the views while the fragment object
    // itself lives on.
    target.mertialGroup = null;
    target.mertialView = null;
    target.gapGroup = null;
    target.gapSeek = null;
    target.translateGroup = null;
    target.translateSeek = null;
    target.offsetXGroup = null;
    target.offsetXSeek = null;
    target.offsetYGroup = null;
    target.offsetYSeek = null;
  }
}
