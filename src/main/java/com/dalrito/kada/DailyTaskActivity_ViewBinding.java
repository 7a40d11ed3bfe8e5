/*
 * Assigns DailyTaskActivity's webView field from the layout's web view when ButterKnife.bind runs,
 * and clears it again on unbind; a second unbind throws.
 */
package com.dalrito.kada;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrito.Helper.CustomWebView;

public class DailyTaskActivity_ViewBinding implements Unbinder {
  private DailyTaskActivity target;

  @UiThread
  public DailyTaskActivity_ViewBinding(DailyTaskActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DailyTaskActivity_ViewBinding(DailyTaskActivity target, View source) {
    this.target = target;

    // Throws IllegalStateException when the view with id web is missing or is not a CustomWebView.
    target.webView = Utils.findRequiredViewAsType(source, R.id.web, "field 'webView'", CustomWebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DailyTaskActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
