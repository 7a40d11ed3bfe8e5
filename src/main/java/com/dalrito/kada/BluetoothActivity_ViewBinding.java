/*
 * Links BluetoothActivity to its layout: it finds the tip animator, the counter label and the two
 * arrow images by id and stores them in the activity's fields. Both arrows call onViewClicked
 * through click listeners that ignore rapid repeat taps. unbind clears the fields and detaches the
 * listeners.
 */
package com.dalrito.kada;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BluetoothActivity_ViewBinding implements Unbinder {
  private BluetoothActivity target;

  /**
   * The arrow views are kept so that unbind can detach their listeners.
   */
  private View view7f080003;

  private View view7f080001;

  @UiThread
  public BluetoothActivity_ViewBinding(BluetoothActivity target) {
    // The window's decor view is used as the root for every id lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BluetoothActivity_ViewBinding(final BluetoothActivity target, View source) {
    this.target = target;

    View view;
    target.viewAnimator = Utils.findRequiredViewAsType(source, R.id.viewAnimator, "field 'viewAnimator'", ViewAnimator.class);
    target.ArticleNumber = Utils.findRequiredViewAsType(source, R.id.ArticleNumber, "field 'ArticleNumber'", TextView.class);
    // A required lookup fails when the id is missing from the layout, so the layout must contain
    // all four views.
    view = Utils.findRequiredView(source, R.id.ArticlePrev, "field 'ArticlePrev' and method 'onViewClicked'");
    target.ArticlePrev = Utils.castView(view, R.id.ArticlePrev, "field 'ArticlePrev'", ImageView.class);
    view7f080003 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ArticleNext, "field 'ArticleNext' and method 'onViewClicked'");
    target.ArticleNext = Utils.castView(view, R.id.ArticleNext, "field 'ArticleNext'", ImageView.class);
    view7f080001 = view;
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
    BluetoothActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewAnimator = null;
    target.ArticleNumber = null;
    target.ArticlePrev = null;
    target.ArticleNext = null;

    // Detaching the listeners means no click can reach the activity after unbinding.
    view7f080003.setOnClickListener(null);
    view7f080003 = null;
    view7f080001.setOnClickListener(null);
    view7f080001 = null;
  }
}
