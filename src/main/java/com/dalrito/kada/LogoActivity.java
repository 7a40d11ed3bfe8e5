/*
 * Splash screen that prepares local data and then decides where the app goes next. onCreate
 * migrates stored members according to Config's update level, starts uploads when Wi-Fi is on, and
 * shows the version. onStart starts CheckVersionIntentService and listens for its local broadcast.
 * Every answer except "needUpdate" waits two seconds and then branches. With no stored account, it
 * requests permissions and opens LoginActivity once they are granted. Otherwise it starts member
 * sync and retries every three seconds until Variable.UpdateRecordSuccess is true, then opens
 * BluetoothActivity. State is shared through static fields of Variable, Parameter and
 * CheckVersionIntentService.
 */
package com.dalrito.kada;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrito.api.ApiConnection;
import com.dalrito.data.MemberData;
import com.dalrito.library.Config;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.dalrito.service.CheckVersionIntentService;
import com.dalrito.service.MemberSyncIntentService;
import com.dalrito.sql.UserDB;

import java.util.ArrayList;
import java.util.List;

public class LogoActivity extends MRAActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_logo);
		config = Config.getInstance(this);
		
		// Resetting IsFirstGoBluetooth lets gotoBluetooth launch BluetoothActivity once for this
		// start.
		Variable.IsFirstGoBluetooth = false;
		Variable.IsAppClose = false;
		//為了計分
		page = Variable.PAGE.LogoPage;
		Parameter.OpenByKADA(true);
		Log.d("PAGE","--------------------------------------- "+page);
		//以防重複執行
		if(isActivityRunning(getApplicationContext(), "com.dalrito.kada")){
        	Log.d("MAIN","repeat running");
        	finish();
        }
		else{
        	Log.d("MAIN","first running");
        }
      
        // The init steps run only when the member migration reports success.
        if(InitSQLUpdateSynchronize()){
        	InitParameter();
        	InitInterface();
        	InitTouch();
        }
		
	}

	/**
	 * Level 0 re-encrypts code, name and area name, sets the current account, Is_Able 1 and area
	 * member id 1. Level 1 sets only Is_Able and area member id. Level 2 does nothing. The level
	 * is then stored as 2 whatever the result, so a level 0 install migrates once and later starts
	 * skip the work.
	 */
	public boolean InitSQLUpdateSynchronize(){
		boolean result = true;
		UserDB udb = new UserDB(this);
		int level = config.getSystemUpdateLevel();
		switch(level){
		case 0:
			// Members are copied into a list before setReBuildUser runs, and the list is written
			// back after it; the same order applies in case 1.
			ArrayList<MemberData> memberList2= new ArrayList<MemberData>();
			for(MemberData MD : udb.getAllMemberData()){
				MD.setmember_code(Variable.getEncryptDataAndRemoveWrap(MD.getMember_code()));
				MD.setmember_name(Variable.getEncryptDataAndRemoveWrap(MD.getEncryptMember_name()));
				MD.setarea_name(Variable.getEncryptDataAndRemoveWrap(MD.getEncryptArea_name()));
				MD.setaccount(Variable.NowSystem.account);
				MD.setIs_Able(1);
				MD.setArea_member_id(1);
				memberList2.add(MD);
			}
			udb.setReBuildUser();
			result = udb.setUpdateAllMemberData(memberList2);
			break;
		case 1:
			ArrayList<MemberData> memberList1= new ArrayList<MemberData>();
			for(MemberData MD : udb.getAllMemberData()){
				MD.setIs_Able(1);
				MD.setArea_member_id(1);
				memberList1.add(MD);
			}
			udb.setReBuildUser();
			result = udb.setUpdateAllMemberData(memberList1);
			break;
		case 2:
			break;
		}
		config.setSystemUpdateLevel(2);
		return result;
	}
	
	@Override
	public void InitParameter() {
		//上傳初始化
		if(Variable.getWifiState(getApplicationContext())){
			Variable.UserDBSend();
			Variable.RecordSend();
		}
		else{
			Variable.UpdateRecordSuccess = true;
		}
	}

	@Override
	public void InitInterface() {
		TextView TV = this.findViewById(R.id.textVersion);
		// Shown as the version only if the package lookup throws.
		String versionName="1.2";
		try {
			versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		TV.setText("v"+versionName);
	}

	@Override
	public void InitTouch() {
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so the version check repeats each time the screen returns; the
		// receiver stays registered once.
		initAPI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Else the version check's answer also reaches this closed splash on the app's next start.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
	}

	/**
	 * The first call on a given date sets NoUpdate to false, shows a progress dialog and stores
	 * the date. Later calls on the same date set NoUpdate to true and show no dialog.
	 */
	private void initAPI(){
		String today = Variable.GetDate();
		if(!config.getLastCheckVersion().contentEquals(today)){
			CheckVersionIntentService.NoUpdate = false;
			setStartingRunProgressDialog(this.getString(R.string.msgVersionCheck), false,true,this);
			config.setLastCheckVersion(today);
		}else{
			CheckVersionIntentService.NoUpdate = true;
		}
		
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        intentFilterNew = new IntentFilter();
	    intentFilterNew.addAction("CheckVersionIntentService");
	    // Unregistering before registering keeps repeated onStart calls from adding the receiver
	    // twice.
	    mLocalBroadcastManager.unregisterReceiver(receiver);
	    mLocalBroadcastManager.registerReceiver(receiver, intentFilterNew);
    	
		mIntent = new Intent(this, CheckVersionIntentService.class);
		// The service's answer arrives as a "CheckVersionIntentService" broadcast handled by
		// receiver.
		startService(mIntent);
	}
	
	private void goNextPage(){
				
		Handler delayHandler = new Handler();
		Runnable r = new Runnable() {

			@Override
			public void run() {
				GoBluetooth();
			}
		};
		//2秒啟動
		delayHandler.postDelayed(r, 2000);
	}

	//同步完使用者,等wifi抓資料之後再跳頁
	private void GoBluetooth(){
		
		// An empty account means no stored login. checkAndRequestPermissions then opens
		// LoginActivity at once if every permission is already granted.
		if(Variable.NowSystem.account.equals("")){
			//權限要求
			checkAndRequestPermissions(this);
			// When Wi-Fi is off, the Wi-Fi dialog is shown as well; its only button opens system
			// settings and finishes this screen.
			if(Variable.getWifiState(getApplicationContext()) == false){
				showWifiMsg();
				}
		}
		else{
			// Member sync is started before waiting for uploads, so it runs in parallel with the
			// polling below.
			startService(new Intent(this, MemberSyncIntentService.class));
			gotoBluetooth();
		}
	}
	
	private void gotoBluetooth(){
		//紀錄
		if(Variable.UpdateRecordSuccess == false){
			Handler delayHandler = new Handler();
			Runnable r = new Runnable() {
				@Override
				public void run() {
					Log.d("PAGE","--------------------------------------- gotoBluetooth() Handler");
					gotoBluetooth();
				}
			};
			//3秒再回呼
			delayHandler.postDelayed(r, 3000);
			}
		else{
			// Only the first arrival after onCreate launches BluetoothActivity, so a repeated
			// goNextPage does not open it twice.
			if(Variable.IsFirstGoBluetooth == false){
 				ApiConnection.getAiTrainingDay("all", null);
				Variable.IsFirstGoBluetooth = true;
				this.setCompletingRun();
				Log.d("PAGE","--------------------------------------- gotoBluetooth()");
				Intent intent = new Intent(LogoActivity.this, BluetoothActivity.class);
				startActivity(intent);
				this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				
				//計分
				finish();
			}
		}
	}
	
	private void showNeedUpdateAlert(){
		// Skipped when the activity is already finishing.
		if(isFinishing() == false){
	    	new AlertDialog.Builder(this) 
	    	.setCancelable(false)
	    	.setMessage(this.getString(R.string.please_update_your_app))
	    	.setNegativeButton(this.getString(R.string.Cancel), 
	    			new DialogInterface.OnClickListener() { 
	    		// Cancel closes the splash without moving on, so an outdated app goes no further.
	    		public void onClick(DialogInterface dialog, int which) { 
	    			finish();
	    		} 
	    	})
	    	.setPositiveButton(this.getString(R.string.confirm), 
	    			new DialogInterface.OnClickListener() { 
	    		public void onClick(DialogInterface dialog, int which) { 
					String str = getPackageName();
					// Tries the market: scheme first; if no app handles it, the web store page is
					// opened instead.
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+str)));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+str)));
					}
	    		} 
	    	})
	    	.show();
		}
	}
	
	private void showWifiMsg(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(this.getString(R.string.msg_nowifi));
		builder.setMessage(this.getString(R.string.msg_setwifi));

		builder.setPositiveButton(this.getString(R.string.msg_set), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				goWifiSetting();
				} 
			});
		builder.show();
	}
	
	private void goWifiSetting(){
		Intent intent = new Intent(); 
		// Targets the system Settings app by explicit component, then finishes the splash, so the
		// flow restarts on the next launch.
		intent.setComponent(new ComponentName("com.android.settings","com.android.settings.Settings"));
		intent.setAction("android.intent.action.VIEW");
		startActivity(intent);
		finish();
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
	    public void onReceive(Context context, Intent intent) {
	    	Variable.GetTime();
	    	// Closes the version-check dialog, if initAPI opened one.
	    	setCompletingRun();
	    	
	    	String action = intent.getAction();
	    	String states = intent.getStringExtra("states");
	    	
	    	if(Variable.DEBUG_MODE){
	    		Log.d("測試LogoOnReceive","action="+action);
	    	}
	    	if(Variable.DEBUG_MODE){
	    		Log.d("測試LogoOnReceive","states="+states);
	    	}
	    	// "needUpdate" shows the blocking alert with no navigation. "isNewest" and "noUpdate"
	    	// continue, the first with a toast. Any other state shows a cannot-check toast and
	    	// still continues.
	    	if(action.contentEquals("CheckVersionIntentService")){
	    		if(states.equals("needUpdate")){
	    			showNeedUpdateAlert();
	    		}else if(states.equals("isNewest")){
	    			Toast.makeText(LogoActivity.this, R.string.msgIsNews, Toast.LENGTH_SHORT).show();
	    			goNextPage();
	    		}else if(states.equals("noUpdate")){
	    			goNextPage();
	    		}else{
	    			Toast.makeText(LogoActivity.this, R.string.msgCanNotCheck, Toast.LENGTH_SHORT).show();
	    			goNextPage();
	    		}
	    	}
	    }
	};

	//權限處理
				private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
				/**
				 * Passed to requestPermissions and matched in onRequestPermissionsResult.
				 */
				private static final int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 2;
				private static String[] permissions = {
				Manifest.permission.BLUETOOTH,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_FINE_LOCATION
				};
				
				/**
				 * Returns true on every path. If nothing is missing, it opens LoginActivity
				 * immediately; otherwise the system prompt asks only for the missing permissions,
				 * and the answer arrives in onRequestPermissionsResult.
				 */
				public boolean checkAndRequestPermissions(Activity context) {
			        List<String> missingPermissions = new ArrayList<>();

			        //取得缺少的權限
			        for(String permission : permissions) {
			            int permissionCheck = ContextCompat.checkSelfPermission(context, permission);
			            if (permissionCheck != PackageManager.PERMISSION_GRANTED){
			                missingPermissions.add(permission);
			            }
			        }

			        if (missingPermissions.isEmpty()) {//有權限
			        	
			        	Intent intent = new Intent(LogoActivity.this, LoginActivity.class);
			    		startActivity(intent);
			    		LogoActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			    		
			        	//計分
			    		finish();
			        	
			        } else {
			            final String[] newPermissions = new String[missingPermissions.size()];
			            missingPermissions.toArray(newPermissions);
			            ActivityCompat.requestPermissions(context,
			                    newPermissions, MY_PERMISSIONS_REQUEST_CALL_CAMERA);
			        }
			        return true;
			    }

			    @Override
			    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			        switch (requestCode) {
			            case MY_PERMISSIONS_REQUEST_CALL_CAMERA: {
			                // Only the first result is checked. For example, if BLUETOOTH is
			                // granted and ACCESS_FINE_LOCATION is denied, LoginActivity still
			                // opens; if the first result is denied, the splash stays.
			                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			                	
			                	Intent intent = new Intent(LogoActivity.this, LoginActivity.class);
			            		LogoActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			            		startActivity(intent);
			                	
			                	//計分
			            		LogoActivity.this.finish(); 
			                }
			            }
			        }
			        // The superclass is called for every request code, after the local handling.
			        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			    }
			    
	/**
	 * Assigned in initAPI; onDestroy unregisters receiver from the same application-wide instance.
	 */
	private LocalBroadcastManager mLocalBroadcastManager;
	private IntentFilter intentFilterNew;
    private Intent mIntent;
    /**
     * Set at the start of onCreate, before InitSQLUpdateSynchronize reads the update level.
     */
    private Config config;
}
