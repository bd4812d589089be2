/*
 * Binds RecordTabBluetoothFrag's list and empty-view fields to the views found by id under the
 * given root, and clears them again on unbind.
 */
package com.quadavel.print.dl.funcDevice.frag;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

public class RecordTabBluetoothFrag_ViewBinding implements Unbinder {
  private RecordTabBluetoothFrag target;

  @UiThread
  public RecordTabBluetoothFrag_ViewBinding(RecordTabBluetoothFrag target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when the id is absent or the view has
    // another type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.device_func_rv, "field 'recyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordTabBluetoothFrag target = this.target;
    // The first unbind sets target to null, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.emptyView = null;
  }
}
