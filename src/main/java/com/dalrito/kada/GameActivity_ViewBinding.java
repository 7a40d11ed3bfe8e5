/*
 * Connects GameActivity's annotated fields to views found by ID in a given root, casting each view
 * to its declared type. It routes btnPause clicks through a debouncing listener to onViewClicked.
 * unbind later clears every field and the listener, and refuses to run twice.
 */
package com.dalrito.kada;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalrito.Helper.GamePauseHelper;

public class GameActivity_ViewBinding implements Unbinder {
  private GameActivity target;

  /**
   * Kept so unbind can detach the click listener after the field on the activity is cleared.
   */
  private View btnPauseView;

  @UiThread
  public GameActivity_ViewBinding(GameActivity target) {
    // Uses the window's decor view as the root, so lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GameActivity_ViewBinding(final GameActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the ID is missing from source or the view is not of the
    // given class, so a layout change fails at bind time.
    target.txtCorrectRate = Utils.findRequiredViewAsType(source, R.id.txtCorrectRate, "field 'txtCorrectRate'", TextView.class);
    target.textCountdown = Utils.findRequiredViewAsType(source, R.id.textCountdown, "field 'textCountdown'", TextView.class);
    target.txtAnswerNumber = Utils.findRequiredViewAsType(source, R.id.txtAnswerNumber, "field 'txtAnswerNumber'", TextView.class);
    target.txtArrival = Utils.findRequiredViewAsType(source, R.id.txtArrival, "field 'txtArrival'", TextView.class);
    target.txtCalories = Utils.findRequiredViewAsType(source, R.id.txtCalories, "field 'txtCalories'", TextView.class);
    target.txtAvgSpeed = Utils.findRequiredViewAsType(source, R.id.txtAvgSpeed, "field 'txtAvgSpeed'", TextView.class);
    target.game_info = Utils.findRequiredViewAsType(source, R.id.game_info, "field 'game_info'", ConstraintLayout.class);
    target.txtGameTime = Utils.findRequiredViewAsType(source, R.id.txtGameTime, "field 'txtGameTime'", TextView.class);
    target.txtPoint = Utils.findRequiredViewAsType(source, R.id.txtPoint, "field 'txtPoint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnPause, "field 'btnPause' and method 'onViewClicked'");
    target.btnPause = Utils.castView(view, R.id.btnPause, "field 'btnPause'", ImageView.class);
    btnPauseView = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the previous one has been
    // handled, which limits repeated pause calls.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.gamePauseHelper = Utils.findRequiredViewAsType(source, R.id.GamePausePage, "field 'gamePauseHelper'", GamePauseHelper.class);
    target.textLevel = Utils.findRequiredViewAsType(source, R.id.textLevel, "field 'textLevel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GameActivity target = this.target;
    // Clearing target first makes a second call throw instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtCorrectRate = null;
    target.textCountdown = null;
    target.txtAnswerNumber = null;
    target.txtArrival = null;
    target.txtCalories = null;
    target.txtAvgSpeed = null;
    target.game_info = null;
    target.txtGameTime = null;
    target.txtPoint = null;
    target.btnPause = null;
    target.gamePauseHelper = null;
    target.textLevel = null;

    // Detaching the listener stops a late click from calling onViewClicked on the released
    // activity.
    btnPauseView.setOnClickListener(null);
    btnPauseView = null;
  }
}
