/*
 * Binds TrainingActivity's eleven annotated fields to views under a root view and sends their
 * clicks to onViewClicked. The constructor looks up each id with Utils.findRequiredView and casts
 * the text and image views with Utils.castView. It stores each view in both the activity field and
 * a private field here, then attaches a DebouncingOnClickListener. unbind undoes this: it nulls
 * the activity fields, removes each listener through the private references and clears them, and
 * may run only once.
 */
package com.dalrito.kada;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TrainingActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null to detect a second call.
   */
  private TrainingActivity target;

  /**
   * Private references kept so unbind can remove the listeners after the activity fields are
   * nulled.
   */
  private View view7f080239;

  private View view7f08023a;

  private View view7f08023b;

  private View view7f08023c;

  private View view7f08023d;

  private View view7f080234;

  private View view7f080235;

  private View view7f080236;

  private View view7f080237;

  private View view7f080238;

  private View view7f080172;

  @UiThread
  public TrainingActivity_ViewBinding(TrainingActivity target) {
    // Uses the window's decor view as the lookup root, so the layout must already be set, as
    // onCreate does by calling setContentView before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TrainingActivity_ViewBinding(final TrainingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not found; the description names the field and method
    // for that message.
    view = Utils.findRequiredView(source, R.id.trainingView1, "field 'exerciseView1' and method 'onViewClicked'");
    target.exerciseView1 = view;
    view7f080239 = view;
    // Debouncing filters repeated clicks; each listener passes the clicked View on so
    // onViewClicked can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.trainingView2, "field 'trainingView2' and method 'onViewClicked'");
    target.trainingView2 = view;
    view7f08023a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.trainingView3, "field 'challengeView3' and method 'onViewClicked'");
    target.challengeView3 = view;
    view7f08023b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.trainingView4, "field 'gameView4' and method 'onViewClicked'");
    target.gameView4 = view;
    view7f08023c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.trainingView5, "field 'testView5' and method 'onViewClicked'");
    target.testView5 = view;
    view7f08023d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.trainingText1, "field 'textExercise' and method 'onViewClicked'");
    // castView throws, naming the field, if the view is not a TextView; the five plain View fields
    // need no cast.
    target.textExercise = Utils.castView(view, R.id.trainingText1, "field 'textExercise'", TextView.class);
    view7f080234 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.trainingText2, "field 'textTraining' and method 'onViewClicked'");
    target.textTraining = Utils.castView(view, R.id.trainingText2, "field 'textTraining'", TextView.class);
    view7f080235 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.trainingText3, "field 'textChallenge' and method 'onViewClicked'");
    target.textChallenge = Utils.castView(view, R.id.trainingText3, "field 'textChallenge'", TextView.class);
    view7f080236 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.trainingText4, "field 'textGame' and method 'onViewClicked'");
    target.textGame = Utils.castView(view, R.id.trainingText4, "field 'textGame'", TextView.class);
    view7f080237 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.trainingText5, "field 'textTest' and method 'onViewClicked'");
    target.textTest = Utils.castView(view, R.id.trainingText5, "field 'textTest'", TextView.class);
    view7f080238 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgBack, "field 'btnBack' and method 'onViewClicked'");
    // Same check as the text fields, but for ImageView.
    target.btnBack = Utils.castView(view, R.id.imgBack, "field 'btnBack'", ImageView.class);
    view7f080172 = view;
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
    TrainingActivity target = this.target;
    // target is cleared right after this check, so a second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every bound field in the activity.
    target.exerciseView1 = null;
    target.trainingView2 = null;
    target.challengeView3 = null;
    target.gameView4 = null;
    target.testView5 = null;
    target.textExercise = null;
    target.textTraining = null;
    target.textChallenge = null;
    target.textGame = null;
    target.textTest = null;
    target.btnBack = null;

    // Each anonymous listener captures target, so it is removed before the view reference is
    // dropped.
    view7f080239.setOnClickListener(null);
    view7f080239 = null;
    view7f08023a.setOnClickListener(null);
    view7f08023a = null;
    view7f08023b.setOnClickListener(null);
    view7f08023b = null;
    view7f08023c.setOnClickListener(null);
    view7f08023c = null;
    view7f08023d.setOnClickListener(null);
    view7f08023d = null;
    view7f080234.setOnClickListener(null);
    view7f080234 = null;
    view7f080235.setOnClickListener(null);
    view7f080235 = null;
    view7f080236.setOnClickListener(null);
    view7f080236 = null;
    view7f080237.setOnClickListener(null);
    view7f080237 = null;
    view7f080238.setOnClickListener(null);
    view7f080238 = null;
    view7f080172.setOnClickListener(null);
    view7f080172 = null;
  }
}
