/*
 * Connects DocFolderImageAct to its layout. The constructor finds the recycler, the upload button
 * and the empty placeholder in the source view, stores them in the activity's fields, and sends
 * upload clicks through a debouncing listener to onViewClick. unbind clears those fields and
 * removes the click listener.
 */
package com.quadavel.print.dl.funcDoc;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

public class DocFolderImageAct_ViewBinding implements Unbinder {
  private DocFolderImageAct target;

  private View uploadClickView;

  public DocFolderImageAct_ViewBinding(DocFolderImageAct target) {
    // When no root view is given, the window's decor view is searched, so the activity's content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public DocFolderImageAct_ViewBinding(final DocFolderImageAct target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.doc_part_recycler, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.doc_part_upload, "field 'uploadView' and method 'onViewClick'");
    target.uploadView = view;
    uploadClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
  }

  @Override
  public void unbind() {
    DocFolderImageAct target = this.target;
    // A second unbind finds target already null and throws here, so the binding must be unbound
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.uploadView = null;
    target.emptyView = null;

    uploadClickView.setOnClickListener(null);
    uploadClickView = null;
  }
}
