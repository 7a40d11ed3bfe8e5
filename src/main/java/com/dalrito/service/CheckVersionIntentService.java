/*
 * Checks whether the installed app needs an update and reports the result as a local broadcast.
 * Each broadcast uses the TAG string as its action and carries one of noUpdate, needUpdate,
 * isNewest or noNetworkOrFail in the "states" extra. onHandleIntent first checks the static
 * NoUpdate flag, then Wi-Fi state, and only then queries ApiConnection with the installed version
 * code. onCreate must run init before any intent is handled, because sendBroadcast relies on the
 * broadcast manager that init sets. The other lifecycle overrides only log in debug mode and defer
 * to IntentService.
 */
package com.dalrito.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrito.api.ApiConnection;
import com.dalrito.library.Variable;

public class CheckVersionIntentService extends IntentService {

    /**
     * Also used as the broadcast action, so receivers must filter on this exact string.
     */
    private String TAG = "CheckVersionIntentService";
    private CheckVersionIntentService checkVersionIntentService;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * While true, every handled intent answers "noUpdate" without checking the network or the
     * server.
     */
    public static boolean NoUpdate = false;


    @Override
    public void onCreate() {
        if (Variable.DEBUG_MODE) Log.d(TAG, "onCreate");
        super.onCreate();
        // init runs after super.onCreate so that mLocalBroadcastManager exists before
        // onHandleIntent runs on the worker thread.
        init();
    }


    public CheckVersionIntentService() {
        // "CheckVersion" is the name IntentService gives its worker thread.
        super("CheckVersion");
    }

    private void init() {
        checkVersionIntentService = this;
        mLocalBroadcastManager =  LocalBroadcastManager.getInstance(this);
    }

    private void sendBroadcast(String states) {
        // Any exception is printed and dropped, so a failed broadcast never ends the handler.
        try {
            if (Variable.DEBUG_MODE) Log.d(TAG, "sendBroadcast states=" + states);
            Intent intent = new Intent();
            intent.putExtra("states", states);
            intent.setAction(TAG);
            mLocalBroadcastManager.sendBroadcast(intent);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "onStartCommand");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (Variable.DEBUG_MODE) Log.d(TAG, "onStart");
        super.onStart(intent, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if (Variable.DEBUG_MODE) Log.d(TAG, "onBind");
        return super.onBind(intent);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
        if (Variable.DEBUG_MODE) Log.d(TAG, "setIntentRedelivery");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (Variable.DEBUG_MODE) Log.d(TAG, "確認版本號 onHandleIntent");

        // NoUpdate is checked before Wi-Fi, so with the flag set and no Wi-Fi the answer is still
        // "noUpdate", not "noNetworkOrFail".
        if(NoUpdate) sendBroadcast("noUpdate");
        else {
            if (Variable.getWifiState(this)) checkAppVersion();
            else sendBroadcast("noNetworkOrFail");
        }


    }

    private void checkAppVersion() {
        // Stays 0 if the package lookup fails, in which case the server is asked about version 0.
        int appVersionCode  = 0;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Each callback maps to one states value. A failed request and a network or server failure
        // both become "noNetworkOrFail", so receivers cannot tell them apart.
        ApiConnection.getAppVersion(appVersionCode, new ApiConnection.OnGetAppVersionListener() {
            @Override
            public void needUpdate() {
                sendBroadcast("needUpdate");
            }

            @Override
            public void isNewest() {
                sendBroadcast("isNewest");
            }

            @Override
            public void onRequestFail(String error_code) {
                sendBroadcast("noNetworkOrFail");
            }

            @Override
            public void onNetworkOrServerFailed(String ex) {
                sendBroadcast("noNetworkOrFail");
            }
        });
    }




    @Override
    public void onDestroy() {
        if(Variable.DEBUG_MODE) Log.d(TAG, "onDestroy");
        super.onDestroy();
    }





}
