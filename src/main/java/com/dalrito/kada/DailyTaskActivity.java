/*
 * Shows a web page inside the app with pull-to-refresh. InitParameter wires the refresh layout and
 * asks for storage permission when it is missing. It then loads the address held by Parameter.
 * That address is kept in nowURL_ so a refresh reloads it, and the page-finished callback stops
 * the refresh spinner.
 */
package com.dalrito.kada;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalrito.Helper.CustomWebView;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Parameter;

public class DailyTaskActivity extends MRAActivity {

    @BindView(R.id.web) CustomWebView webView;
    ProgressBar progressBar;

    private SwipeRefreshLayout swipeRefresh;
    /**
     * The last address loaded; it stays empty until setWebView sets it.
     */
    private String nowURL_ = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_task);
        ButterKnife.bind(this);
        // ButterKnife.bind has already run, so webView is set by the time setWebView uses it.
        InitParameter();
        InitInterface();
        InitTouch();
    }

    @Override
    public void InitParameter() {


        progressBar = findViewById(R.id.progressBar);
        swipeRefresh = findViewById(R.id.swipe_contain);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the stored address, not whatever page the user has moved to since.
                webView.loadUrl(nowURL_);
            }
        });
        // Pull-to-refresh only triggers when the web page is scrolled to the top
        swipeRefresh.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                 return webView.getScrollY() > 0;
            }
        });
        // Read and write storage are requested together with request code 0. The request does not
        // block, so the page loads without waiting for the answer.
        if (ActivityCompat.checkSelfPermission(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }

        setWebView();
    }



    @Override
    public void InitInterface() {

    }

    @Override
    public void InitTouch() {

    }

    /**
     * Loads the daily-task address; one is built from the current member when none was given.
     */
    private void setWebView(){
        if (Parameter.getUrlDaily().contentEquals("")) {
            Parameter.setUrlDaily("");
        }
        nowURL_ = Parameter.getUrlDaily();
        // Setting a WebViewClient keeps link clicks inside this WebView instead of handing them to
        // a browser app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A load started by pull-to-refresh ends its spinner here.
                swipeRefresh.setRefreshing(false);
            }
        });
        webView.loadUrl(nowURL_);
    }

}
