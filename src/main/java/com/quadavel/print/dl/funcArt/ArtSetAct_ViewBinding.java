/*
 * Looks up the views that ArtSetAct needs from a layout root, stores them in the activity's
 * fields, and connects listeners that forward events to the activity. Clicks go through debounced
 * listeners to target.onViewClick, and the three EditText inputs report focus changes to
 * target.onFocusChange. Each view that gets a listener is also kept in a private field of this
 * binding, so that unbind can detach that listener later. The constructor does all the binding.
 * unbind undoes it and may be called only once per instance.
 */
package com.quadavel.print.dl.funcArt;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

/**
 * Each instance binds one activity. Calling unbind releases that activity, and the instance cannot
 * be reused afterwards.
 */
public class ArtSetAct_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind. A null value here is how unbind detects a second
   * call.
   */
  private ArtSetAct target;

  /**
   * Each view7f… field holds a view that received a listener in the constructor, so unbind can set
   * that listener back to null. Views that are only stored and get no listener (expandGroup,
   * expandText, expandArrow, paperGroup) have no such field.
   */
  private View view7f0901d6;

  private View view7f0901e4;

  private View view7f0901e2;

  private View view7f0901e3;

  private View view7f0901dc;

  private View view7f0901d0;

  private View view7f0901da;

  private View view7f0905be;

  private View view7f0901db;

  private View view7f0901d3;

  private View view7f0901d1;

  private View view7f0901d2;

  private View view7f0901e1;

  private View view7f0901df;

  private View view7f0901e0;

  private View view7f0901cf;

  /**
   * Uses the window's decor view as the lookup root. The activity's content must already be
   * inflated, or every required lookup below fails.
   */
  public ArtSetAct_ViewBinding(ArtSetAct target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required: if an id is missing from source, Butter Knife throws instead of
   * returning null, and no later view is bound.
   */
  public ArtSetAct_ViewBinding(final ArtSetAct target, View source) {
    this.target = target;

    View view;
    // The description string appears only in the error message when the view is missing or has the
    // wrong type.
    view = Utils.findRequiredView(source, R.id.doc_create_expand_item, "field 'expandItem' and method 'onViewClick'");
    // castView checks the found view against LinearLayout and throws on a mismatch. widthReduce
    // and similar fields below skip this step because they are plain View fields.
    target.expandItem = Utils.castView(view, R.id.doc_create_expand_item, "field 'expandItem'", LinearLayout.class);
    view7f0901d6 = view;
    // DebouncingOnClickListener ignores rapid repeat clicks. The anonymous listener captures
    // target, which is why unbind must remove it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.expandGroup = Utils.findRequiredViewAsType(source, R.id.ll_expand, "field 'expandGroup'", LinearLayout.class);
    target.expandText = Utils.findRequiredViewAsType(source, R.id.doc_create_expand_text, "field 'expandText'", TextView.class);
    target.expandArrow = Utils.findRequiredViewAsType(source, R.id.doc_create_expand_arrow, "field 'expandArrow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.doc_create_width_reduce, "field 'widthReduce' and method 'onViewClick'");
    target.widthReduce = view;
    view7f0901e4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // The width, height and column inputs get focus listeners rather than click listeners.
    // onFocusChange receives the view and its new focus state, so the activity must tell the three
    // inputs apart by the view argument.
    view = Utils.findRequiredView(source, R.id.doc_create_width_input, "field 'widthInput' and method 'onFocusChange'");
    target.widthInput = Utils.castView(view, R.id.doc_create_width_input, "field 'widthInput'", EditText.class);
    view7f0901e2 = view;
    view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.doc_create_width_plus, "field 'widthPlus' and method 'onViewClick'");
    target.widthPlus = view;
    view7f0901e3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.doc_create_height_reduce, "field 'heightReduce' and method 'onViewClick'");
    target.heightReduce = view;
    view7f0901dc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.doc_create_height_input, "field 'heightInput' and method 'onFocusChange'");
    target.heightInput = Utils.castView(view, R.id.doc_create_height_input, "field 'heightInput'", EditText.class);
    view7f0901da = view;
    view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.doc_create_height_plus, "field 'heightPlus' and method 'onViewClick'");
    target.heightPlus = view;
    view7f0901db = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.doc_create_column_reduce, "field 'columnReduce' and method 'onViewClick'");
    target.columnReduce = view;
    view7f0901d3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.doc_create_column_input, "field 'columnInput' and method 'onFocusChange'");
    target.columnInput = Utils.castView(view, R.id.doc_create_column_input, "field 'columnInput'", EditText.class);
    view7f0901d1 = view;
    view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.doc_create_column_plus, "field 'columnPlus' and method 'onViewClick'");
    target.columnPlus = view;
    view7f0901d2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // The three shape buttons and every other clickable view share one handler, onViewClick. That
    // handler has to branch on the clicked view, for example by its id.
    view = Utils.findRequiredView(source, R.id.doc_create_shape_rect, "field 'shapeRect' and method 'onViewClick'");
    target.shapeRect = Utils.castView(view, R.id.doc_create_shape_rect, "field 'shapeRect'", ImageView.class);
    view7f0901e1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.doc_create_shape_corner, "field 'shapeCorner' and method 'onViewClick'");
    target.shapeCorner = Utils.castView(view, R.id.doc_create_shape_corner, "field 'shapeCorner'", ImageView.class);
    view7f0901df = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.doc_create_shape_oval, "field 'shapeOval' and method 'onViewClick'");
    target.shapeOval = Utils.castView(view, R.id.doc_create_shape_oval, "field 'shapeOval'", ImageView.class);
    view7f0901e0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // Only the ViewGroup type is required here, so any container class in the layout passes the
    // cast.
    target.paperGroup = Utils.findRequiredViewAsType(source, R.id.doc_create_example, "field 'paperGroup'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.doc_create_background, "field 'background' and method 'onViewClick'");
    target.background = Utils.castView(view, R.id.doc_create_background, "field 'background'", ImageView.class);
    view7f0901cf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // This view and tv_enter are not stored in the activity. They are kept only in this binding,
    // for listener cleanup.
    view = Utils.findRequiredView(source, R.id.doc_create_background_clean, "method 'onViewClick'");
    view7f0901d0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_enter, "method 'onViewClick'");
    view7f0905be = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ArtSetAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field that the constructor assigned on the activity. A field added to the
    // constructor needs a matching line here.
    target.expandItem = null;
    target.expandGroup = null;
    target.expandText = null;
    target.expandArrow = null;
    target.widthReduce = null;
    target.widthInput = null;
    target.widthPlus = null;
    target.heightReduce = null;
    target.heightInput = null;
    target.heightPlus = null;
    target.columnReduce = null;
    target.columnInput = null;
    target.columnPlus = null;
    target.shapeRect = null;
    target.shapeCorner = null;
    target.shapeOval = null;
    target.paperGroup = null;
    target.background = null;

    // Removing each listener drops its reference to the activity. Focus views must be cleared with
    // setOnFocusChangeListener, not setOnClickListener, to match how they were bound.
    view7f0901d6.setOnClickListener(null);
    view7f0901d6 = null;
    view7f0901e4.setOnClickListener(null);
    view7f0901e4 = null;
    view7f0901e2.setOnFocusChangeListener(null);
    view7f0901e2 = null;
    view7f0901e3.setOnClickListener(null);
    view7f0901e3 = null;
    view7f0901dc.setOnClickListener(null);
    view7f0901dc = null;
    view7f0901da.setOnFocusChangeListener(null);
    view7f0901da = null;
    view7f0901db.setOnClickListener(null);
    view7f0901db = null;
    view7f0901d3.setOnClickListener(null);
    view7f0901d3 = null;
    view7f0901d1.setOnFocusChangeListener(null);
    view7f0901d1 = null;
    view7f0901d2.setOnClickListener(null);
    view7f0901d2 = null;
    view7f0901e1.setOnClickListener(null);
    view7f0901e1 = null;
    view7f0901df.setOnClickListener(null);
    view7f0901df = null;
    view7f0901e0.setOnClickListener(null);
    view7f0901e0 = null;
    view7f0901cf.setOnClickListener(null);
    view7f0901cf = null;
    view7f0901d0.setOnClickListener(null);
    view7f0901d0 = null;
    view7f0905be.setOnClickListener(null);
    view7f0905be = null;
  }
}
