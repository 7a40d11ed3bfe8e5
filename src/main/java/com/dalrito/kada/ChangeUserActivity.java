/*
 * Lists the stored users and lets the person pick, edit or delete one. The list comes from
 * Variable.UserDB. Each action first loads the chosen row into that shared object. Picking reloads
 * training data and returns to MainActivity, editing opens AddUserActivity, and deleting asks for
 * the account password first. Deleting needs Wi-Fi; without it a prompt offers the system
 * settings. After a delete the page restarts itself so the list is read again.
 */
package com.dalrito.kada;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalrito.api.ApiConnection;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.data.MemberData;
import com.dalrito.library.ChangeUserAdapter;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;

import java.util.ArrayList;

public class ChangeUserActivity extends MRAActivity {
    /**
     * Log tag used by the messages that are printed only when Variable.DEBUG_MODE is on.
     */
    private String TAG = "ChangeUserActivity ==========";
    @BindView(R.id.textTitle)   TextView textTitle;
    @BindView(R.id.imgBackground) ImageView imgBackground;
    @BindView(R.id.userList) ListView userList;
    private ChangeUserAdapter adapter;
    /**
     * Starts empty and is replaced by SelectAllUser. InitListView hands this same list to the
     * adapter, so a row position from the list indexes it directly.
     */
    ArrayList<MemberData> arrayList= new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_user);
        // Binding must follow setContentView, because the bound views exist only once the layout
        // is inflated.
        ButterKnife.bind(this);
        // The page marker and current activity are recorded in Variable before any Init step runs.
        page= Variable.PAGE.ChangeUserPage;
        Variable.NowActivity=this;
        InitParameter();
        InitInterface();
        InitTouch();
    }

    @Override
    public void InitParameter() {
        arrayList = Variable.UserDB.SelectAllUser();
    }

    @Override
    public void InitInterface() {
        textTitle.setText(R.string.userChange);
        imgBackground.setImageResource(R.drawable.ble_bg);
        InitListView();
    }

    @Override
    public void InitTouch() {
    }

    /**
     * Only imgBack is wired to this handler, so the switch has a single case and the click always
     * leads to MainActivity.
     */
    @OnClick(R.id.imgBack)
    public  void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                goMain();
                break;
        }
    }

    public void InitListView() {
        // Reading the users again and giving the adapter this exact list keeps the rows on screen
        // and the positions used by RunSelectUser in step.
        arrayList = Variable.UserDB.SelectAllUser();
        adapter = new ChangeUserAdapter(this, arrayList);
        // The item_select drawable marks the pressed row.
        Drawable myIcon = getResources().getDrawable(R.drawable.item_select);
        userList.setSelector(myIcon);
        userList.setAdapter(adapter);
    }

    /**
     * Selects the user at the given list position and reloads its training data.
     */
    public void RunSelectUser(int position) {
        // Finds the row whose User_Name matches the encrypted name of the tapped entry; an
        // out-of-range position throws IndexOutOfBoundsException. Member_Code and User_Weight are
        // read only after this call, so it must come first.
        Variable.UserDB.SelectFromData("User_Name", arrayList.get(position).getEncryptMember_name());
        Variable.UserDB.setCancelLastSelect();
        Variable.UserDB.onSelectNowUser(Variable.UserDB.Member_Code);
        // Integer.valueOf throws NumberFormatException when User_Weight is null or not a whole
        // number: "65" gives 65, but "65.5" fails.
        Variable.setHitCal(Integer.valueOf(Variable.UserDB.User_Weight));
        Log.d("Rowan","morgan Variable.UserDB.UserAccount="+Variable.NowSystem.account);
        Log.d("Rowan","morgan Variable.UserDB.memberCode="+Variable.UserDB.Member_Code);
        if(Variable.DEBUG_MODE) Log.d(TAG,"morgan Variable.UserDB.name="+ Variable.UserDB.User_Name);

        setStartingRunProgressDialog(getString(R.string.DownloadData), false, false, ChangeUserActivity.this);
        // All three outcomes close the progress dialog and go to MainActivity, so the switch of
        // user stands even when the download fails or the network is down.
        ApiConnection.getAiTrainingDay("all",new ApiConnection.OnGetAiTrainingDay() {
            @Override
            public void onRequestSuccess() {
                setCompletingRun();
                goMain();
            }
            @Override
            public void onRequestFail(String error) {
                setCompletingRun();
                goMain();
            }

            @Override
            public void onNetworkOrServerFailed(String error) {
                setCompletingRun();
                goMain();
            }
        });
    }

    /**
     * Loads the row by User_ID and makes it the current user in the same steps as RunSelectUser.
     * It then replaces this page with AddUserActivity, passing IsNewUser as false. The position
     * argument is not read.
     */
    public void RunEditUser(String id, int position) {
        Variable.UserDB.SelectFromData("User_ID", id);
        Variable.UserDB.setCancelLastSelect();
        Variable.UserDB.onSelectNowUser(Variable.UserDB.Member_Code);
        // The same Integer.valueOf rule as in RunSelectUser applies here.
        Variable.setHitCal(Integer.valueOf(Variable.UserDB.User_Weight));
        Intent it = new Intent(this, AddUserActivity.class);
        it.putExtra("IsNewUser", false);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(it);
        // finish closes this page, so Back does not return to the old list.
        finish();
    }

    /**
     * Deleting a user needs a network connection; otherwise the Wi-Fi prompt is shown.
     */
    public void RunDelUser(String userName, int position) {
        if(Variable.DEBUG_MODE) Log.d(TAG,"morgan0923 RunDelUser");
        // When getWifiState reports false, nothing is loaded and only the settings prompt appears.
        if (!Variable.getWifiState(getApplicationContext())) {
            ChangeUserActivity.this.showWifiMsg();
        }else{
            // The row loaded here is the one DeleteUser removes later, so it must be loaded before
            // the dialog opens.
            Variable.UserDB.SelectFromData("User_Name", userName);
            ChangeUserActivity.this.showDelMsg();
        }
    }

    /**
     * The prompt cannot be cancelled by touching outside, so the user must choose settings or
     * cancel. Cancel only closes it, because AlertDialog buttons dismiss the dialog after their
     * listener runs.
     */
    private void showWifiMsg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.msg_deluser));
        builder.setMessage(getString(R.string.msg_deluser_nowifi));
        builder.setPositiveButton(getString(R.string.msg_set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                goWifiSetting();
            }
        });
        builder.setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

    private void showDelMsg() {
        AlertDialog msg = new AlertDialog.Builder(this).create();
        // Reuses the dialog_logout layout, changing only the password hint.
        View layout = LayoutInflater.from(ChangeUserActivity.this).inflate(R.layout.dialog_logout, null);
        EditText et_password = layout.findViewById(R.id.et_password);
        et_password.setHint(R.string.DeletePassword);
        ImageView ivEye = layout.findViewById(R.id.iv_eye);
        // A one-element array gives the anonymous listener a flag it can change, since captured
        // locals must be effectively final.
        final boolean[] isOpenEye = {false};
        ivEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag. From false the eye is selected and the text shows
                // plainly; from true it is masked again.
                if (!isOpenEye[0]){
                    ivEye.setSelected(true);
                    isOpenEye[0] = true;
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    ivEye.setSelected(false);
                    isOpenEye[0] = false;
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        msg.setTitle(getString(R.string.msg_deluser));
        msg.setView(layout);
        // With cancelling off, only the two buttons close this dialog.
        msg.setCancelable(false);
        msg.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.msg_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The account password must be re-entered to confirm the deletion
                if (et_password.getText().toString().contentEquals(ApiEncrypt.decryptData(Variable.NowSystem.password))) {
                    // These flags are set before SendMemberToCloud, which runs while the selected
                    // row is still loaded; DeleteUser comes after both. A wrong password only
                    // shows a toast, and the dialog still closes, so the delete has to be started
                    // again.
                    Variable.UserDB.Del_Upload = "false";
                    Variable.saveApiToUserdb = false;
                    Variable.SendMemberToCloud(ChangeUserActivity.this.getApplicationContext());
                    Variable.UserDB.DeleteUser();
                    Toast.makeText(ChangeUserActivity.this, getString(R.string.msg_deluser_success), Toast.LENGTH_SHORT).show();
                    // Restarting the page drops the deleted user from the list.
                    GoUpdate();
                } else {
                    Toast.makeText(ChangeUserActivity.this, getString(R.string.pwd_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Cancel sits on the neutral button and only dismisses the dialog.
        msg.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        msg.show();
    }

    private void goMain() {
        // Calling finish after the start means Back from MainActivity does not come here.
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Restarts this page so the user list is reloaded.
     */
    public void GoUpdate() {
        // A new instance reruns onCreate, which reads all users again; finish then drops the old
        // instance.
        Intent it = new Intent(this, ChangeUserActivity.class);
        startActivity(it);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Opens the system settings.
     */
    private void goWifiSetting() {
        Intent intent = new Intent();
        // Opens the Settings app's main screen by naming its component directly with a VIEW
        // action; finish closes this page once the settings open.
        ComponentName comp = new ComponentName("com.android.settings","com.android.settings.Settings");
        intent.setComponent(comp);
        intent.setAction("android.intent.action.VIEW");
        startActivity(intent);
        finish();
    }

}
