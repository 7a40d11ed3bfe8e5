/*
 * Background job that, when the device reports Wi-Fi, reads the user rows returned by
 * Variable.UserDB.SelectUPdateUser() and turns each one into a MemberData. Each MemberData is
 * filled from the row's columns plus app-wide values. Android's IntentService calls onCreate once,
 * which sets up the local broadcast manager. It then runs onHandleIntent on a worker thread for
 * each queued start intent. The other lifecycle overrides only log in debug mode and defer to the
 * base class, and sendBroadcast posts a local broadcast whose action is the class's simple name.
 */
package com.dalrito.service;

import static com.dalrito.library.Variable.DEBUG_MODE;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrito.data.MemberData;
import com.dalrito.library.Variable;

import java.util.ArrayList;
import java.util.HashMap;

public class UploadUserData extends IntentService {
    /**
     * Assigned in onCreate through init, so sendBroadcast relies on onCreate having run first; a
     * null here would throw inside sendBroadcast and be caught there.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    private String TAG = UploadUserData.class.getSimpleName();

    public UploadUserData() {
        super("UploadUserData");
    }

    @Override
    public void onCreate() {
        if ( DEBUG_MODE ) Log.d(TAG, "onCreate");
        super.onCreate();
        init();
    }

    private void init(){
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(UploadUserData.this);
    }

    /**
     * Receivers must register for the action "UploadUserData" (TAG) and read the "states" extra;
     * any exception while sending is printed and swallowed rather than passed to the caller.
     */
    private void sendBroadcast(String states){
        try {
            if ( DEBUG_MODE ) Log.d(TAG,"sendBroadcast states="+states);
            Intent mIntent = new Intent();
            mIntent.putExtra("states", states);
            mIntent.setAction(TAG);
            mLocalBroadcastManager.sendBroadcast(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ( DEBUG_MODE ) Log.d(TAG,"onStartCommand");
        return (super.onStartCommand(intent, flags, startId));
    }

    @Override
    public void onStart(Intent intent,int startId) {
        if ( DEBUG_MODE ) Log.d(TAG,"onStart");
        super.onStart(intent,startId);
    }

    public IBinder onBind(Intent intent) {
        if ( DEBUG_MODE ) Log.d(TAG,"onBind");
        return super.onBind(intent);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
        if ( DEBUG_MODE ) Log.d(TAG,"setIntentRedelivery");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The intent's contents are not read; when Variable.getWifiState reports no Wi-Fi, this
        // start does nothing.
        if (Variable.getWifiState(this))
        {
            UserDBSend();
        }
    }

    public void UserDBSend(){
        ArrayList<HashMap<String, Object>> UpdateUser = Variable.UserDB.SelectUPdateUser();


        if (UpdateUser.size() != 0 ){
            for ( int i = 0 ; i < UpdateUser.size() ; i++){
                MemberData UserData = new MemberData();
                // Each get(...).toString() throws NullPointerException if the row lacks that key
                // or holds null there, which ends the loop before the remaining rows.
                UserData.setmember_code(UpdateUser.get(i).get("Member_Code").toString());
                UserData.setmember_name(UpdateUser.get(i).get("User_Name").toString());
                UserData.setarea_name(UpdateUser.get(i).get("User_Community").toString());
                UserData.setsex(UpdateUser.get(i).get("User_Gender").toString());
                // Parts are joined without padding: User_Birth "1950", month "3" and day "7" give
                // "1950-3-7".
                UserData.setbirthday(UpdateUser.get(i).get("User_Birth").toString() + "-" + UpdateUser.get(i).get("User_Birth_Month").toString() + "-" + UpdateUser.get(i).get("User_Birth_Day").toString());
                UserData.setapp_name(Variable.MachineType);
                UserData.setins_upload("false");
                UserData.setupd_upload("true");
                UserData.setdel_upload("true");
                UserData.setheight(UpdateUser.get(i).get("User_Height").toString());
                UserData.setweight(UpdateUser.get(i).get("User_Weight").toString());
                UserData.setaccount(Variable.NowSystem.account);


                if ( DEBUG_MODE ) Log.d("","devuser" + UserData);
            }
        }
    }

}
