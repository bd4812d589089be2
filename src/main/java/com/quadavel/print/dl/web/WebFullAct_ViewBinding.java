/*
 * Looks up the required R.id.web_browser view as a CustomWebView and assigns it to
 * WebFullAct.webView, searching the window's decor view when no source is given. unbind clears the
 * field, and a second unbind throws IllegalStateException.
 */
package com.quadavel.print.dl.web;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

public class WebFullAct_ViewBinding implements Unbinder {
  private WebFullAct target;

  public WebFullAct_ViewBinding(WebFullAct target) {
    this(target, target.getWindow().getDecorView());
  }

  public WebFullAct_ViewBinding(WebFullAct target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.web_browser, "field 'webView'", CustomWebView.class);
  }

  @Override
  public void unbind() {
    WebFullAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
