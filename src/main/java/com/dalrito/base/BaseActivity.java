/*
 * Base for the app's activities: each creation first initializes ApiConnection with the activity,
 * and each subclass must supply its own initParam.
 */
package com.dalrito.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalrito.api.ApiConnection;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiConnection.init(this);
    }
    //抽離函式，讓子類別各自實作
    protected abstract void initParam();
}
