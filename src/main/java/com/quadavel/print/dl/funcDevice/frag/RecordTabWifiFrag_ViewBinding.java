/*
 * Connects RecordTabWifiFrag's recyclerView and emptyView fields to the views with the matching
 * ids under the given root, and clears both on unbind.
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

public class RecordTabWifiFrag_ViewBinding implements Unbinder {
  private RecordTabWifiFrag target;

  @UiThread
  public RecordTabWifiFrag_ViewBinding(RecordTabWifiFrag target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class throws IllegalStateException here, naming the
    // field.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.device_func_rv, "field 'recyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordTabWifiFrag target = this.target;
    // Guards against a second unbind, since the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.emptyView = null;
  }
}
