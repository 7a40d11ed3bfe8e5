/*
 * Runs a web-based login: onCreate builds a community-specific page address and loads it in a web
 * view, whose client checks each finished page address for the prefix "com.dalrito". When one
 * matches, the address is decoded, the JSON after "?data=" is written into the shared
 * Variable.NowSystem and saved, and then the member list is fetched and each member is inserted
 * through the shared Variable.UserDB record. A successful or no-member reply leads to goMenuPage,
 * which requests member services and training days and opens BluetoothActivity. A request or
 * network failure only closes the progress dialog.
 */
package com.dalrito.kada;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalrito.Helper.CustomWebView;
import com.dalrito.api.ApiConnection;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.base.BaseApplication;
import com.dalrito.data.MemberData;
import com.dalrito.library.Config;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;
import com.dalrito.login_preferences.GuidePreferences;
import com.dalrito.login_preferences.LoginPreferences;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Login page that shows a community web page and waits for it to navigate to a "com.dalrito"
 * address, which carries the login result as JSON after "?data=".
 */
public class LoginActivity extends MRAActivity {

    /**
     * Filled by ButterKnife.bind in onCreate, so it is null before that call.
     */
    @BindView(R.id.web)
    CustomWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_web);
        // Must follow setContentView, because binding looks up R.id.web in the layout inflated
        // there.
        ButterKnife.bind(this);
        page = Variable.PAGE.LoginPage;

        // Set before initParam, because saveLoginData later calls config.setLoginByAiExercise from
        // the page callback.
        config = Config.getInstance(this);

        initParam();
    }

    @Override
    public void InitParameter() {

    }

    /**
     * Loads the stored login data first, then reads the community id from
     * BaseApplication.currentCommunityLogin, which must be non-null here or getCommunityId throws.
     */
    protected void initParam() {
        LoginPreferences.getLoginData(this);

        String communityId = BaseApplication.currentCommunityLogin.getCommunityId();
        setWebView(communityId);
    }

    @Override
    public void InitInterface() {

    }

    private void setWebView(String communityId) {
        // For example, with community id "12" this gives api_url + "/spoz/app/area_index/kada/12/"
        // followed by the system language code.
        String url = getResources().getString(R.string.api_url) + "/spoz/app/area_index/kada/" + communityId + "/" + Variable.getSysLanguage();
        Log.d("Login", url);

        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the final address starting with "com.dalrito" is handled; ordinary page
                // loads pass through untouched.
                if (url.startsWith("com.dalrito")) {
                    if(Variable.DEBUG_MODE){
                        Log.d("LoginActivity","dev url="+url);
                    }
                    //關閉webview，解碼網址
                    webView.setVisibility(View.INVISIBLE);
                    // Turns percent escapes such as "%22" back into quote characters, so the text
                    // after "?data=" can be parsed as JSON.
                    url = Uri.decode(url);
                    // saveLoginData catches its own exceptions, so getMember still runs when
                    // parsing fails.
                    saveLoginData(url);//取出帳密

                    //intent get user
                    getMember();

                }
            }
        });
    }

    private void saveLoginData(String url) {

        try {
            String value;
            if (Variable.DEBUG_MODE) {
                Log.d("========", "dev value = " + url);
            }
            // The offset 6 is the length of "?data=". If the marker is missing, indexOf gives -1
            // and substring starts at index 5, which for a "com.dalrito" address begins with
            // "lrito". That is not JSON, so the parse throws and the exception is caught below.
            int index = url.indexOf("?data=");
            value = url.substring(index + 6, url.length());
            if (Variable.DEBUG_MODE) {
                Log.d("========", "dev jsonStr = " + value);
            }

            //加密後存入Variable.NowSystem
            JSONObject object = new JSONObject(value);
            // The expected shape is {"data":{"account":…,"password":…,"name":…,"community_id":…}}.
            // A missing key throws, and then fields already assigned stay in memory but Save is
            // not reached.
            object = object.getJSONObject("data");

            Variable.NowSystem.account = object.getString("account");
            Variable.NowSystem.password = object.getString("password");
            Variable.NowSystem.community_name = object.getString("name");
            Variable.NowSystem.community_id = object.getString("community_id");
            Variable.NowSystem.Save();

            // Reached only after Save has succeeded.
            config.setLoginByAiExercise(false);

        } catch (Exception e) {
            e.printStackTrace();
            // Returning here skips the debug logging; the caller continues either way.
            return;
        }

        if (Variable.DEBUG_MODE) {
            // account and community_name are decrypted for logging because they are held in
            // encrypted form, while community_id is logged as it is.
            Log.d("Loginact", "dev account = " + ApiEncrypt.decryptData(Variable.NowSystem.account));
            Log.d("Loginact", "dev community_name = " + ApiEncrypt.decryptData(Variable.NowSystem.community_name));
            Log.d("Loginact", "dev community_id = " + Variable.NowSystem.community_id);
        }

    }

    private void getMember() {
        // All four callbacks below close this dialog with setCompletingRun.
        setStartingRunProgressDialog(getString(R.string.DownloadData), false, false, this);
        ApiConnection.getMemberAPI(new ApiConnection.OnGetMemberListener() {
            @Override
            public void onRequestSuccess(ArrayList<MemberData> memberList) {

                int user_count = 0;
                // For three members the indices are 0, 1 and 2, so only index 2 gets Is_Select =
                // 1. For an empty list last_user is -1 and no member is selected.
                int last_user = memberList.size() - 1;
                for (MemberData MD : memberList) {
                    // Variable.UserDB is one shared record that is overwritten for each member and
                    // inserted at the end of the pass, so every field must be assigned each time
                    // or the previous member's value would be inserted again.
                    Variable.UserDB.User_Name = MD.getEncryptMember_name();
                    // A sex of 1 maps to the first string; any other value, including 0, maps to
                    // the second.
                    if (MD.getsex() == 1) {
                        Variable.UserDB.User_Gender = "男";
                    } else {
                        Variable.UserDB.User_Gender = "女";
                    }
                    String birth = MD.getbirthday();
                    // The birthday's three parts split by '-', e.g. "1950-03-07" gives "1950",
                    // "03", "07"; a part the server did not give stays empty, e.g. "" gives "".
                    String[] birthday = (birth + "--").split("\\-", -1);
                    Variable.UserDB.User_Community = Variable.NowSystem.community_name;
                    Variable.UserDB.User_Barcode = "null";
                    Variable.UserDB.User_Score = MD.getfraction();
                    Variable.UserDB.User_ID = MD.getmember_id();
                    // After the loop this field holds the last member's code, which goMenuPage
                    // then sends to get_member_service.
                    Variable.UserDB.Member_Code = Variable.getEncryptDataAndRemoveWrap(MD.getMember_code());
                    Variable.UserDB.User_Birth = birthday[0];
                    Variable.UserDB.User_Birth_Month = birthday[1];
                    Variable.UserDB.User_Birth_Day = birthday[2];
                    Variable.UserDB.User_Account = "null";
                    Variable.UserDB.User_Password = "null";
                    Variable.UserDB.User_Height = MD.getheight();
                    Variable.UserDB.User_Weight = MD.getweight();
                    Variable.UserDB.Upd_Upload = MD.getupd_upload();
                    Variable.UserDB.Ins_Upload = MD.getins_upload();
                    Variable.UserDB.Del_Upload = MD.getdel_upload();
                    Variable.UserDB.Average_Score = "0-0;0-0;0-0;0-0";
                    Variable.UserDB.Sync_Date = "2018-01-01 09:00:00";
                    Variable.UserDB.member_status = MD.getMember_status();
                    Variable.UserDB.Area_Member_Id = MD.getArea_member_id();
                    Variable.UserDB.Is_Able = 1;
                    // only the last member is selected
                    if (user_count == last_user) {
                        Variable.UserDB.Is_Select = 1;
                    } else {
                        Variable.UserDB.Is_Select = 0;
                    }
                    Log.d("Dana", "member_status:" + Variable.UserDB.member_status);
                    Variable.UserDB.InsertData();
                    user_count++;
                }

                setCompletingRun();
                goMenuPage();
            }

            @Override
            public void onRequestFail(String responseMsg) {
                // No navigation follows. The web view was hidden when the login address arrived
                // and stays hidden.
                setCompletingRun();
            }

            @Override
            public void onNoUser() {
                // Treated like a success with nothing inserted, so the menu flow still runs.
                setCompletingRun();
                goMenuPage();
            }

            @Override
            public void onNetworkOrServerFailed(String msgFailed) {
                setCompletingRun();
            }

        });
    }

    /**
     * Reads Variable.UserDB.Member_Code, which holds the last inserted member after a successful
     * getMember, or whatever was there before after onNoUser.
     */
    private void goMenuPage() {
        if(Variable.DEBUG_MODE){
            Log.d("login","goMenuPage");
        }
        //取得使用者有可選取的資料
        ApiConnection.get_member_service(Variable.UserDB.Member_Code, Config.getInstance(this));
        // Asks for "all" training days without a listener, so no result reaches this activity.
        ApiConnection.getAiTrainingDay("all", null);
        Intent intent = new Intent(LoginActivity.this, BluetoothActivity.class);
        startActivity(intent);
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing keeps the back button from returning to the login page.
        finish();
    }

    @Override
    public void InitTouch() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only REQUEST_GUIDE is handled; other request codes pass to the superclass only.
        switch (requestCode) {
            case REQUEST_GUIDE:
                if (resultCode == RESULT_OK) {
                    // Marks the guide as read, then starts a fresh LoginActivity and finishes this
                    // instance, but only when the result is RESULT_OK.
                    GuidePreferences.setReadGuide(this);

                    Intent gotoLoginActivity = new Intent(this, LoginActivity.class);
                    startActivity(gotoLoginActivity);

                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                }
                break;
        }
    }

    private Config config;

    private final static int REQUEST_GUIDE = 1002;
}
