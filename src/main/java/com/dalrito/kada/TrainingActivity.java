/*
 * Shows five mode choices and, once one is picked, runs a timed exchange with the connected
 * machine before opening the game screen. A click stores a Bundle of Type, Time and Level in
 * bundle_, then CheckState starts a chain of one-second Handler callbacks. The chain sends a
 * manual-control command and polls Variable.getEndMsg. After five misses it sends snake move and
 * back commands, polls Variable.IsESCAPED, sends a start-or-end command and polls getEndMsg again.
 * The stages share receiveFailCount as their retry counter and the receive service, whose NowMode
 * changes per stage; success leads to GameActivity and a timeout leads to setMachineNoReply.
 */
package com.dalrito.kada;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalrito.data.EnhanceData;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;
import com.dalrito.protocol.BaseProtocol;
import com.dalrito.protocol.Global;
import com.dalrito.protocol.KADAProtocol;
import com.dalrito.service.ReceiveByteIntentService;

import java.util.ArrayList;

public class TrainingActivity extends MRAActivity {

    /**
     * Filled in when ButterKnife.bind runs in onCreate; each tile and its label lead to the same
     * mode.
     */
    @BindView(R.id.trainingView1) View exerciseView1;
    @BindView(R.id.trainingView2) View trainingView2;
    @BindView(R.id.trainingView3) View challengeView3;
    @BindView(R.id.trainingView4) View gameView4;
    @BindView(R.id.trainingView5) View testView5;

    @BindView(R.id.trainingText1) TextView textExercise;
    @BindView(R.id.trainingText2) TextView textTraining;
    @BindView(R.id.trainingText3) TextView textChallenge;
    @BindView(R.id.trainingText4) TextView textGame;
    @BindView(R.id.trainingText5) TextView textTest;
    @BindView(R.id.imgBack) ImageView btnBack;

    /**
     * Rows from EnhanceDB; indexes 0 to 2 supply Time and Level for the first three modes. It
     * stays an empty list when onCreate takes the unlinked path.
     */
    private ArrayList<EnhanceData> list = new ArrayList<>();

    /**
     * Created anew by each CheckState; its NowMode tells which reply the current stage waits for,
     * and each stage that ends the exchange calls onDestroy on it.
     */
    private ReceiveByteIntentService receive = null;

    // ----------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training);
        // Must follow setContentView so the bound ids exist in the layout; binding also attaches
        // the click handlers that call onViewClicked.
        ButterKnife.bind(this);

        page = Variable.PAGE.TrainingPage;
        // Bluetooth 連接狀態
        Variable.NowActivity = TrainingActivity.this;
        // With the link flagged down the init steps are skipped, so list is never loaded.
        if (Variable.BLE_UnLink) BluetoothDisconnection();
        else {
            InitParameter();
            InitInterface();
            InitTouch();
        }
    }

    // ==================================================================================================== InitParameter
    @Override
    public void InitParameter() {
        // 抓取DB資料
        list = Variable.EnhanceDB.SelectAll();
    }

    @Override
    public void InitInterface() {

    }

    @Override
    public void InitTouch() {

    }

    /**
     * Each mode puts Type, adds Time and Level from getBundleValue and keeps the Bundle in
     * bundle_, because the delayed callbacks read it seconds later, then calls CheckState. The
     * second argument is 0, 1 or 2 to read a list row, or 50 and 99 for the fixed game and test
     * values.
     */
    @OnClick({R.id.trainingView1, R.id.trainingView2, R.id.trainingView3, R.id.trainingView4,
            R.id.trainingView5, R.id.trainingText1, R.id.trainingText2, R.id.trainingText3,
            R.id.trainingText4, R.id.trainingText5, R.id.imgBack})
    public void onViewClicked(View view) {
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.trainingView1:
            case R.id.trainingText1:
                bundle.putInt("Type", Global.exerciseMode);
                bundle = getBundleValue(bundle, 0);
                bundle_ = bundle;
                CheckState();
                break;
            case R.id.trainingView2:
            case R.id.trainingText2:
                bundle.putInt("Type", Global.trainingMode);
                bundle = getBundleValue(bundle, 1);
                bundle_ = bundle;
                CheckState();
                break;
            case R.id.trainingView3:
            case R.id.trainingText3:
                bundle.putInt("Type", Global.challengeMode);
                bundle = getBundleValue(bundle, 2);
                bundle_ = bundle;
                CheckState();
                break;
            case R.id.trainingView4:
            case R.id.trainingText4:
                bundle.putInt("Type", Global.gameMode);
                bundle = getBundleValue(bundle, 50);
                bundle_ = bundle;
                CheckState();
                break;
            case R.id.trainingView5:
            case R.id.trainingText5:

                bundle.putInt("Type", Global.testMode);
                bundle = getBundleValue(bundle, 99);
                bundle_ = bundle;
                CheckState();
                break;
            case R.id.imgBack:
                // Goes to MainActivity and finishes this screen rather than returning through the
                // back stack.
                startActivity(new Intent(this, MainActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
                break;
        }
    }

    // ==================================================================================================== getBundleValue
    private Bundle getBundleValue(Bundle bundle, int n) {

        // n is a list index or a marker. 99 gives Time 2 and Level 1, any other n of 50 or more
        // gives Time 1 and Level 1, and a smaller n reads row n; for example n = 1 copies row 1's
        // training time and level.
        if (n == 99) {
            bundle.putInt("Time", 2);
            bundle.putInt("Level", 1);
        } else if (n >= 50) {
            bundle.putInt("Time", 1);
            bundle.putInt("Level", 1);
        } else {
            // Requires list to hold more than n rows, or get throws IndexOutOfBoundsException.
            bundle.putInt("Time", list.get(n).getTraining_Time());
            bundle.putInt("Level", list.get(n).getTraining_Level());
        }

        return bundle;
    }

    /**
     * Bundle from the last click, read by GoGame once the exchange succeeds.
     */
    private Bundle bundle_;

    /**
     * Passes the whole Bundle as the single extra "Bundle" and finishes this activity so it is not
     * left under the game.
     */
    private void GoGame(Bundle bundle){
        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("Bundle", bundle);
        startActivity(intent);
        overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Retry counter shared by every stage; each stage compares it with 5. CheckState,
     * trySendSnakeMove and a successful SendEndGame reset it, while tryReSendState keeps counting
     * from CheckState's value.
     */
    private int receiveFailCount = 0;
    private void CheckState(){
        receiveFailCount = 0;
        // Cleared before the command goes out so a true left from an earlier run is not taken as a
        // reply.
        Variable.getEndMsg = false;
        final BaseProtocol baseprotocol = Global.baseProtocol;
        if(baseprotocol != null){
            // A new receiver for each attempt, set to GAME_MODE before the command is sent.
            receive = new ReceiveByteIntentService();
            receive.onGameStateCheck();
            receive.NowMode = ReceiveByteIntentService.TrainingMode.GAME_MODE;
            baseprotocol.CMD_GameTypeData(KADAProtocol.Manual_Control);
            this.setStartingRunProgressDialog(getString(R.string.EndTheGame), false, false, this);
            // A Handler built without a looper here uses the main thread's, so this check and
            // every later stage run on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // No reply after one second counts as the first miss and starts the resend
                    // loop with the counter at 1; a reply opens the game at once.
                    if (!Variable.getEndMsg) {
                        receiveFailCount++;
                        tryReSendState(baseprotocol);
                    } else {
                        receive.onDestroy();
                        GoGame(bundle_);
                    }
                }
            }, 1000);
        } else setMachineNoReply();
    }

    /**
     * Each tick without a reply raises the counter. At 2, 3 and 4 it resends manual control and
     * schedules itself again; at 5 it moves to the snake stage. From a fresh CheckState that makes
     * four sends over about five seconds.
     */
    private void tryReSendState(final BaseProtocol baseprotocol){
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!Variable.getEndMsg) {
                    receiveFailCount++;
                    if(receiveFailCount == 5) {
                        receive.NowMode = ReceiveByteIntentService.TrainingMode.Snake_Mode;
                        trySendSnakeMove(baseprotocol);
                    }else {
                        baseprotocol.CMD_GameTypeData(KADAProtocol.Manual_Control);
                        tryReSendState(baseprotocol);
                    }
                }else {
                    receive.onDestroy();
                    GoGame(bundle_);
                }
            }
        }, 1000);
    }

    /**
     * Sends a snake move of (0, 0), then one second later a snake back of 0. It resets the counter
     * and IsESCAPED before polling, so SendEndGame waits for a new IsESCAPED.
     */
    private void trySendSnakeMove(final BaseProtocol baseprotocol){
        receive.NowMode = ReceiveByteIntentService.TrainingMode.Snake_Mode;
        baseprotocol.CMD_snakeMoveData(0, 0);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                baseprotocol.COD_snakeBackData(0);
                receiveFailCount = 0;
                Variable.IsESCAPED = false;
                SendEndGame(baseprotocol);
            }
        }, 1000);
    }

    /**
     * Polls IsESCAPED every second. When it is set, this sends start-or-end, resets the counter
     * and hands over to waitGameState; the return skips the increment so that stage starts at 0.
     * Otherwise the check comes before the increment, so checks run at 0 through 5, six in all,
     * before the no-reply path.
     */
    private void SendEndGame(final BaseProtocol baseprotocol){
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Log.d("TAG", "++++++++++++++++++++++++++++++++++++++++++++++ receiveFailCount:" + receiveFailCount);
                if(Variable.IsESCAPED) {
                    receive.NowMode = ReceiveByteIntentService.TrainingMode.End_Mode;
                    baseprotocol.CMD_GameStartOrEnd();
                    receiveFailCount = 0;
                    waitGameState();
                    return;
                }
                else {
                    if(receiveFailCount == 5){
                        setCompletingRun();
                        receive.onDestroy();
                        setMachineNoReply();
                    }else
                        SendEndGame(baseprotocol);
                }
                // Runs after the next check is scheduled but before it fires, so that check sees
                // the raised value.
                receiveFailCount++;
            }
        }, 1000);
    }

    /**
     * Polls getEndMsg every second in End_Mode, counting like SendEndGame, for up to six checks.
     * On timeout it reports a lost link if BLE_UnLink is set and no reply otherwise.
     */
    private void waitGameState(){
        receive.NowMode = ReceiveByteIntentService.TrainingMode.End_Mode;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Log.d("TAG", "++++++++++++++++++++++++++++++++++++++++++++++ waitGameState:" + receiveFailCount + "  Variable.getEndMsg:" + Variable.getEndMsg);
                if(!Variable.getEndMsg) {
                    if(receiveFailCount == 5){
                        setCompletingRun();
                        receive.onDestroy();
                        if(Variable.BLE_UnLink) BluetoothDisconnection();
                        else setMachineNoReply();
                    }else
                        waitGameState();
                }
                else {
                    receive.onDestroy();
                    // Success waits five more seconds before opening the game.
                    GoGamePlay(5000);
                }
                receiveFailCount++;
            }
        }, 1000);
    }

    /**
     * Waits the given milliseconds, then calls setCompletingRun, as the timeout paths also do,
     * before GoGame.
     */
    private void GoGamePlay(int millisecond){

        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                setCompletingRun();
                GoGame(bundle_);
            }
        }, millisecond);
    }

    /**
     * An error dialog titled errorMessage with text machineLinkFail; the confirm listener is
     * empty, so the button only dismisses it.
     */
    private void showDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(R.string.errorMessage);
        builder.setMessage(R.string.machineLinkFail);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { }
        });
        builder.show();
    }
}
