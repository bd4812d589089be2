/*
 * Binds the feedback screen's content field, image flexbox and contact label to FeedBackAct, and
 * sends debounced clicks on the enter view to its onViewClick. unbind clears those fields and the
 * listener, and it throws if called a second time.
 */
package com.quadavel.print.dl.funcUser;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.quadavel.print.dl.R;

public class FeedBackAct_ViewBinding implements Unbinder {
  private FeedBackAct target;

  /**
   * Kept only so that unbind can remove the enter view's click listener.
   */
  private View view7f090261;

  public FeedBackAct_ViewBinding(FeedBackAct target) {
    this(target, target.getWindow().getDecorView());
  }

  public FeedBackAct_ViewBinding(final FeedBackAct target, View source) {
    this.target = target;

    View view;
    target.content = Utils.findRequiredViewAsType(source, R.id.feedback_content, "field 'content'", EditText.class);
    target.imageFlex = Utils.findRequiredViewAsType(source, R.id.feedback_photo_flex, "field 'imageFlex'", FlexboxLayout.class);
    target.contact = Utils.findRequiredViewAsType(source, R.id.feedback_contact, "field 'contact'", TextView.class);
    // The enter view is bound for clicks only, and it is found by id under the view passed as
    // source.
    view = Utils.findRequiredView(source, R.id.feedback_enter, "method 'onViewClick'");
    view7f090261 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FeedBackAct target = this.target;
    // A null target means unbind already ran, so a repeat call fails instead of touching cleared
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.imageFlex = null;
    target.contact = null;

    view7f090261.setOnClickListener(null);
    view7f090261 = null;
  }
}
