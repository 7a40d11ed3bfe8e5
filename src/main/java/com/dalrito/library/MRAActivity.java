/*
 * Base activity that sets up a full-screen window that keeps the screen on. Once per process it
 * measures the display and derives scale factors against a reference size, and on the first
 * activity it builds the shared databases held in Variable. When another app starts it with a JSON
 * "data" extra, it stores the task parameters, wipes the local user table if the account changed,
 * and reloads members from the server. It receives Bluetooth scan and connection callbacks from
 * the protocol layer and forwards them to Variable.NowActivity, and it offers shared dialogs for a
 * lost link, missing Wi-Fi and an unresponsive machine. A confirmed Back or a Home press ends the
 * device session, drops every Bluetooth link after a delay and finishes the activity.
 */
package com.dalrito.library;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dalrito.Helper.MyAlertDialog;
import com.dalrito.api.ApiConnection;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.base.GetSystemTable;
import com.dalrito.base.MyAlert;
import com.dalrito.data.CourseProjectObject;
import com.dalrito.data.MemberData;
import com.dalrito.kada.BluetoothActivity;
import com.dalrito.kada.R;
import com.dalrito.protocol.BaseProtocol;
import com.dalrito.protocol.Global;
import com.dalrito.protocol.KADAProtocol;
import com.dalrito.service.ReceiveByteIntentService;
import com.dalrito.sql.EnhanceDB;
import com.dalrito.sql.RecordDB;
import com.dalrito.sql.SystemDB;
import com.dalrito.sql.UserDB;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class MRAActivity extends Activity implements BaseProtocol.OnConnectStateListener, KADAProtocol.OnDataResponseListener {
    private static final String TAG = "MRAActivity";
    private static final boolean DEBUG_MODE = true;
    // Variable.KADAStatus values
    private static final int STATE_PAUSE = 0;
    /**
     * Scan results and scan-finish events are acted on only in this state; in STATE_TRAINING a
     * dropped link leads to a reconnect instead.
     */
    private static final int STATE_PAIR = 1;
    private static final int STATE_TRAINING = 2;
    /**
     * Holds the last dialog shown by the warning methods so onDestroy can cancel it; each dialog's
     * confirm button clears it first.
     */
    private AlertDialog dialogAll = null;
    /**
     * Not assigned in this class; Back, Home and disconnect handling branch on whether it is
     * GamePage, GameResultPage or BluetoothPage.
     */
    public Variable.PAGE page;
    private ReceiveByteIntentService receiveByte = null;
    private Config mConfig;
    /**
     * Static, so it is shared by every instance; setCompletingRun dismisses whichever dialog was
     * created last, even from another activity.
     */
    private static ProgressDialog pDialog;
    public GetSystemTable getSystemTable = null;
    private static Resources res;

    /**
     * Reference layout size; with the measured Prac_ values it gives ScalingW and ScalingH, e.g. a
     * 1080×1920 screen yields 1.35 and 1.5.
     */
    public static int Ref_width = 800;
    public static int Ref_height = 1280;
    public static float Ref_density = 320;
    public static int Prac_width, Prac_height;
    public static float Prac_density;
    public static float ScalingW, ScalingH;
    /**
     * Process-wide flag: 0 means the display has not been measured yet; onCreate sets it to 1 and
     * onDestroy sets it back to 0.
     */
    public static int FirstOpen = 0;
    /**
     * Reset to false by each onCreate and set to true just before an exit path finishes the
     * activity.
     */
    public static boolean backgroundMode = false;

    private HomeWatcher mHomeWatcher;

    /**
     * Kills the app's own process when run; killProcess ends it at once, so no onDestroy or other
     * lifecycle callback follows.
     */
    Runnable ForceCloseRun = new Runnable() {
        public void run() {
            ForceClose();
        }

        private void ForceClose() {
            android.os.Process.killProcess(android.os.Process.myPid());

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ApiConnection is initialised first because receiveIntent, called at the end of onCreate,
        // may start a member request through it.
        ApiConnection.init(this);
        res = getResources();
        mConfig = Config.getInstance(this);
        getSystemTable = new GetSystemTable();
        Window win = getWindow();
        //取消標題
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        backgroundMode = false;
        if (FirstOpen == 0) {
            FirstOpen = 1;
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);   //得到手機解析度
            Prac_width = metrics.widthPixels;  //寬
            Prac_height = metrics.heightPixels;  //高
            Prac_density = metrics.density;  //密度
            // The float cast avoids integer division, which would give 1 for a 1080-pixel width
            // instead of 1.35.
            ScalingW = (float) Prac_width / Ref_width;
            ScalingH = (float) Prac_height / Ref_height;
        }
        // Only the first activity of the process reaches this block, so Variable.NowActivity
        // points at it and the databases and Sound are built once; later activities reuse them.
        if (Variable.FirstOpenApp == 0) {//判斷是第一此進來程式
            Variable.setDailyTask(Variable.DailyTask.None);
            Variable.NowActivity = this;
            Variable.FirstOpenApp = 1;
            Variable.sound = new Sound();
            InitDataBase();
            InitService();
        }
        Log.d("TAG", "+++++++++++++++++++++++++++++++++++++++++++++ MRAActivity: " + Variable.getDailyTask());
        // The Home watcher is started on every creation; onDestroy stops it and relies on it being
        // non-null.
        InitHomeWatcher();
        receiveIntent();
    }

    /**
     * The "data" extra carries JSON and the optional "url" extra the daily-task address; missing
     * or empty JSON, or JSON that Parameter.setJson rejects, leaves all state unchanged.
     */
    private void receiveIntent() {
        Intent intent = this.getIntent();
        String intent_json = intent.getStringExtra("data");
        String intent_url = intent.getStringExtra("url");
        if (intent_json == null) {
            return;
        }
        if (intent_json.length() <= 0) {
            return;
        }
        Log.w("Dana", "MRAActivity kada get string:" + intent_json);
        if (Parameter.setJson(intent_json)) {
            Parameter.setFromOtherAppOpen();
            //確認是否有得到URL
            String URL;
            // An absent or empty url falls back to the API base URL plus the member_daily_task
            // path and the decrypted member code.
            if (intent_url == null || intent_url.contentEquals("")) {
                URL = getString(R.string.api_url) + "/spoz/login/member_daily_task/" + ApiEncrypt.decryptData(Global.getMemberCode());
            } else {
                URL = intent_url;
            }
            Variable.setDailyTask(Variable.DailyTask.Course);
            Parameter.setUrlDaily(URL);
            //比對account是否一樣
            String account = Parameter.encodingAccount(intent_json);
            // A different account marks the login as coming from the external app and wipes the
            // user table, so the previous account's members are not mixed with the rows getMember
            // inserts.
            if (!account.contentEquals(Variable.NowSystem.account)) {
                Config mConfig = Config.getInstance(this);
                mConfig.setLoginByAiExercise(true);
                //清空使用者資料
                final UserDB UserDB_API = new UserDB(this);
                UserDB_API.cleanTable();
            }
            // Timestamp and account are persisted by NowSystem.Save only once the member list
            // arrives in getMember.
            Long timeStamp = System.currentTimeMillis();
            Variable.NowSystem.set_timestamps = timeStamp;
            Variable.NowSystem.account = account;
            getMember();
        }
    }

    /**
     * Fetches the member list and rewrites it into the user table; member_code is read before the
     * request, so the member to select is fixed at call time.
     */
    private void getMember() {
        final String member_code = Global.getMemberCode();
        ApiConnection.getMemberAPI(new ApiConnection.OnGetMemberListener() {
            @Override
            public void onRequestSuccess(ArrayList<MemberData> memberDataList) {
                // One UserDB object is reused for every member: each field is overwritten before
                // InsertData, so a field not set in the loop would carry over from the previous
                // member.
                UserDB UserDB_API = new UserDB(MRAActivity.this);
                for (MemberData memberData : memberDataList) {
                    UserDB_API.User_Name = memberData.getEncryptMember_name(); //要解密
                    // Sex code 1 stores the first label; every other code, including 0, stores the
                    // second.
                    if (memberData.getsex() == 1) {
                        UserDB_API.User_Gender = "男";
                    } else {
                        UserDB_API.User_Gender = "女";
                    }
                    // a part of the birthday the server did not give stays empty
                    String[] birthday = (memberData.getbirthday() + "--").split("\\-", -1);
                    Variable.NowSystem.community_name = memberData.getEncryptArea_name();
                    UserDB_API.User_Community = memberData.getEncryptArea_name();//會員單位名稱
                    UserDB_API.User_Barcode = "null";
                    UserDB_API.User_Score = memberData.getfraction();
                    UserDB_API.User_ID = memberData.getmember_id();
                    UserDB_API.Member_Code = Variable.getEncryptDataAndRemoveWrap(memberData.getMember_code());
                    UserDB_API.User_Birth = birthday[0]; //出生年分
                    UserDB_API.User_Birth_Month = birthday[1]; //出生生日月份
                    UserDB_API.User_Birth_Day = birthday[2]; //出生生日天數
                    UserDB_API.User_Account = "null";
                    UserDB_API.User_Password = "null";
                    UserDB_API.User_Height = memberData.getheight();
                    UserDB_API.User_Weight = memberData.getweight();
                    UserDB_API.Upd_Upload = memberData.getupd_upload();
                    UserDB_API.Ins_Upload = memberData.getins_upload();
                    UserDB_API.Del_Upload = memberData.getdel_upload();
                    // Placeholder values for fields the server does not return: four score pairs
                    // at zero and a fixed sync time.
                    UserDB_API.Average_Score = "0-0;0-0;0-0;0-0";
                    UserDB_API.Sync_Date = "2018-01-01 09:00:00";
                    UserDB_API.member_status = memberData.getMember_status();
                    UserDB_API.Area_Member_Id = memberData.getArea_member_id();
                    UserDB_API.Is_Able = 1;
                    // The Global code is compared with the server's code after
                    // Variable.getEncryptDataAndRemoveWrap, so both must be in the same encoded
                    // form; a match also points Variable.UserDB at the shared object.
                    if (member_code.contentEquals(UserDB_API.Member_Code)) {
                        UserDB_API.Is_Select = 1;
                        Variable.UserDB = UserDB_API;
                    } else {
                        UserDB_API.Is_Select = 0;
                    }
                    Log.d("Dana", "member_status:" + UserDB_API.member_status);
                    UserDB_API.InsertData();
                }
                // InsertData selects each new row, so the task's member is selected again here.
                UserDB_API.setCancelLastSelect();
                UserDB_API.onSelectNowUser(member_code);
                // Training days are requested for all members with no listener; the system record
                // is then saved and Variable.UserDB reloads whichever user is now selected.
                ApiConnection.getAiTrainingDay("all", null);
                Variable.NowSystem.Save();
                Variable.UserDB.getNowSelectUser();
            }

            // The three remaining handlers do nothing, so no user, a rejected request or a network
            // failure leaves the table as it was, which is empty if receiveIntent just cleared it.
            @Override
            public void onNoUser() {

            }

            @Override
            public void onRequestFail(String msg) {

            }

            @Override
            public void onNetworkOrServerFailed(String msg) {

            }
        });
    }

    /**
     * Below API 30 this returns true without checking runtime permissions; from API 30 on, only
     * all-files access reported by Environment.isExternalStorageManager counts.
     */
    public boolean getHaveReadWritePermissions() {
        boolean hasReadWritePermissions = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Pre Android 11
            hasReadWritePermissions = true;
        } else if (Environment.isExternalStorageManager()) {
            // Android 11 or above
            hasReadWritePermissions = true;
        }

        return hasReadWritePermissions;
    }

    /**
     * Returns false when storage access is missing, otherwise whatever writeGoToCourseTableCSV
     * returns; mConfig is fetched again if it is null.
     */
    public boolean checkTableContract(CourseProjectObject courseProjectObject) {
        if (mConfig == null) {
            mConfig = Config.getInstance(this);
        }
        boolean hasReadWritePermissions = getHaveReadWritePermissions();
        if (!hasReadWritePermissions) {
            return false;
        } else {
            //寫入到csv檔裡 有錯代表沒成功
            return getSystemTable.writeGoToCourseTableCSV(this,courseProjectObject, mConfig);
        }
    }

    /**
     * True when the fixed package has a launch intent; a package installed without a launcher
     * activity counts as absent.
     */
    public boolean checkHaveTable() {
        //檢查是否有安裝
        PackageManager pm = getPackageManager();
        Intent haveInstall = pm.getLaunchIntentForPackage("a.i.taiwantable");
        return haveInstall != null;
    }

    /**
     * Same launch-intent check for any package name passed in.
     */
    public boolean checkHaveInstallAPP(String appName) {
        //檢查是否有安裝
        PackageManager pm = getPackageManager();
        Intent haveInstall = pm.getLaunchIntentForPackage(appName);
        return haveInstall != null;
    }

    /**
     * Replaces all six shared database objects in Variable; UserDBAPI and RecordDBAPI are separate
     * instances from UserDB and RecordDB.
     */
    public void InitDataBase() {
        Variable.RecordDB = new RecordDB(this);
        Variable.NowSystem = new SystemDB(this);
        Variable.EnhanceDB = new EnhanceDB(this);
        Variable.UserDB = new UserDB(this);
        Variable.UserDBAPI = new UserDB(this);
        Variable.RecordDBAPI = new RecordDB(this);
    }

    public void InitService() {
    }

    /**
     * Unchecked generic cast: the type is erased, so a wrong type fails with ClassCastException
     * only where the caller assigns or uses the result.
     */
    public static <T> T cast(Object o) {
        return (T) o;
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver object, resets FirstOpen so the next onCreate measures the display
        // again, and closes the Home watcher, the shared progress dialog and any open alert.
        super.onDestroy();
        Log.d("MRAActivity", "onDestroy 關閉App " + page);
        if (backgroundMode) {
            Log.d("MRAActivity", "onDestroy 關閉service");
        }
        if (receiveByte != null) {
            receiveByte.onDestroy();
            receiveByte = null;
        }
        FirstOpen = 0;
        // stopWatch needs InitHomeWatcher to have run in onCreate; the field is then nulled so the
        // watcher is not reused.
        mHomeWatcher.stopWatch();
        mHomeWatcher = null;
        setCompletingRun();
        MyAlertDialog.closeAlertDialog();
        if (dialogAll != null) {
            dialogAll.cancel();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        // This will be called when the Home or Recents buttons
        // are pressed.

        // call super so Home or Recents can still proceed
        super.onUserLeaveHint();
        Log.d("MRAActivity", "onUserLeaveHint");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent KeyEvent) {
        Log.d("MRAActivity", "******************************************** onKeyDown keyCode:" + keyCode + " KeyEvent:" + KeyEvent);
        // Returning true consumes the back key, so no default handling runs; the app closes only
        // if the confirmation dialog is accepted.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyAlert.showDialogCommon(this, getString(R.string.warning), getString(R.string.CloseApp), getString(R.string.confirm), getString(R.string.Cancel), new MyAlert.OnDialogClickListener() {
                public void onDialogClick(View view, boolean isCheck) {
                    if (isCheck) {
                        Variable.KADAStatus = STATE_PAUSE;
                        // In a game, the exit goes through InGameLeaveProgram so the game can
                        // finish first; elsewhere the device gets CMD_End, the daily task is
                        // cleared and the links are closed after a delay.
                        if (page == Variable.PAGE.GamePage) {
                            InGameLeaveProgram();
                        } else {
                            if (page == Variable.PAGE.GameResultPage) {
                                Variable.nowResultActivity.removeTimer();
                            }
                            if (Global.baseProtocol != null) Global.baseProtocol.CMD_End();
                            Variable.setDailyTask(Variable.DailyTask.None);
                            // The 500 ms delay gives CMD_End time to go out before every link is
                            // closed; IsAppClose is set only on this Back path, not on Home.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("TAG", "******************************************** close BLE");
                                    Global.DisconnectAllBLE();
                                    backgroundMode = true;
                                    dialogAll = null;
                                    MRAActivity.this.setIntent(null);
                                    Variable.IsAppClose = true;
                                    MRAActivity.this.finish();
                                }
                            }, 500);
                        }
                    }
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, KeyEvent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private void InitHomeWatcher() {
        //得到Home鍵值
        mHomeWatcher = new HomeWatcher(this);
        // Home runs the same exit steps as a confirmed Back, but with no confirmation dialog and
        // without setting Variable.IsAppClose.
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                Log.e("MRAActivity", "onHomePressed");
                Variable.KADAStatus = STATE_PAUSE;
                if (page == Variable.PAGE.GamePage) {
                    Log.d("TAG", "******************************************** GamePage Home click");
                    InGameLeaveProgram();
                } else {
                    if (page == Variable.PAGE.GameResultPage) {
                        Variable.nowResultActivity.removeTimer();
                    }
                    if (Global.baseProtocol != null) Global.baseProtocol.CMD_End();
                    Variable.setDailyTask(Variable.DailyTask.None);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("TAG", "******************************************** close BLE");
                            Global.DisconnectAllBLE();
                            backgroundMode = true;
                            dialogAll = null;
                            MRAActivity.this.setIntent(null);
                            MRAActivity.this.finish();
                        }
                    }, 500);
                }
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        mHomeWatcher.startWatch();
    }

    /**
     * Sends CMD_End, waits 1000 ms, then asks the game activity to leave. If leaveGame returns
     * false the app stays open; if true, the task is cleared and after another 1300 ms the links
     * are dropped and the activity finishes, about 2.3 s after the call.
     */
    private void InGameLeaveProgram() {
        Log.d("TAG", "******************************************** InGameLeaveProgram");
        // IsPause is set even when no protocol exists, in which case nothing else happens.
        Variable.IsPause = true;
        if (Global.baseProtocol != null) {
            Global.baseProtocol.CMD_End();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (Variable.nowGameActivity.leaveGame()) {
                        Variable.setDailyTask(Variable.DailyTask.None);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("TAG", "******************************************** close BLE");
                                Global.DisconnectAllBLE();
                                backgroundMode = true;
                                dialogAll = null;
                                MRAActivity.this.setIntent(null);
                                MRAActivity.this.finish();
                            }
                        }, 800+500);
                    }
                    Log.d("MyWriteThread", "Game End");
                }
            }, 1000);//指令都發送後再退出
        }
    }

    @Override
    public void onBtStateChanged(boolean opened) {
        if (Variable.DEBUG_MODE) {
            Logger.d(opened);
        }
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "onBtStateChanged");
        }
    }

    @Override
    public void onBackPressed() {
        // Drops every Bluetooth link at once, with no end command or delay, then finishes;
        // super.onBackPressed finishes the activity as well.
        Variable.KADAStatus = STATE_PAUSE;
        Global.DisconnectAllBLE();
        this.finish();
        super.onBackPressed();
    }

    @Override
    public void onScanResult(String macAddress, String name, int rssiValue) {
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "onScanResult");
        }
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "kim = name=" + name);
        }
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "kim = mac=" + macAddress);
        }
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "kim = rssi=" + rssiValue);
        }
        // 確認目前的狀態
        if (Variable.KADAStatus != STATE_PAIR)
            return;
        // Only devices advertising exactly the expected name are forwarded, and they go to
        // Variable.NowActivity, which need not be this activity.
        if (name.contentEquals("KADA") == false)
            return;
        // 顯示裝置資訊
        Variable.NowActivity.UpdateScanResult(macAddress);
    }

    @Override
    public void onConnectionState(BaseProtocol.ConnectState state, String address) {
        if (Variable.DEBUG_MODE) {
            Logger.d(state);
        }
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "1112 state=" + state);
        }
        switch (state) {
            case ScanFinish:
                if (Variable.KADAStatus != STATE_PAIR)
                    return;
                Variable.NowActivity.UpdateScanFinish();
                break;
            // A connect event for an address with no registered protocol is ignored; otherwise the
            // current activity is told which address connected.
            case Connected: {
                BaseProtocol mBaseProtocol = Global.getBaseProtocol(address);
                if (mBaseProtocol == null)
                    return;
                if (Variable.DEBUG_MODE) {
                    Log.d(TAG, "1112 activity 收到連接成功的訊息 macaddress=" + address);
                }
                if (mBaseProtocol.isConnected() == true) {
                    if (Variable.DEBUG_MODE) {
                        Log.d(TAG, "1112 CMD_readSensorData");
                    }
                }
                Variable.NowActivity.UpdateConnectDetect( address);
            }
           break;
            case Disconnect:
                if (Variable.DEBUG_MODE) {
                    Log.d(TAG, "1112 Disconnect address=" + address);
                }
                // The inner breaks leave only this switch; KADAStatus values other than pairing
                // and training ignore the disconnect.
                switch (Variable.KADAStatus) {
                    case STATE_PAIR: {
                        if (Variable.DEBUG_MODE) {
                            Log.d(TAG, "1112 Disconnect SpozStatus=STATE_PAIR");
                        }
                        Global.getBaseProtocol(address);
                        // While pairing, only the Bluetooth page is told about the loss.
                        if (page == Variable.PAGE.BluetoothPage) {
                            Variable.NowActivity.UpdateDisconnectDetect( address);
                        }
                    }
                    break;
                    case STATE_TRAINING: {
                        int orderNum = Global.getOrderByMac(address);
                        if (Variable.DEBUG_MODE) {
                            Log.d(TAG, "1112 Disconnect SpozStatus=STATE_TRAINING");
                        }
                        // A device with order number 0 is removed from Global and not reconnected;
                        // any other order is reported and then reconnected.
                        if (orderNum == 0){
                            Global.clearBaseProtocol(address);
                            break;
                        }
                        // 次要KADA連接斷裂
                        if (Variable.DEBUG_MODE) {
                            Log.d(TAG, "1112 kim connect again--" + address);
                        }
                        BaseProtocol mBaseProtocol = Global.getBaseProtocol(address);
                        Variable.NowActivity.UpdateDisconnectDetect( address);
                        // The BLE_TRY_CONNECT check avoids a second connect call while an attempt
                        // for the same address is still pending.
                        if (mBaseProtocol.getBleStatus() != BaseProtocol.BLE_TRY_CONNECT) {
                            mBaseProtocol.connect(address, 1);
                        }
                    }
                    break;
                }
                break;
        }
    }

    /**
     * Creates and shows a new dialog on act and stores it in the static pDialog, which
     * setCompletingRun later dismisses.
     */
    public void setStartingRunProgressDialog(String msg, boolean setIndeterminate, boolean setCancelable, Activity act) {
        pDialog = new ProgressDialog(act);
        // 設定進度條訊息
        pDialog.setMessage(msg);
        // 設定進度條是否為不明確
        pDialog.setIndeterminate(setIndeterminate);
        // 設定進度條是否可以按返回鍵取消
        pDialog.setCancelable(setCancelable);
        // 顯示ProgressDialog
        pDialog.show();
    }

    public void setCompletingRun() {
        if (pDialog != null) {
            pDialog.dismiss();
        }
        pDialog = null;
    }

    /**
     * Marks the link as lost and shows a dialog that cannot be cancelled; its only button leaves
     * any game, releases the receiver, and opens BluetoothActivity with Reconnect set to true
     * before finishing.
     */
    public void BluetoothDisconnection() {
        Variable.BLE_UnLink = true;
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setTitle(R.string.ble_connecterror);
        dlgAlert.setMessage(R.string.ble_reconnect);
        dlgAlert.setCancelable(false);
        dlgAlert.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (page == Variable.PAGE.GamePage) {
                            Variable.nowGameActivity.leaveGame();
                        }
                        if (receiveByte != null) {
                            receiveByte.onDestroy();
                            receiveByte = null;
                        }
                        dialogAll = null;
                        Intent intent = new Intent(MRAActivity.this, BluetoothActivity.class);
                        intent.putExtra("Reconnect", true);
                        overridePendingTransition(android.R.anim.fade_in,
                                android.R.anim.fade_out);
                        startActivity(intent);
                        finish();
                    }
                });

        // The dialog is shown only while the activity is not finishing, since a finishing
        // activity's window can no longer host it; otherwise the loss is only logged.
        if (!isFinishing()) {
            dialogAll = dlgAlert.show();
        } else {
            Log.d(TAG, "斷線  page:" + page);
        }
    }

    /**
     * Opens the system Wi-Fi picker through its intent action; unlike the other warnings, this
     * activity stays open.
     */
    public void noWifiPleaseCheck() {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setTitle(R.string.msg_nowifi);
        dlgAlert.setMessage(R.string.msg_setwifi);
        dlgAlert.setCancelable(false);
        dlgAlert.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialogAll = null;
                        startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                    }
                });

        if (!isFinishing()) {
            dialogAll = dlgAlert.show();
        } else {
            Log.d(TAG, "斷線  page:" + page);
        }
    }

    /**
     * Confirming releases the receiver, drops all links and opens BluetoothActivity without the
     * Reconnect extra.
     */
    public void setMachineNoReply() {
        Log.d("TAG", "++++++++++++++++++++++++++++++++++++++++++++++ setMachineNoReply");
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setTitle(R.string.errorMessage);
        dlgAlert.setMessage(R.string.machineLinkFail);
        dlgAlert.setCancelable(false);
        dlgAlert.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (receiveByte != null) {
                            receiveByte.onDestroy();
                            receiveByte = null;
                        }
                        // A Course task survives this reset; any other task becomes None.
                        if (Variable.getDailyTask() != Variable.DailyTask.Course) {
                            Variable.setDailyTask(Variable.DailyTask.None);
                        }
                        Global.DisconnectAllBLE();
                        dialogAll = null;
                        Intent intent = new Intent(MRAActivity.this, BluetoothActivity.class);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        startActivity(intent);
                        finish();
                    }
                });

        if (!isFinishing()) {
            dialogAll = dlgAlert.show();
        }
    }

    /**
     * Looks only at the most recent task; since API 21 getRunningTasks returns just the caller's
     * own tasks, and the name must be fully qualified to match topActivity.
     */
    public boolean isActivityRunning(Context context, String activityClassName) {
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> recentTasks = activityManager
                .getRunningTasks(1);
        if (recentTasks != null && recentTasks.size() > 0) {
            ActivityManager.RunningTaskInfo task = recentTasks.get(0);
            if (activityClassName.equals(task.topActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The protocol data callbacks here only log, and only when Variable.DEBUG_MODE is set.
     */
    @Override
    public void onReadActionDetect(int action, String address) {
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "1112 onReadActionDetect mac=" + address);
        }
    }

    @Override
    public void onPairAction(int action, String address, int order) {
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "1112 onPairAction mac=" + address);
        }
    }

    public void UpdateActionDetect(int action, String address) {
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "1112 UpdateActionDetect mac=" + address);
        }
    }

    /**
     * The base version turns every disconnect report into the reconnect dialog of
     * BluetoothDisconnection.
     */
    public void UpdateDisconnectDetect(String mac) {
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "1112 UpdateDisconnectDetect mac=" + mac);
        }
        BluetoothDisconnection();
    }

    public void UpdateConnectDetect(String mac) {
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "1112 UpdateDisconnectDetect mac=" + mac);
        }
    }

    public void UpdateScanResult(String mac) {
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "1112 UpdateScanResult mac=" + mac);
        }
    }

    public void UpdateScanFinish() {
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "1112 UpdateScanFinish");
        }
    }

    /**
     * Subclass hooks; this class never calls them, so each subclass chooses when they run.
     */
    public abstract void InitInterface();

    public abstract void InitParameter();

    public abstract void InitTouch();

}
