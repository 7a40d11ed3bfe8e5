/*
 * Sets up the application and keeps a registry of live activities. On creation it installs crash
 * recording when Variable.DEBUG_MODE is false and makes Logger accept every log. It then registers
 * lifecycle callbacks that add each created activity to mActivities and remove it when it is
 * destroyed. finishActivity and finishAllActivity walk that list to close screens. The static
 * fields hold the current login, member and network flag for other code to read and set.
 */
package com.dalrito.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.dalrito.Helper.CrashRecordHelper;
import com.dalrito.data.LoginData;
import com.dalrito.library.Variable;
import com.dalrito.sql.UserDB;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import java.util.LinkedList;
import java.util.List;

public class BaseApplication extends Application {

    /**
     * Activities in creation order. The lifecycle callbacks add and remove entries, and
     * finishAllActivity empties the list.
     */
    private List<Activity> mActivities = new LinkedList<Activity>();
    public static LoginData currentCommunityLogin;
    public static UserDB currentMember;
    public static boolean isNetworkConnected = false;

    @Override
    public void onCreate() {
        super.onCreate();
        if (!Variable.DEBUG_MODE) {
            //存入錯誤資訊報告
            CrashRecordHelper.getInstance().init(getApplicationContext());
        }
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return true;
            }
        });
        registerActivityListener();
    }

    //---Add current Activity to Arraylist---
    private void addActivityToStack(Activity activity) {
        mActivities.add(activity);
    }
    //---Remove current Activity from ArrayList---
    private void removeActivityFromStack(Activity activity) {
        mActivities.remove(activity);
    }
    //---finishActivity by Class name---
    public void finishActivity(Class<?> cls) {
        // Matches by simple class name, so every live instance of that class is finished, not just
        // the latest. The list is not changed in the loop: finish() does not destroy at once, and
        // entries leave later through onActivityDestroyed.
        for (Activity activity : mActivities) {
            if (activity.getClass().getSimpleName().equals(cls.getSimpleName())) {
                activity.finish();
            }
        }
    }
    public void printAllActivityStack(){
        for (Activity activity : mActivities) {
            Log.i("BaseApplication", "Class name = " +  activity.getClass().getSimpleName());
        }
    }
    //---Finish all Activity and remove from ArrayList---
    public void finishAllActivity() {
        // The list is cleared right away. When each onActivityDestroyed arrives later, its removal
        // finds nothing left to remove.
        for (Activity activity : mActivities) {
            activity.finish();
        }
        mActivities.clear();
    }

    private void registerActivityListener() {
        BaseApplication.this
                .registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        Log.i("BaseApplication", "onActivityCreated() = " +  activity.getClass().getSimpleName());
                        // The whole list is logged after each addition, so the log shows the stack
                        // as it grows.
                        addActivityToStack(activity);
                        printAllActivityStack();
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {

                    }

                    @Override
                    public void onActivityPaused(Activity activity) {

                    }

                    @Override
                    public void onActivityStopped(Activity activity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        Log.i("BaseApplication", "onActivityDestroyed() = " +  activity.getClass().getSimpleName());
                        // Destroyed activities leave the list here, so finishActivity never calls
                        // finish on an activity that is already gone.
                        removeActivityFromStack(activity);
                    }
                });
    }
}
