/*
 * Connects WebActivity's four view fields to their views by id and sends clicks on start_bt to
 * onViewClicked; unbind undoes both. Both constructors end in the two-argument one, which looks up
 * every view under the given root and throws if an id is not found or has the wrong type.
 */
package com.dalrito.kada;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalrito.Helper.CustomWebView;

public class WebActivity_ViewBinding implements Unbinder {
    private WebActivity target;

    private View view7f0801f0;

    @UiThread
    public WebActivity_ViewBinding(WebActivity target) {
        // Uses the window's decor view as the root, so any view in the activity's content can be
        // found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WebActivity_ViewBinding(final WebActivity target, View source) {
        this.target = target;

        View view;
        target.webView = Utils.findRequiredViewAsType(source, R.id.web, "field 'webView'", CustomWebView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_contain, "field 'swipeRefresh'", SwipeRefreshLayout.class);
        target.webTitle = Utils.findRequiredViewAsType(source, R.id.webTitle, "field 'webTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.start_bt, "method 'onViewClicked'");
        // The button is kept in a field only so unbind can detach its listener.
        view7f0801f0 = view;
        // DebouncingOnClickListener drops clicks that follow too closely on one already handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        WebActivity target = this.target;
        // A second unbind throws, since target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;
        target.progressBar = null;
        target.swipeRefresh = null;
        target.webTitle = null;

        view7f0801f0.setOnClickListener(null);
        view7f0801f0 = null;
    }
}
