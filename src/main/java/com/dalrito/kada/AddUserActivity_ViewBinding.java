/*
 * Connects AddUserActivity to its layout. The constructor looks up each bound view in the given
 * source (the window's decor view by default), casts it and assigns it to the matching activity
 * field. It also attaches listeners to the seven clickable views, and each listener forwards to
 * onViewClicked. Those views are kept in fields so unbind can detach the listeners and clear every
 * field. A required view missing from the layout makes the lookup throw, and unbind may run only
 * once.
 */
package com.dalrito.kada;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AddUserActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null afterwards marks the bindings as released.
   */
  private AddUserActivity target;

  /**
   * These views are kept only so unbind can remove their click listeners.
   */
  private View viewEditYear;
  private View viewEditMonth;
  private View viewEditDay;
  private View viewBtnMale;
  private View viewBtnFemale;
  private View viewBtnOk;
  private View viewImgBack;

  @UiThread
  public AddUserActivity_ViewBinding(AddUserActivity target) {
    // Searches the whole window for the views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddUserActivity_ViewBinding(final AddUserActivity target, View source) {
    this.target = target;

    View view;
    // The description string is used in the error thrown when the id is absent or the view has the
    // wrong type.
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.textTitle, "field 'textTitle'", TextView.class);
    target.editName = Utils.findRequiredViewAsType(source, R.id.edit_name, "field 'editName'", EditText.class);
    // Looked up untyped first, because the same view both fills editYear and receives a click
    // listener.
    view = Utils.findRequiredView(source, R.id.editYear, "field 'editYear' and method 'onViewClicked'");
    target.editYear = Utils.castView(view, R.id.editYear, "field 'editYear'", TextView.class);
    viewEditYear = view;
    // ButterKnife's debouncing listener ignores a click that comes right after another; every
    // listener passes the view to onViewClicked, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_Month, "field 'editMonth' and method 'onViewClicked'");
    target.editMonth = Utils.castView(view, R.id.edit_Month, "field 'editMonth'", TextView.class);
    viewEditMonth = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.editDay, "field 'editDay' and method 'onViewClicked'");
    target.editDay = Utils.castView(view, R.id.editDay, "field 'editDay'", TextView.class);
    viewEditDay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMale, "field 'btnMale' and method 'onViewClicked'");
    target.btnMale = Utils.castView(view, R.id.btnMale, "field 'btnMale'", Button.class);
    viewBtnMale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFemale, "field 'btnFemale' and method 'onViewClicked'");
    target.btnFemale = Utils.castView(view, R.id.btnFemale, "field 'btnFemale'", Button.class);
    viewBtnFemale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.edit_area = Utils.findRequiredViewAsType(source, R.id.edit_area, "field 'edit_area'", TextView.class);
    target.weightSp = Utils.findRequiredViewAsType(source, R.id.weightSP, "field 'weightSp'", Spinner.class);
    target.unitTv = Utils.findRequiredViewAsType(source, R.id.unitTv, "field 'unitTv'", TextView.class);
    target.weightLL = Utils.findRequiredViewAsType(source, R.id.weightLL, "field 'weightLL'", LinearLayout.class);
    target.heightLL = Utils.findRequiredViewAsType(source, R.id.heightLL, "field 'heightLL'", LinearLayout.class);
    // imgBack and btnOk have no field; they are looked up only to receive a listener.
    view = Utils.findRequiredView(source, R.id.imgBack, "method 'onViewClicked'");
    viewImgBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOk, "method 'onViewClicked'");
    viewBtnOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddUserActivity target = this.target;
    // A second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the fields so the activity no longer holds the views.
    target.textTitle = null;
    target.editName = null;
    target.editYear = null;
    target.editMonth = null;
    target.editDay = null;
    target.btnMale = null;
    target.btnFemale = null;
    target.edit_area = null;
    target.weightSp = null;
    target.unitTv = null;
    target.weightLL = null;
    target.heightLL = null;

    // Removing the listeners stops the views from keeping the activity reachable through them.
    viewEditYear.setOnClickListener(null);
    viewEditYear = null;
    viewEditMonth.setOnClickListener(null);
    viewEditMonth = null;
    viewEditDay.setOnClickListener(null);
    viewEditDay = null;
    viewBtnMale.setOnClickListener(null);
    viewBtnMale = null;
    viewBtnFemale.setOnClickListener(null);
    viewBtnFemale = null;
    viewImgBack.setOnClickListener(null);
    viewImgBack = null;
    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
  }
}
