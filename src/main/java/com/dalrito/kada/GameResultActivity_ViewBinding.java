/*
 * Connects GameResultActivity's annotated view fields and its home-button click to the inflated
 * layout, and undoes this in unbind. ButterKnife.bind in the activity's onCreate uses this class;
 * the constructor looks up each view by id, checks its type and stores it on the target. The
 * button gets a listener that forwards clicks to onViewClicked. unbind clears every field and the
 * listener, so the binding keeps no view reference afterwards.
 */
package com.dalrito.kada;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GameResultActivity_ViewBinding implements Unbinder {
  private GameResultActivity target;

  /**
   * Keeps the button so unbind can remove its click listener.
   */
  private View view7f080064;

  @UiThread
  public GameResultActivity_ViewBinding(GameResultActivity target) {
    // Uses the window's decor view as the search root, so the content view must be set before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GameResultActivity_ViewBinding(final GameResultActivity target, View source) {
    this.target = target;

    View view;
    // Fails with an exception naming the field when the id is missing or the view has another
    // type.
    target.correctRate = Utils.findRequiredViewAsType(source, R.id.correctRate, "field 'correctRate'", TextView.class);
    target.HitCount = Utils.findRequiredViewAsType(source, R.id.HitCount, "field 'HitCount'", TextView.class);
    target.gameLevel = Utils.findRequiredViewAsType(source, R.id.gameLevel, "field 'gameLevel'", TextView.class);
    target.gameTime = Utils.findRequiredViewAsType(source, R.id.gameTime, "field 'gameTime'", TextView.class);
    target.consumeCal = Utils.findRequiredViewAsType(source, R.id.consumeCal, "field 'consumeCal'", TextView.class);
    target.resultPoint = Utils.findRequiredViewAsType(source, R.id.resultPoint, "field 'resultPoint'", TextView.class);
    target.pieImgView = Utils.findRequiredViewAsType(source, R.id.pieImgView, "field 'pieImgView'", ImageView.class);
    target.txtAvgSpeed = Utils.findRequiredViewAsType(source, R.id.txtAvgSpeed, "field 'txtAvgSpeed'", TextView.class);
    target.textAdjustment = Utils.findRequiredViewAsType(source, R.id.textAdjustment, "field 'textAdjustment'", TextView.class);
    target.textProgress = Utils.findRequiredViewAsType(source, R.id.textProgress, "field 'textProgress'", TextView.class);
    target.llDailyTask = Utils.findRequiredViewAsType(source, R.id.llDailyTask, "field 'llDailyTask'", LinearLayout.class);
    target.textItemName = Utils.findRequiredViewAsType(source, R.id.textItemName, "field 'textItemName'", TextView.class);
    target.textNextItem = Utils.findRequiredViewAsType(source, R.id.textNextItem, "field 'textNextItem'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnBackHome, "method 'onViewClicked'");
    view7f080064 = view;
    // The debouncing listener ignores rapid repeated taps, so a quick double tap does not start
    // the main screen twice.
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
    GameResultActivity target = this.target;
    // A second unbind throws instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.correctRate = null;
    target.HitCount = null;
    target.gameLevel = null;
    target.gameTime = null;
    target.consumeCal = null;
    target.resultPoint = null;
    target.pieImgView = null;
    target.txtAvgSpeed = null;
    target.textAdjustment = null;
    target.textProgress = null;
    target.llDailyTask = null;
    target.textItemName = null;
    target.textNextItem = null;

    // Detaches the listener so the button no longer holds the activity.
    view7f080064.setOnClickListener(null);
    view7f080064 = null;
  }
}
