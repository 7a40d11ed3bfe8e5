/*
 * For the current account, asks the server which member records changed since the stored
 * timestamp. On success with a non-null list, it saves the new timestamp, encrypts each record's
 * member code and account in place, and writes the whole list to the user database. The static
 * IsLock flag drops intents that arrive while a request is outstanding, and each of the three
 * listener callbacks clears it.
 */
package com.dalrito.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.dalrito.api.ApiConnection;
import com.dalrito.data.MemberData;
import com.dalrito.library.Variable;

import java.util.ArrayList;

public class MemberSyncIntentService extends IntentService {

    private String TAG = "MemberSyncIntentService";
    /**
     * Static, so it is shared by every instance of this service. While it is true, onHandleIntent
     * returns at once, so intents that arrive during a request are dropped rather than queued.
     */
    private static boolean IsLock = false;


    public MemberSyncIntentService() {
        // "UpdateMemberServices" is the name IntentService gives its worker thread.
        super("UpdateMemberServices");
    }

    @Override
    public void onCreate() {
        super.onCreate();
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

    @Override
    public void onDestroy() {
        if(Variable.DEBUG_MODE) Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if (Variable.DEBUG_MODE) Log.d(TAG, "onBind");
        return super.onBind(intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The check and the set are two separate steps; IsLock stays true until a listener
        // callback runs.
        if(IsLock) return;
        IsLock = true;
        // The stored timestamp is sent as its decimal string, so the server returns only records
        // changed after it.
        ApiConnection.getReplyTimestamps(Variable.NowSystem.account, String.valueOf(Variable.NowSystem.set_timestamps), new ApiConnection.OnReplyTimestampsListener() {
            @Override
            public void onRequestSuccess(String getTimestamps, String isBuy, ArrayList<MemberData> arrayListMemberData) {
                // The lock is cleared before the records are processed, so an exception from
                // parsing or writing cannot leave it set.
                IsLock = false;
                if(arrayListMemberData != null) {
                    // The server's get_timestamps (the newest change sent), saved before the
                    // records are written. A null list leaves the stored timestamp unchanged.
                    Variable.NowSystem.set_timestamps = Long.parseLong(getTimestamps);
                    Variable.NowSystem.Save();
                    // The member code and account are encrypted in place, and the same list is
                    // written.
                    for(MemberData memberData : arrayListMemberData) {
                        memberData.setmember_code(Variable.getEncryptDataAndRemoveWrap(memberData.getMember_code()));
                        memberData.setaccount(Variable.getEncryptDataAndRemoveWrap(memberData.getEncryptAccount()));
                    }
                    // The list passed here holds the values encrypted by the loop above, not the
                    // raw server values.
                    Variable.UserDB.setUpdateAllMemberData(arrayListMemberData);
                }
            }

            @Override
            public void onRequestFail(String error_code) {
                // A failure leaves set_timestamps untouched, so the next intent asks again from
                // the same point.
                IsLock = false;
            }

            @Override
            public void onNetworkOrServerFailed(String ex) {
                // As with a failed request, only the lock is cleared and no stored data changes.
                IsLock = false;
            }
        });
    }

}
