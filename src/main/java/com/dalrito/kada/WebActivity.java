/*
 * Shows one of three member web pages in a WebView, picked by the IsPassport and CanPageJump
 * extras, and turns "com" links clicked in those pages into training actions. setWebView builds
 * the url into nowURL_, but the page is first loaded only after a connection test two seconds
 * later; page loads and the refresh gesture keep nowURL_ on the last ordinary page. A
 * start-training link stores the member data from its JSON and then runs the end-game chain
 * CheckState, tryReSendState, trySendSnakeMove, SendEndGame and waitGameState. Each step re-posts
 * itself once a second on the shared handler and counts misses in receiveFailCount. The chain ends
 * either in GoGamePlay, which marks the daily task Play and finishes, or in a dialog that marks it
 * Unlink and finishes.
 */
package com.dalrito.kada;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalrito.Helper.CustomWebView;
import com.dalrito.Helper.ProgressBarHelper;
import com.dalrito.api.ApiConnection;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.data.AIExerciseObject;
import com.dalrito.library.DownloaderFile;
import com.dalrito.library.HomeWatcher;
import com.dalrito.library.Parameter;
import com.dalrito.library.StringAnalysis;
import com.dalrito.library.Variable;
import com.dalrito.protocol.BaseProtocol;
import com.dalrito.protocol.Global;
import com.dalrito.protocol.KADAProtocol;
import com.dalrito.service.ReceiveByteIntentService;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends Activity {
    private String TAG = WebActivity.class.getSimpleName();
    @BindView(R.id.webTitle)
    TextView webTitle;
    @BindView(R.id.web)
    CustomWebView webView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.swipe_contain)
    SwipeRefreshLayout swipeRefresh;

    /**
     * Url that the refresh gesture and the connection check load; set by setWebView and moved to
     * each non-"com" url the page opens or finishes.
     */
    private String nowURL_ = "";
    /**
     * Read from the launching intent in onCreate; together they pick which of the three pages
     * setWebView builds.
     */
    private boolean IsPassport = false;
    private boolean CanPageJump = true;

    /**
     * Receiver created by CheckState for the machine's replies; every ending branch of the
     * end-game chain calls its onDestroy.
     */
    private ReceiveByteIntentService receive = null;
    /**
     * Misses counted by the polling steps; each step compares it with 5 to decide when to move on
     * or give up.
     */
    private int receiveFailCount = 0;

    /**
     * Static, so the spinner reference is shared by every instance of this activity; showDialog
     * opens at most one while it is non-null.
     */
    private static Dialog dialog;
    /**
     * Progress dialog shown while the end-game chain runs; setCompletingRun dismisses it and sets
     * it to null.
     */
    private static ProgressDialog pDialog;

    private HomeWatcher mHomeWatcher;
    /** Runs the page's delayed steps, so that they end with the page. */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
        // Binding must come before InitParameter, which uses the bound views straight away.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // Missing extras give the daily task page, since IsPassport defaults to false, and for
        // passport pages the profile page, since CanPageJump defaults to true.
        IsPassport = intent.getBooleanExtra("IsPassport", false);
        CanPageJump = intent.getBooleanExtra("CanPageJump", true);

        Log.d("TAG", "******************************************** webActivity");
        InitParameter();
        InitHomeWatcher();
    }

    public void InitParameter() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads nowURL_, the last ordinary page, never a "com" link the page tried to
                // open.
                webView.loadUrl(nowURL_);
            }
        });
        swipeRefresh.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                // Lets the pull-to-refresh gesture start only when the page is scrolled to its
                // top; otherwise the swipe scrolls the page.
                return webView.getScrollY() > 0;
            }
        });

        // requestPermissions returns at once, so setWebView below runs before the user answers.
        if (ActivityCompat.checkSelfPermission(WebActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    WebActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    0
            );
        }

        setWebView();
        // A pending Course task runs the end-game chain at once when daily data exist; in both
        // branches the task is reset to None, so it reads None after this block.
        if (Variable.getDailyTask() == Variable.DailyTask.Course) {
            Variable.setDailyTask(Variable.DailyTask.None);
            if (Parameter.getDailyDataSize() > 0) {
                CheckState();
            }
        } else {
            Variable.setDailyTask(Variable.DailyTask.None);
        }
        Log.d("TAG", "+++++++++++++++++++++++++++++++++++++++++++++ WebActivity: " + Variable.getDailyTask());
    }

    private void InitHomeWatcher() {
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                Log.e(TAG, "onHomePressed");
                // Stops the machine at once when home is pressed, if a protocol is connected.
                Variable.KADAStatus = 0;
                BaseProtocol baseProtocol = Global.baseProtocol;
                if (baseProtocol != null)
                    baseProtocol.CMD_End();

                // Posted on its own Handler rather than the field, so removeCallbacksAndMessages
                // in onDestroy does not cancel this shutdown.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Log.d("TAG", "******************************************** close BLE");
                        Global.DisconnectAllBLE();
                        Parameter.setReset();
                        // finishAffinity, from API 16, also closes the activities below this one
                        // in the task; older systems only finish this one.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            Variable.IsAppClose = true;
                            finishAffinity();
                        } else {
                            Variable.IsAppClose = true;
                            finish();
                        }
                    }
                }, 500);
            }

            @Override
            public void onHomeLongPressed() {

            }
        });
        mHomeWatcher.startWatch();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "******************************************** onKeyDown keyCode:" + keyCode + " KeyEvent:" + event);
        // Clearing the task on back keeps a later screen from acting on it; the key itself still
        // goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Variable.setDailyTask(Variable.DailyTask.None);
        }

        return super.onKeyDown(keyCode, event);
    }

    private void setWebView() {
        // The url is the api_url resource plus a path chosen below; each path carries the member
        // id passed through ApiEncrypt.getBase64 and ends with the system language.
        String URLroot = getResources().getString(R.string.api_url);
        String URLpart2 = "", date;
        if (IsPassport == true) {
            if (CanPageJump == false) { // 跳轉到每日報告
                webTitle.setText(getResources().getString(R.string.daily_report));
                date = Variable.GetDate();
                URLpart2 = "/spoz/login/member_daily_report/web/start_date/end_date/" + ApiEncrypt.getBase64(Variable.UserDB.Area_Member_Id) + "/" + Variable.getSysLanguage();
                // The date fills both placeholders, so the report spans one day: with date D the
                // path becomes .../web/D/D/<id>/<language>.
                URLroot = (URLroot + URLpart2).replace("start_date", date).replace("end_date", date);
            } else {
                webTitle.setText(getResources().getString(R.string.historyRecord));
                URLpart2 = "/spoz/login/member_profile/" + ApiEncrypt.getBase64(Variable.UserDB.Area_Member_Id) + "/kada/" + Variable.getSysLanguage();
                URLroot += URLpart2;
            }
        } else {
            webTitle.setText(getResources().getString(R.string.dailyTraining));
            URLpart2 = "/spoz/login/member_daily_task/" + ApiEncrypt.getBase64(Variable.UserDB.Area_Member_Id) + "/" + Variable.getSysLanguage();
            URLroot += URLpart2;
        }
        Log.d("WebActivity", "url= " + URLroot);

        // Only stored here; webStateCheck loads it once the connection test succeeds.
        nowURL_ = URLroot;
        if (Build.VERSION.SDK_INT >= 21) {
            WebSettings webSetting = webView.getSettings();
            // Compatibility mode lets a secure page load some plain-http content; the setting
            // exists from API 21.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // This spinner stays until onPageFinished or a failed connection test closes it.
        showDialog();
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                showDialog();
                Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> url:" + url);
                // The first three characters decide it: urls starting with "com" are app links
                // from the page, not pages to load.
                String backstr = url.substring(0, 3);
                if (backstr.contentEquals("com")) {
                    String[] strUrl = url.split("//");
                    if (strUrl.length > 0) {
                        // The split above works on the raw url, while the analysis also gets this
                        // decoded copy.
                        url = Uri.decode(url);
                        AIExerciseObject data = StringAnalysis.getAnalysisText(strUrl, url);
                        // A start-training link stores its JSON data and runs CheckState only when
                        // that JSON parses.
                        if (data.StartTraining == true) {
                            Variable.setDailyTask(Variable.DailyTask.None);
                            if (encodeJson(data.json))
                                CheckState();

                            // Reports the link as handled from API 23; below that false is
                            // returned and the WebView goes on with the url itself.
                            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
                        } else {
                            // A link for training on another machine only shows the notice dialog.
                            if (data.isTraining == true) {
                                gotoOtherMachineDoing(data);
                                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
                            } else {
                                // Any other app link is loaded in its decoded form.
                                view.loadUrl(url);
                            }
                        }
                    }
                } else {
                    // Ordinary pages become the refresh target and are loaded here.
                    nowURL_ = url;
                    view.loadUrl(url);
                }
                // Returns true, meaning handled, below API 26, and false from API 26, where the
                // WebView then also goes on with the url itself.
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> onPageFinished url:" + url);
                url = Uri.decode(url);
                // A page whose url ends in "#" keeps the spinner up; any other finished page
                // closes it.
                if (url.substring(url.length() - 1).contentEquals("#")) {
                    showDialog();
                } else {
                    closeDialog();
                }

                String backstr = url.substring(0, 3);
                // App links never become the refresh target.
                if (!backstr.contentEquals("com")) {
                    nowURL_ = url;
                }
                // Ends the pull-to-refresh indicator whether or not the load came from a swipe.
                swipeRefresh.setRefreshing(false);
            }
        });

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                showDialog();
                // downloadBySystem closes the spinner opened just above and hands the url, content
                // disposition and mime type to DownloaderFile.
                downloadBySystem(url, contentDisposition, mimetype);
            }
        });

        // The first page load waits two seconds for this check; it is posted on handler, so
        // onDestroy cancels it if the activity ends sooner.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webStateCheck();
            }
        }, 2000);
    }

    private void webStateCheck() {
        ApiConnection.testConnection(new ApiConnection.OnTestConnectionListener() {
            @Override
            public void onRequestSuccess(String message) {
                Log.d(TAG, "testConnection Request Success message: " + message);
                // Success loads the built url; this is the page's first load.
                webView.loadUrl(nowURL_);
            }

            @Override
            public void onRequestFail(String message) {
                Log.d(TAG, "testConnection Request Fail message: " + message);
                // On either failure the spinner closes and the Wi-Fi dialog appears; nothing loads
                // until a swipe refresh loads nowURL_.
                closeDialog();
                noWifiPleaseCheck();
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
                Log.d(TAG, "testConnection Network Or Server Failed message: " + message);
                closeDialog();
                noWifiPleaseCheck();
            }
        });
    }

    private void downloadBySystem(String url, String contentDisposition, String mimetype) {
        Toast.makeText(WebActivity.this, getString(R.string.downloadStart), Toast.LENGTH_SHORT).show();
        closeDialog();
        new DownloaderFile().execute(url, contentDisposition, mimetype);
    }

    @OnClick(R.id.start_bt)
    public void onViewClicked(View view) {
        Log.d("TAG", "******************************************** start_bt");
        // The button steps back through web history first, and leaves for MainActivity only when
        // no history is left.
        if (webView.canGoBack()) {
            webView.goBack();
            // The spinner closes when the previous page reports finished.
            showDialog();
        } else {
            Variable.setDailyTask(Variable.DailyTask.None);
            goMain();
        }
    }

    private void goMain() {
        Log.d("TAG", "******************************************** goMain");
        Intent intent = new Intent(WebActivity.this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // finish removes this screen, so back from MainActivity does not return here.
        finish();
    }

    public void gotoOtherMachineDoing(AIExerciseObject data) {
        String machineName;
        // Maps the machine kind to a display name; a kind not listed gives an empty name.
        if (data.KIND == Parameter.dalriTo.brainrich_community || data.KIND == Parameter.dalriTo.brainrich) {
            machineName = getResources().getString(R.string.BrainRichMachine);
        } else if (data.KIND == Parameter.dalriTo.soda) {
            machineName = getResources().getString(R.string.SODAMachine);
        } else if (data.KIND == Parameter.dalriTo.me_soda_community || data.KIND == Parameter.dalriTo.me_soda) {
            machineName = getResources().getString(R.string.MeSODAMachine);
        } else if (data.KIND == Parameter.dalriTo.spoz_community) {
            machineName = getString(R.string.SPOZMachine);
        } else {
            machineName = "";
        }

        // The name goes in by a plain text replace of the "%1$d" marker, not String.format, so a
        // string without that marker shows unchanged.
        String gotoOtherMachine = getResources().getString(R.string.gotoOtherMachine).replace("%1$d", machineName);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_daily, null);
        TextView dialog_message = view.findViewById(R.id.dialog_message);
        dialog_message.setText(gotoOtherMachine);
        TextView dialog_goNext = view.findViewById(R.id.dialog_goNext);
        dialog_goNext.setText(R.string.Daily_Next_OK);
        dialog_goNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also closes the page spinner that shouldOverrideUrlLoading opened for this link.
                alertDialog.cancel();
                closeDialog();
            }
        });
        alertDialog.setView(view);
        // Not cancelable, so the button is the only way out.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void showDialog() {
        // At most one spinner: a call while one is referenced does nothing.
        if (dialog != null) {
            return;
        }
        dialog = ProgressBarHelper.showProgressDialog(this, new ProgressBarHelper.OnBackPressedListener() {
            @Override
            public void onBackPressedCancel(Dialog dialog) {
                ProgressBarHelper.dismissProgressDialog(dialog);
                // Back on the spinner dismisses it and passes the key to the activity's own back
                // handling.
                WebActivity.this.onBackPressed();
            }
        });
    }

    private void closeDialog() {
        if (dialog != null) {
            ProgressBarHelper.dismissProgressDialog(dialog);
            // Setting the field to null lets the next showDialog open a new spinner.
            dialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static spinner reference so it does not outlive this activity, and ends the
        // machine check with it.
        closeDialog();
        // Cancels every step still pending on handler: the delayed connection check, any end-game
        // polling and a waiting GoGamePlay.
        handler.removeCallbacksAndMessages(null);
        // receive is created only by CheckState, so it may still be null here.
        if (receive != null) receive.onDestroy();
        setCompletingRun();
        mHomeWatcher.stopWatch();
        mHomeWatcher = null;
    }

    /**
     * Copies account and memberCode from the link's JSON into Global, Variable and Parameter;
     * returns false only when the JSON fails to parse or lacks either key, and then CheckState is
     * skipped.
     */
    private boolean encodeJson(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            String account = jsonObj.getString("account");
            String memberCode = jsonObj.getString("memberCode");
            Global.setAccount(account);
            Global.setMemberCode(memberCode);
            Variable.NowSystem.account = account;

            // Switches the selected user when the link belongs to another member; a matching code
            // keeps the current selection.
            if (Variable.UserDB.Member_Code.contentEquals(memberCode) == false) {
                Variable.UserDB.SelectByMember(memberCode);
                Variable.UserDB.setCancelLastSelect();
                Variable.UserDB.onSelectNowUser(Variable.UserDB.Member_Code);
            }
            Parameter.setMemCode(memberCode);

            // Training days are requested only when Parameter accepts the JSON, but true is
            // returned either way.
            if (Parameter.encodingJson(json)) {
                ApiConnection.getAiTrainingDay("all", null);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 檢視連線狀態
     */
    private void CheckState() {
        // Step 1 of the end-game chain: send CMD_GameTypeData(Manual_Control) and poll getEndMsg
        // once a second. With no machine connected, the no-reply dialog is shown right away.
        receiveFailCount = 0;
        // Cleared before sending, so a flag left over from an earlier run cannot end the polling
        // at once.
        Variable.getEndMsg = false;
        final BaseProtocol baseprotocol = Global.baseProtocol;
        if (baseprotocol != null) {
            // A new receiver is made for every check and set to game-state mode before the command
            // goes out.
            receive = new ReceiveByteIntentService();
            receive.onGameStateCheck();
            receive.NowMode = ReceiveByteIntentService.TrainingMode.GAME_MODE;
            baseprotocol.CMD_GameTypeData(KADAProtocol.Manual_Control);
            // Not cancelable, so the user waits until the chain ends.
            setStartingRunProgressDialog(getString(R.string.EndTheGame), false, false, WebActivity.this);

            // First poll after one second; a miss sets receiveFailCount to 1 and hands over to
            // tryReSendState.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Variable.getEndMsg == false) {
                        receiveFailCount++;
                        tryReSendState(baseprotocol);
                    } else {
                        receive.onDestroy();
                        // A reply ends the chain: one second later the progress dialog closes, the
                        // task becomes Play and the activity finishes.
                        GoGamePlay(1000);
                    }
                }
            }, 1000);
        } else
            setMachineNoReply();
    }

    /**
     * 5次沒回應 通知結束
     */
    private void tryReSendState(final BaseProtocol baseprotocol) {
        // Each pass waits a second and counts a miss, re-sending on counts 2, 3 and 4; with no
        // reply Manual_Control goes out at 0, 2, 3 and 4 s and the snake step starts at 5 s.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Variable.getEndMsg == false) {
                    receiveFailCount++;
                    if (receiveFailCount == 5) {
                        // On the fifth miss the receiver switches to snake mode and the snake
                        // commands are tried instead.
                        receive.NowMode = ReceiveByteIntentService.TrainingMode.Snake_Mode;
                        trySendSnakeMove(baseprotocol);
                    } else {
                        baseprotocol.CMD_GameTypeData(KADAProtocol.Manual_Control);
                        tryReSendState(baseprotocol);
                    }
                } else {
                    receive.onDestroy();
                    GoGamePlay(1000);
                }
            }
        }, 1000);
    }

    private void trySendSnakeMove(final BaseProtocol baseprotocol) {
        receive.NowMode = ReceiveByteIntentService.TrainingMode.Snake_Mode;
        // A zero snake move now, a zero back command one second later, then SendEndGame starts
        // with the count and flag reset.
        baseprotocol.CMD_snakeMoveData(0, 0);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                baseprotocol.COD_snakeBackData(0);
                receiveFailCount = 0;
                // Cleared before SendEndGame polls it, so only a change after this point counts.
                Variable.IsESCAPED = false;
                SendEndGame(baseprotocol);
            }
        }, 1000);
    }

    /**
     * Polls IsESCAPED once a second; the check comes before the increment, so with no escape the
     * count runs 0 to 5 and the sixth poll, about six seconds in, gives up with the no-reply
     * dialog.
     */
    private void SendEndGame(final BaseProtocol baseprotocol) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("TAG", "++++++++++++++++++++++++++++++++++++++++++++++ receiveFailCount:" + receiveFailCount);
                if (Variable.IsESCAPED == true) {
                    receive.NowMode = ReceiveByteIntentService.TrainingMode.End_Mode;
                    // Once the escape is seen, CMD_GameStartOrEnd is sent and waitGameState waits
                    // for the end message with a fresh count.
                    baseprotocol.CMD_GameStartOrEnd();
                    receiveFailCount = 0;
                    waitGameState();
                } else {
                    if (receiveFailCount == 5) {
                        setCompletingRun();
                        receive.onDestroy();
                        setMachineNoReply();
                    } else {
                        SendEndGame(baseprotocol);
                    }
                    // Runs after the check, so on the pass that gives up the count ends at 6;
                    // CheckState resets it before it is used again.
                    receiveFailCount++;
                }
            }
        }, 1000);
    }

    /**
     * Same six-poll pattern as SendEndGame, now waiting for getEndMsg; on timeout the Bluetooth
     * dialog is shown when Variable.BLE_UnLink is set, otherwise the no-reply dialog.
     */
    private void waitGameState() {
        receive.NowMode = ReceiveByteIntentService.TrainingMode.End_Mode;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("TAG", "++++++++++++++++++++++++++++++++++++++++++++++ waitGameState:" + receiveFailCount + "  Variable.getEndMsg:" + Variable.getEndMsg);
                if (Variable.getEndMsg == false) {
                    if (receiveFailCount == 5) {
                        setCompletingRun();
                        receive.onDestroy();

                        if (Variable.BLE_UnLink)
                            BluetoothDisconnection();
                        else
                            setMachineNoReply();
                    } else {
                        waitGameState();
                    }
                } else {
                    receive.onDestroy();
                    // Success here waits five seconds, not one, before the task becomes Play and
                    // the activity finishes.
                    GoGamePlay(5000);
                }
                receiveFailCount++;
            }
        }, 1000);
    }

    private void GoGame() {
    }

    private void GoGamePlay(int millisecond) {
        // Posted on handler, so an activity destroyed during the wait never sets Play.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setCompletingRun();
                Variable.setDailyTask(Variable.DailyTask.Play);
                finish();
            }
        }, millisecond);
    }

    public void noWifiPleaseCheck() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_nowifi);
        builder.setMessage(R.string.msg_setwifi);
        builder.setCancelable(false);
        // The only button opens the system Wi-Fi picker; pressing it also closes the dialog and
        // leaves the page unloaded.
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // 進入系統Wifi網路選擇
                startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
            }
        });
        builder.show();
    }

    /**
     * Ends a failed machine check: confirming releases the receiver, drops every Bluetooth link,
     * marks the task Unlink and finishes.
     */
    public void setMachineNoReply() {
        Log.d("TAG", "++++++++++++++++++++++++++++++++++++++++++++++ setMachineNoReply");
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle(R.string.errorMessage);
        build.setMessage(R.string.machineLinkFail);
        build.setCancelable(false);
        build.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (receive != null) {
                    receive.onDestroy();
                    receive = null;
                }
                Global.DisconnectAllBLE();
                Variable.setDailyTask(Variable.DailyTask.Unlink);
                finish();
            }
        });
        build.show();
    }

    /**
     * Works like setMachineNoReply but keeps the Bluetooth links; the flag is set on entry even
     * when waitGameState already found it set.
     */
    public void BluetoothDisconnection() {
        Variable.BLE_UnLink = true;
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle(R.string.ble_connecterror);
        build.setMessage(R.string.ble_reconnect);
        build.setCancelable(false);
        build.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (receive != null) {
                    receive.onDestroy();
                    receive = null;
                }
                Variable.setDailyTask(Variable.DailyTask.Unlink);
                finish();
            }
        });
        build.show();
    }

    public void setStartingRunProgressDialog(String text, boolean state, boolean cancel, Activity activity) {
        pDialog = new ProgressDialog(activity);
        pDialog.setMessage(text);
        // state sets indeterminate and cancel sets cancelable.
        pDialog.setIndeterminate(state);
        pDialog.setCancelable(cancel);
        pDialog.show();
    }

    /**
     * Dismisses and forgets the progress dialog; a second call, such as the one in onDestroy after
     * the chain, does nothing.
     */
    public void setCompletingRun() {
        if (pDialog != null) {
            pDialog.dismiss();
        }
        pDialog = null;
    }

    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs from 0 to 100; the bar shows while loading and hides at 100.
            progressBar.setProgress(newProgress);
            progressBar.setVisibility((newProgress < 100) ? View.VISIBLE : View.GONE);
            super.onProgressChanged(view, newProgress);
        }
    }
}
