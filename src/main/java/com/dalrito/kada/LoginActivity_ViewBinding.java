/*
 * Binds LoginActivity's webView to the layout view with id web and clears it again. The
 * one-argument constructor searches the activity's whole window. unbind works once, because it
 * clears target before it clears the field.
 */
package com.dalrito.kada;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrito.Helper.CustomWebView;

/**
 * Binds LoginActivity's webView from the layout; unbind clears it and throws if called twice.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Butter Knife throws an exception when the layout lacks R.id.web or that view is not a
    // CustomWebView.
    target.webView = Utils.findRequiredViewAsType(source, R.id.web, "field 'webView'", CustomWebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second call finds target null and throws instead of clearing the field again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
