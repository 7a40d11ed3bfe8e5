/*
 * Shows the Bluetooth pairing page: a rotating strip of six tip texts and a cover-flow gallery of
 * scanned device addresses. onCreate binds the views and runs InitParameter, which builds the
 * gallery, fills the tip rotator and starts BLE scanning, immediately or after 2000 ms on
 * reconnect. Scan results arrive through UpdateScanResult into scanBleData and refresh the
 * gallery. A finished scan restarts scanning. Tapping an item, or finding the last used MAC,
 * starts a connection. UpdateConnectDetect then opens MainActivity, and UpdateDisconnectDetect
 * offers a retry dialog that removes the device so it can be found again.
 */
package com.dalrito.kada;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;
import com.dalrito.protocol.BaseProtocol;
import com.dalrito.protocol.Global;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothActivity extends MRAActivity {

    private final String TAG = "BluetoothActivity";
    /**
     * Cleared in onDestroy, which stops the rotation loop after its pending message fires.
     */
    private boolean BluetoothPage = true;

    /**
     * Six tip strings, one per page of the rotator; the length of this array is also the
     * denominator shown in ArticleNumber.
     */
    private final int InnerText[] = {R.string.InnerText1, R.string.InnerText2, R.string.InnerText3,
            R.string.InnerText4, R.string.InnerText5, R.string.InnerText6};

    /**
     * Milliseconds between automatic advances of the tip rotator.
     */
    private final int TIME_INTERVAL = 7000;

    /**
     * One-based index of the visible tip, kept between 1 and InnerText.length by showNext and
     * showPrevious.
     */
    private int mCurrentNotice = 0;

    private ArrayList<TextView> mNoticeList = new ArrayList<>();

    /**
     * MACs found by the current scan, without duplicates; stays null until initBLEStatus runs, so
     * the gallery is empty before then.
     */
    private ArrayList<String> scanBleData;
    private List<ObjectDevice> BlueData = null;

    private BaseProtocol Scanble = null;

    /**
     * Set by a manual arrow click so that the next timed tick skips its automatic advance once.
     */
    private boolean clickViewAnimator = false;
    /**
     * Set whenever this page starts a connect; only then does a disconnect during pairing show the
     * retry dialog.
     */
    private boolean showLinkBleFail = false;

    private BlueAdapter blueAdapter;
    private FancyCoverFlow BlueGallery;
    private boolean IsReconnect;

    @BindView(R.id.viewAnimator)
    ViewAnimator viewAnimator;
    @BindView(R.id.ArticleNumber)
    TextView ArticleNumber;
    @BindView(R.id.ArticlePrev)
    ImageView ArticlePrev;
    @BindView(R.id.ArticleNext)
    ImageView ArticleNext;

    private LinearLayout.LayoutParams mLayoutParams = null;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Example: a click at 5 s sets the flag, so the tick at 7 s does not advance, clears
            // the flag, and the following tick at 14 s advances normally.
            if (!clickViewAnimator)
                showNext();

            clickViewAnimator = false;

            // Rescheduling here makes the rotation loop run every 7000 ms until onDestroy clears
            // BluetoothPage.
            if (BluetoothPage)
                handler.sendMessageDelayed(new Message(), TIME_INTERVAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ble_activity);

        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "onCreate");
        }

        // Binding must come before InitParameter, because setNoticeList adds views to
        // viewAnimator.
        ButterKnife.bind(this);

        // A Course daily task is kept, and every other task is reset to None.
        if (Variable.getDailyTask() != Variable.DailyTask.Course)
            Variable.setDailyTask(Variable.DailyTask.None);
        page = Variable.PAGE.BluetoothPage;
        Log.d("PAGE", "--------------------------------------- " + page);

        Variable.NowActivity = this;

        // True when this page is reopened to reconnect. Bluetooth start-up is then delayed by 2000
        // ms in InitParameter.
        IsReconnect = getIntent().getBooleanExtra("Reconnect", false);

        InitParameter();
        InitInterface();
        InitTouch();

    }

    @Override
    public void InitParameter() {

        // The gallery and blueAdapter are built before scanning starts, because processAddBle
        // calls blueAdapter.reset for each scan result.
        InitBlue();

        ArrayList<String> sentenceArray = new ArrayList<>();

        for (int anInnerText : InnerText) {
            sentenceArray.add(getResources().getString(anInnerText));
        }

        setNoticeList(sentenceArray);

        if (IsReconnect) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initBLEStatus();
                }
            }, 2000);
        } else {
            initBLEStatus();
        }
    }

    @Override
    public void InitInterface() {
    }

    @Override
    public void InitTouch() {

    }

    @OnClick({R.id.ArticlePrev, R.id.ArticleNext})
    public void onViewClicked(View view) {
        clickViewAnimator = true;
        switch (view.getId()) {
            case R.id.ArticlePrev:
                showPrevious();
                break;
            case R.id.ArticleNext:
            default:
                showNext();
        }
    }

    /**
     * Adds one TextView per sentence to the animator, marks the first as tip 1, and sends the
     * first delayed message that starts the rotation loop.
     */
    public void setNoticeList(ArrayList<String> noticeList) {

        for (int i = 0; i < noticeList.size(); i++) {
            TextView textView = createTextView(noticeList.get(i));

            mNoticeList.add(textView);
            viewAnimator.addView(textView);
        }

        mCurrentNotice = 1;
        mNoticeList.get(0).setVisibility(View.VISIBLE);

        handler.sendMessageDelayed(new Message(), TIME_INTERVAL);
    }

    private TextView createTextView(String noticeContent) {
        // The layout params are built once and then reused across calls.
        if (mLayoutParams == null) {
            mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        }

        TextView textView = new TextView(this);

        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setVisibility(View.VISIBLE);
        textView.setText(noticeContent);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28);

        return textView;
    }

    /**
     * Slides to the next tip and wraps the counter. Example with six tips: 6 becomes 7, which is
     * above the length, so it is reset to 1 and the label reads "1/6".
     */
    public void showNext() {
        viewAnimator.setInAnimation(this, R.anim.slide_in_right);
        viewAnimator.setOutAnimation(this, R.anim.slide_out_right);
        viewAnimator.showNext();

        mCurrentNotice++;

        if (mCurrentNotice > InnerText.length) {
            mCurrentNotice = 1;
        }
        ArticleNumber.setText(mCurrentNotice + "/" + InnerText.length);
    }

    /**
     * Slides back and wraps the counter. Example: 1 becomes 0, so it is set to 6 and the label
     * reads "6/6".
     */
    public void showPrevious() {
        viewAnimator.setInAnimation(this, R.anim.slide_in_left);
        viewAnimator.setOutAnimation(this, R.anim.slide_out_left);
        viewAnimator.showPrevious();

        mCurrentNotice--;

        if (mCurrentNotice <= 0) {
            mCurrentNotice = InnerText.length;
        }
        ArticleNumber.setText(mCurrentNotice + "/" + InnerText.length);

    }

    /**
     * Sets up the cover-flow gallery, where unselected items are faded, desaturated, scaled to 0.4
     * and rotated up to 15 degrees.
     */
    public void InitBlue() {

        final TextView bluetoothNameText = findViewById(R.id.bluetoothNameText);

        blueAdapter = new BlueAdapter(this);
        BlueGallery = findViewById(R.id.BlueGallery);
        BlueGallery.setUnselectedAlpha(0.3f);
        BlueGallery.setUnselectedSaturation(0.0f);
        BlueGallery.setUnselectedScale(0.4f);
        BlueGallery.setMaxRotation(15);
        BlueGallery.setAdapter(blueAdapter);
        BlueGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int showposition, long id) {
                // The label is taken from BlueData at the selected position, and getBlueData gives
                // every entry the name "KADA".
                bluetoothNameText.setText(BlueData.get(showposition).name);
                Log.d(TAG, "Name:" + bluetoothNameText.getText());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        BlueGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String mac = BlueData.get(position).addr;

                // Global.addBaseList returns the protocol for this MAC. A connect is only started
                // when it is not yet connected, so tapping an already connected device does
                // nothing here.
                BaseProtocol base = Global.addBaseList(BluetoothActivity.this, mac);

                if (!base.isConnected()) {

                    showLinkBleFail = true;
                    setStartingRunProgressDialog(getString(R.string.bleLinking), true, false, BluetoothActivity.this);
                    base.connect(mac, 1);

                    // The MAC is saved as lastMAC, so a later scan on this page connects to it
                    // automatically in processAddBle.
                    Variable.NowSystem.lastMAC = mac;
                    Variable.NowSystem.Save();
                }
            }
        });
    }

    private class ObjectDevice {
        private String name = "";
        private String addr = "";
    }

    /**
     * Each item shows the same Bluetooth icon. The items differ only by position, and BlueData
     * maps that position to a name and MAC.
     */
    public class BlueAdapter extends FancyCoverFlowAdapter {

        public BlueAdapter(Context context) {
            // The Context argument is not kept; the constructor only loads the current scan list.
            BlueData = getBlueData();
        }

        @Override
        public int getCount() {
            if (BlueData == null) {
                return 0;
            } else {
                return BlueData.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        /**
         * Rebuilds BlueData from scanBleData and redraws the gallery, called after each add or
         * removal.
         */
        public void reset() {
            BlueData = getBlueData();
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getCoverFlowItem(int position, View reusableView, ViewGroup viewGroup) {

            // A recycled view is reused as it is; only a new one gets the fit-center scale type
            // and a 250 by 250 size multiplied by ScalingW and ScalingH.
            ImageView imageView = null;

            if (reusableView != null) {
                imageView = (ImageView) reusableView;
            } else {
                imageView = new ImageView(viewGroup.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setLayoutParams(new FancyCoverFlow.LayoutParams((int) (250 * ScalingW), (int) (250 * ScalingH)));
            }
            imageView.setImageResource(R.drawable.ble_icon_ble_m);

            return imageView;
        }

    }

    /**
     * Turns scanBleData into ObjectDevice entries in the same order, so gallery positions match
     * scan order; returns null while no scan list exists.
     */
    private List<ObjectDevice> getBlueData() {
        ObjectDevice oBlueData = null;
        List<ObjectDevice> ldata = null;

        if (scanBleData == null) {
            return null;
        } else {
            ldata = new ArrayList<ObjectDevice>();
        }

        for (String mac : scanBleData) {
            oBlueData = new ObjectDevice();
            oBlueData.addr = mac;
            oBlueData.name = "KADA";
            ldata.add(oBlueData);
        }

        Log.d(TAG, "list size:" + ldata.size());

        return ldata;
    }

    /**
     * Stops when BLE is unsupported. KADAStatus STATE_PAIR enables every scan and connect callback
     * on this page.
     */
    private void initBLEStatus() {
        if (!checkBLEstatus()) {
            return;
        }
        // This list must exist before startScan, because scan results are added to it through
        // processAddBle.
        scanBleData = new ArrayList<String>();
        // STATE_PAIR must be set before scanning, or the scan callbacks below return without
        // acting.
        Variable.KADAStatus = Variable.STATE_PAIR;
        startScan();
        // Schedules a task that fires after delayTime seconds; its first run cancels the timer.
        startDelayTimer(1);

        // With BLERecordflag false, Reconnect clears the protocol of a failed device at any order.
        Global.BLERecordflag = false;
    }

    private void startDelayTimer(int delayTime) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // cancels the Timer with its task, so its thread ends too
                        timer.cancel();
                    }
                });
            }
        }, delayTime * 1000, 200);
    }

    /**
     * Returns false only when the device lacks the BLE feature. A disabled adapter is switched on
     * and a toast is shown, and the method still returns true.
     */
    private boolean checkBLEstatus() {
        // 檢查是否支援 藍芽
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "此裝置不支援藍牙", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 要求開啟 藍芽
        BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            BluetoothAdapter btAdapter = bluetoothManager.getAdapter();

            if (!btAdapter.isEnabled()) {
                btAdapter.enable();

                Toast.makeText(this, "自動開啟藍芽", Toast.LENGTH_SHORT).show();
            }
        }

        return true;
    }

    /**
     * Keeps one scanning BaseProtocol for the page. UpdateScanFinish calls this again, so scanning
     * restarts for as long as KADAStatus is STATE_PAIR.
     */
    private void startScan() {

        if (Scanble == null) {
            if (Variable.DEBUG_MODE) {
                Log.d(TAG, "1127 ~~~new");
            }
            // The MAC address "null" and the listeners set on this instance send scan results and
            // state changes back to this activity's Update methods. Each scan runs for a span of
            // 10.
            Scanble = new BaseProtocol(this, false, true);
            Scanble.setMacAddress("null");
            Scanble.setOnConnectStateListener(this);
            Scanble.setSPOZOnDataResponseListener(this);
            Scanble.startScan(10);
        } else {
            // A scan still in progress is left running rather than started twice.
            if (!Scanble.isScanning()) {
                if (Variable.DEBUG_MODE) {
                    Log.d(TAG, "1127 ~~~startscan");
                }
                Scanble.startScan(10);
            } else {
                Log.d(TAG, "1127 ~~~isScaning");
            }

        }
    }

    /**
     * A new MAC is added and the gallery refreshed. If it equals the saved lastMAC, a connect
     * starts at once with the progress dialog, just as a tap would.
     */
    private void processAddBle(String mac) {
        if (!checkSameMac(mac)) {
            scanBleData.add(mac);
            blueAdapter.reset();

            if (mac.contentEquals(Variable.NowSystem.lastMAC)) {
                showLinkBleFail = true;
                BaseProtocol ble = Global.addBaseList(BluetoothActivity.this, mac);

                setStartingRunProgressDialog(getString(R.string.bleLinking), true, false, BluetoothActivity.this);
                ble.connect(mac, 1);

            }
        }
    }

    /**
     * Linear search that keeps scanBleData free of duplicates.
     */
    private boolean checkSameMac(String mac) {
        for (int index = 0; index < scanBleData.size(); index++) {
            if (scanBleData.get(index).equals(mac)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes the first entry equal to mac and reports whether one was found.
     */
    private boolean delscanBleMac(String mac) {
        for (int index = 0; index < scanBleData.size(); index++) {
            if (scanBleData.get(index).equals(mac)) {
                scanBleData.remove(index);
                return true;
            }
        }
        return false;
    }

    /**
     * The protocol that reached a connected state. It is kept so that onDestroy can stop its scan.
     */
    private BaseProtocol protocol = null;

    /**
     * Does nothing when Global has no protocol for the MAC; otherwise it keeps the protocol and
     * leaves for the main page.
     */
    private void setPlayOrder(String mac) {
        BaseProtocol ble = Global.getBaseProtocol(mac);
        if (ble == null) return;
        protocol = ble;
        goMain();
    }

    private void goMain() {
        // MainActivity gets a delay of 2 seconds when BLE_UnLink was set and 0 otherwise. The flag
        // is then cleared so the delay applies once.
        int sec = 0;
        if (Variable.BLE_UnLink) {
            sec = 2;
        }

        Variable.BLE_UnLink = false;

        Global.setStopSensor();

        Intent intent = new Intent(BluetoothActivity.this, MainActivity.class);

        intent.putExtra("AskCheck", true);
        intent.putExtra("DelaySec", sec);

        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // finish removes this page from the back stack after the fade transition.
        finish();
    }

    private void showLinkFail(final String mac) {
        // The dialog is built on Variable.NowActivity and cannot be cancelled, so the user must
        // confirm, which runs Reconnect.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Variable.NowActivity);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getString(R.string.ble_timeout));
        alertDialog.setMessage(getString(R.string.ble_reconnect));
        alertDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {
                Reconnect(mac);
            }
        });
        alertDialog.show();
    }

    private void Reconnect(final String mac) {

        int order = Global.getOrderByMac(mac);
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "1127 dana Disconnect player=" + order);
        }

        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "1127 dana Disconnect mac=" + mac);
        }

        // Order 0 always clears the stored protocol. Any other order clears it only while
        // BLERecordflag is false.
        switch (order) {
            case 0: {
                if (Variable.DEBUG_MODE) {
                    Log.d(TAG, "1112 clearBaseProtocol mac=" + mac);
                }
                Global.clearBaseProtocol(mac);
            }
            break;
            default:
                if (!Global.BLERecordflag) {
                    Global.clearBaseProtocol(mac);
                }
                break;
        }

        // Removing the MAC lets the next scan report it as new, so processAddBle adds it again and
        // reconnects if it is lastMAC.
        delscanBleMac(mac);
        blueAdapter.reset();

    }

    @Override
    public void UpdateDisconnectDetect(String mac) {
        if (Variable.KADAStatus != Variable.STATE_PAIR) return;

        // Closes any connecting progress dialog before deciding whether to offer the retry dialog.
        setCompletingRun();

        if (showLinkBleFail) {
            showLinkFail(mac);
        }
    }

    @Override
    public void onPairAction(int action, String mac, int mode) {
        if (Variable.KADAStatus != Variable.STATE_PAIR) return;
    }

    @Override
    public void UpdateScanResult(String scanBleMac) {
        if (Variable.KADAStatus != Variable.STATE_PAIR) return;

        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "1127 UpdateScanResult mac=" + scanBleMac);
        }

        processAddBle(scanBleMac);
    }

    @Override
    public void UpdateScanFinish() {

        if (Variable.KADAStatus != Variable.STATE_PAIR) return;

        if (Variable.DEBUG_MODE) {
            Log.d(TAG, " UpdateScanFinish size=" + scanBleData.size());
        }

        startScan();
    }

    @Override
    public void UpdateConnectDetect(final String mac) {
        if (Variable.KADAStatus != Variable.STATE_PAIR) return;

        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "0227 dana UpdateConnectDetect mac=" + mac);
        }

        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "0227 connected order =" + Global.getOrderByMac(mac));
        }
        // Order 0 is ignored. Any other order stops the sensor and leaves for MainActivity through
        // setPlayOrder.
        switch (Global.getOrderByMac(mac)) {
            case 0:
                break;
            default:
                Global.setStopSensor();
                setPlayOrder(mac);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any running dialog and stops scans, so no more scan callbacks reach this page.
        super.onDestroy();

        // set running dialog off
        setCompletingRun();

        if (protocol != null)
            protocol.stopScan();
        // The page's own scanner stops with it, else it keeps scanning into the closed page
        if (Scanble != null)
            Scanble.stopScan();

        // Clearing this flag stops the tip rotation loop after its pending message fires.
        BluetoothPage = false;
    }

}
