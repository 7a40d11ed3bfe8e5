/*
 * Connects ChangeUserActivity's views to its fields and routes clicks on the back image to
 * onViewClicked. ButterKnife.bind(this) in the activity builds this binder through the
 * one-argument constructor, which searches the window's decor view. unbind reverses every
 * assignment and may run only once.
 */
package com.dalrito.kada;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ChangeUserActivity_ViewBinding implements Unbinder {
  private ChangeUserActivity target;

  /**
   * Kept so unbind can detach the click listener set below.
   */
  private View imgBackView;

  @UiThread
  public ChangeUserActivity_ViewBinding(ChangeUserActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangeUserActivity_ViewBinding(final ChangeUserActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException naming the field when the view is missing
    // or has another type.
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.textTitle, "field 'textTitle'", TextView.class);
    target.imgBackground = Utils.findRequiredViewAsType(source, R.id.imgBackground, "field 'imgBackground'", ImageView.class);
    target.userList = Utils.findRequiredViewAsType(source, R.id.userList, "field 'userList'", ListView.class);
    view = Utils.findRequiredView(source, R.id.imgBack, "method 'onViewClicked'");
    imgBackView = view;
    // DebouncingOnClickListener ignores further clicks that arrive before the main thread has
    // handled the first one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeUserActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textTitle = null;
    target.imgBackground = null;
    target.userList = null;

    imgBackView.setOnClickListener(null);
    imgBackView = null;
  }
}
