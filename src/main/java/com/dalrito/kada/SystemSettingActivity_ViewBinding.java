/*
 * Connects SystemSettingActivity's annotated fields and its click handler to the layout views.
 * ButterKnife.bind(activity) builds this class with the window's decor view as the search root.
 * The constructor looks up each id, stores twelve views into the activity's fields, and gives
 * twelve views a debouncing click listener that forwards to onViewClicked. The clickable views are
 * also kept here, so unbind can remove their listeners, clear the activity's fields and drop its
 * target; a second unbind then throws.
 */
package com.dalrito.kada;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SystemSettingActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target marks the bindings as already released.
   */
  private SystemSettingActivity target;

  /**
   * Each of these fields keeps a clickable view only so unbind can remove its listener; imgBack
   * and the four time and level buttons have no activity field, so these are their only references
   * here.
   */
  private View viewImageNext;

  private View viewImagePrev;

  private View viewImageNext2;

  private View viewImagePrev2;

  private View viewBtnExercise;

  private View viewBtnTraining;

  private View viewBtnChallenge;

  private View viewImgBack;

  private View viewBtnTimeLess;

  private View viewBtnTimePlus;

  private View viewBtnLevelLess;

  private View viewBtnLevelPlus;

  @UiThread
  public SystemSettingActivity_ViewBinding(SystemSettingActivity target) {
    // Searches the whole window, so any id in the activity's content view is found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SystemSettingActivity_ViewBinding(final SystemSettingActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.textTitle, "field 'textTitle'", TextView.class);
    target.textLang = Utils.findRequiredViewAsType(source, R.id.textLang, "field 'textLang'", TextView.class);
    target.textUnit = Utils.findRequiredViewAsType(source, R.id.textUnit, "field 'textUnit'", TextView.class);
    // view is reused for each clickable view, so the same lookup both fills the field and receives
    // the listener.
    View view;
    view = Utils.findRequiredView(source, R.id.imageNext, "field 'imageNext' and method 'onViewClicked'");
    target.imageNext = Utils.castView(view, R.id.imageNext, "field 'imageNext'", ImageView.class);
    viewImageNext = view;
    // DebouncingOnClickListener ignores further clicks until a re-enable task it posts to the main
    // thread has run, so a fast double tap does not, for example, step the language twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked view; onViewClicked switches on its id, which lets all twelve
        // listeners share one handler.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imagePrev, "field 'imagePrev' and method 'onViewClicked'");
    target.imagePrev = Utils.castView(view, R.id.imagePrev, "field 'imagePrev'", ImageView.class);
    viewImagePrev = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imageNext2, "field 'imageNext2' and method 'onViewClicked'");
    target.imageNext2 = Utils.castView(view, R.id.imageNext2, "field 'imageNext2'", ImageView.class);
    viewImageNext2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imagePrev2, "field 'imagePrev2' and method 'onViewClicked'");
    target.imagePrev2 = Utils.castView(view, R.id.imagePrev2, "field 'imagePrev2'", ImageView.class);
    viewImagePrev2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnExercise, "field 'btnExercise' and method 'onViewClicked'");
    target.btnExercise = Utils.castView(view, R.id.btnExercise, "field 'btnExercise'", Button.class);
    viewBtnExercise = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnTraining, "field 'btnTraining' and method 'onViewClicked'");
    target.btnTraining = Utils.castView(view, R.id.btnTraining, "field 'btnTraining'", Button.class);
    viewBtnTraining = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnChallenge, "field 'btnChallenge' and method 'onViewClicked'");
    target.btnChallenge = Utils.castView(view, R.id.btnChallenge, "field 'btnChallenge'", Button.class);
    viewBtnChallenge = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // txtTime and txtLevel only display values; setModeValue and updateView write them.
    target.txtTime = Utils.findRequiredViewAsType(source, R.id.txtTime, "field 'txtTime'", TextView.class);
    target.txtLevel = Utils.findRequiredViewAsType(source, R.id.txtLevel, "field 'txtLevel'", TextView.class);
    // imgBack is bound only for its click, so the error text names the method alone.
    view = Utils.findRequiredView(source, R.id.imgBack, "method 'onViewClicked'");
    viewImgBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The four time and level buttons likewise get a listener but no field.
    view = Utils.findRequiredView(source, R.id.btnTimeLess, "method 'onViewClicked'");
    viewBtnTimeLess = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnTimePlus, "method 'onViewClicked'");
    viewBtnTimePlus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLevelLess, "method 'onViewClicked'");
    viewBtnLevelLess = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLevelPlus, "method 'onViewClicked'");
    viewBtnLevelPlus = view;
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
    // Copying to a local lets the field be nulled first, so any repeated call finds null and fails
    // at the check.
    SystemSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the activity no longer refers to these views.
    target.textTitle = null;
    target.textLang = null;
    target.textUnit = null;
    target.imageNext = null;
    target.imagePrev = null;
    target.imageNext2 = null;
    target.imagePrev2 = null;
    target.btnExercise = null;
    target.btnTraining = null;
    target.btnChallenge = null;
    target.txtTime = null;
    target.txtLevel = null;

    // Removing each listener also drops the anonymous listener's captured reference to the
    // activity.
    viewImageNext.setOnClickListener(null);
    viewImageNext = null;
    viewImagePrev.setOnClickListener(null);
    viewImagePrev = null;
    viewImageNext2.setOnClickListener(null);
    viewImageNext2 = null;
    viewImagePrev2.setOnClickListener(null);
    viewImagePrev2 = null;
    viewBtnExercise.setOnClickListener(null);
    viewBtnExercise = null;
    viewBtnTraining.setOnClickListener(null);
    viewBtnTraining = null;
    viewBtnChallenge.setOnClickListener(null);
    viewBtnChallenge = null;
    viewImgBack.setOnClickListener(null);
    viewImgBack = null;
    viewBtnTimeLess.setOnClickListener(null);
    viewBtnTimeLess = null;
    viewBtnTimePlus.setOnClickListener(null);
    viewBtnTimePlus = null;
    viewBtnLevelLess.setOnClickListener(null);
    viewBtnLevelLess = null;
    // Last of the twelve clickable views; every view stored in the constructor is released by this
    // point.
    viewBtnLevelPlus.setOnClickListener(null);
    viewBtnLevelPlus = null;
  }
}
