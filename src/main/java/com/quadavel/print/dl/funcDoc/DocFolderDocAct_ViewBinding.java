/*
 * Connects a DocFolderDocAct to its views. The constructor looks up the recycler, operation group,
 * empty view and four text buttons in the source view and assigns them to the activity's fields.
 * It wires those four buttons and a create view to debounced listeners that all forward to
 * onViewClick. The one-argument constructor uses the activity window's decor view as the source.
 * The five view fields keep the clickable views so unbind can detach their listeners; unbind then
 * nulls every field and drops the target, so a second call throws.
 */
package com.quadavel.print.dl.funcDoc;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

public class DocFolderDocAct_ViewBinding implements Unbinder {
  private DocFolderDocAct target;

  private View view7f080078;

  private View view7f080242;

  private View view7f080339;

  private View view7f080385;

  private View view7f08051a;

  public DocFolderDocAct_ViewBinding(DocFolderDocAct target) {
    this(target, target.getWindow().getDecorView());
  }

  public DocFolderDocAct_ViewBinding(final DocFolderDocAct target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when a view is missing, so each of these ids must exist in the
    // source view.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.doc_part_recycler, "field 'recyclerView'", RecyclerView.class);
    target.operateGroup = Utils.findRequiredView(source, R.id.doc_folder_operate_group, "field 'operateGroup'");
    view = Utils.findRequiredView(source, R.id.doc_folder_clip, "field 'clip' and method 'onViewClick'");
    target.clip = Utils.castView(view, R.id.doc_folder_clip, "field 'clip'", TextView.class);
    view7f080078 = view;
    // DebouncingOnClickListener ignores clicks that follow one another too quickly, so a rapid
    // double tap reaches onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.doc_folder_copy, "field 'copy' and method 'onViewClick'");
    target.copy = Utils.castView(view, R.id.doc_folder_copy, "field 'copy'", TextView.class);
    view7f080242 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.doc_folder_select, "field 'select' and method 'onViewClick'");
    target.select = Utils.castView(view, R.id.doc_folder_select, "field 'select'", TextView.class);
    view7f080339 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.doc_folder_save, "field 'save' and method 'onViewClick'");
    target.save = Utils.castView(view, R.id.doc_folder_save, "field 'save'", TextView.class);
    view7f080385 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    // The create view gets no activity field; it is kept here only so its listener can be removed.
    view = Utils.findRequiredView(source, R.id.doc_folder_create, "method 'onViewClick'");
    view7f08051a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DocFolderDocAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.operateGroup = null;
    target.clip = null;
    target.copy = null;
    target.select = null;
    target.save = null;
    target.emptyView = null;

    // Listeners are removed before the references are dropped, so the views stop calling into the
    // released activity.
    view7f080078.setOnClickListener(null);
    view7f080078 = null;
    view7f080242.setOnClickListener(null);
    view7f080242 = null;
    view7f080339.setOnClickListener(null);
    view7f080339 = null;
    view7f080385.setOnClickListener(null);
    view7f080385 = null;
    view7f08051a.setOnClickListener(null);
    view7f08051a = null;
  }
}
