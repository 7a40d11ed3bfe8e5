/*
 * Shows a form for adding a new member or editing the selected one (name, birth date, gender,
 * community, height and weight) and saves it to the local user table and to the server. onCreate
 * reads the IsNewUser extra and then calls InitParameter, InitInterface and InitTouch in order.
 * InitParameter builds the height and weight spinners in metric or imperial units and picks the
 * UserDB record. InitInterface fills the form, and setBirth then builds the date dialog from the
 * filled fields, so each step relies on what the previous one set. Pressing OK runs
 * checkParameterData, which validates the form, copies values into userDB and memberData and
 * writes the local row, then tests the connection and calls UploadUser. After any server outcome
 * the screen closes through goMain after 100 ms; only a failed validation keeps it open.
 */
package com.dalrito.kada;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalrito.Helper.MyAlertDialog;
import com.dalrito.api.ApiConnection;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.data.MemberBackData;
import com.dalrito.data.MemberData;
import com.dalrito.library.Config;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;
import com.dalrito.sql.UserDB;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddUserActivity extends MRAActivity{
    @BindView(R.id.textTitle)
    TextView textTitle;
    @BindView(R.id.edit_name)
    EditText editName;
    @BindView(R.id.editYear)
    TextView editYear;
    @BindView(R.id.edit_Month)
    TextView editMonth;
    @BindView(R.id.editDay)
    TextView editDay;
    @BindView(R.id.btnFemale)
    Button btnFemale;
    @BindView(R.id.btnMale)
    Button btnMale;
    @BindView(R.id.edit_area)
    TextView edit_area;
    @BindView(R.id.weightSP)
    Spinner weightSp;
    @BindView(R.id.unitTv)
    TextView unitTv;
    @BindView(R.id.weightLL)
    LinearLayout weightLL;
    @BindView(R.id.heightLL)
    LinearLayout heightLL;

    /**
     * Built in setBirth from the year, month and day fields, so it opens on whatever date they
     * held at that moment; a click on any of the three date fields shows it.
     */
    private DatePickerDialog myDatePicker;

    /**
     * For a new member this is a fresh record with an unused User_ID; when editing it is the
     * shared Variable.UserDB, so edits are written straight into that shared object.
     */
    private UserDB userDB;
    /**
     * The true default is overwritten in onCreate by the intent extra, which falls back to false
     * when the extra is absent.
     */
    private boolean IsNewUser = true;
    private boolean isImperial;

    private MemberData memberData = new MemberData();
    /**
     * 1 for male and 0 for female, as set by setGenderMale and setGenderFemale; copied into
     * memberData as the sex when OK is pressed.
     */
    private int gender = 1;
    /**
     * Upload flag strings that checkParameterData copies into both memberData and userDB; a new
     * member keeps these three values, while IsUpdateUser sets ins to "true" and upd to "false".
     */
    private String del_upload = "true";
    private String ins_upload = "false";
    private String upd_upload = "true";

    /**
     * Text of the progress dialog shown while saving; InitInterface chooses it by whether the
     * member is new.
     */
    private String promptMsg = "";

    /**
     * Feet spinner in imperial mode and centimetre spinner in metric mode; created in code and
     * placed in heightLL rather than bound from the layout.
     */
    private Spinner heightSp;
    /**
     * Null in metric mode, so it is only read when isImperial is true.
     */
    private Spinner heightSpInch;
    /**
     * Default height in centimetres, used to preselect the spinners for a new member.
     */
    private int preseth = 150;
    /**
     * Written by MetricToImperial; these hold spinner values, not positions.
     */
    private int presetH_Feet;
    private int presetH_Inch;
    private int positionH_Feet = 0;
    private int positionH_Inch = 0;
    private int positionH = 0;

    @Override
    public void InitParameter() {
        // Unit 0 means metric and any other value means imperial; the choice is stored globally in
        // Variable and mirrored in isImperial.
        if (Config.getInstance(this).getUnit() == 0) {
            Variable.setIsImperial(false);
        } else {
            Variable.setIsImperial(true);
        }
        isImperial = Variable.getIsImperial();

        // Clearing the row first means the height controls built below replace any earlier ones
        // instead of stacking on them.
        heightLL.removeAllViews();
        int height = LinearLayout.LayoutParams.MATCH_PARENT;

        // Spinners take weight 2 and unit labels weight 1 of the row width, so in metric mode the
        // spinner gets two thirds of it.
        LinearLayout.LayoutParams hparams = new LinearLayout.LayoutParams(0, height, 2);
        hparams.setMargins(10, 10, 10, 10);
        LinearLayout.LayoutParams hparams2 = new LinearLayout.LayoutParams(0, height, 1);
        hparams.setMargins(10, 10, 10, 10);
        int weightPosition = 0;

        if (isImperial) {
            heightSp = new Spinner(this);
            heightSpInch = new Spinner(this);
            heightSp.setLayoutParams(hparams);
            heightSpInch.setLayoutParams(hparams);

            TextView heightUnitTv = new TextView(this);
            TextView heightUnitInTv = new TextView(this);

            heightUnitTv.setText("ft");
            heightUnitInTv.setText("inch");
            heightUnitTv.setTextSize(18);
            heightUnitInTv.setTextSize(18);
            heightUnitTv.setLayoutParams(hparams2);
            heightUnitInTv.setLayoutParams(hparams2);
            heightUnitTv.setGravity(Gravity.CENTER);
            heightUnitInTv.setGravity(Gravity.CENTER);

            // Converts the 150 cm default into feet and inches so the spinners can preselect it:
            // 150 / 2.54 = 59.06 in, giving 4 ft and 11 in.
            MetricToImperial(preseth);

            List<String> dataList = new ArrayList<String>();
            // A value's position is the value minus the range minimum; if the preset lies outside
            // the range, the position stays 0 and the first entry is selected.
            for (int i = Variable.HEIGHT_RANGE_MIN_FEET; i <= Variable.HEIGHT_RANGE_MAX_FEET; i++) {
                if (i == presetH_Feet) {
                    positionH_Feet = i - Variable.HEIGHT_RANGE_MIN_FEET;
                }
                dataList.add(i + "");
            }

            ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.item_spinners, dataList);

            List<String> dataListInch = new ArrayList<String>();
            for (int i = Variable.HEIGHT_RANGE_MIN_INCH; i <= Variable.HEIGHT_RANGE_MAX_INCH; i++) {
                if (i == presetH_Inch) {
                    positionH_Inch = i - Variable.HEIGHT_RANGE_MIN_INCH;
                }
                dataListInch.add(i + "");
            }
            ArrayAdapter adapterInch = new ArrayAdapter<String>(this, R.layout.item_spinners, dataListInch);
            heightSp.setAdapter(adapterInch);

            heightSp.setAdapter(adapter);
            heightSp.setSelection(positionH_Feet);
            heightSpInch.setAdapter(adapterInch);
            heightSpInch.setSelection(positionH_Inch);
            // The row reads feet spinner, "ft", inch spinner, "inch".
            heightLL.addView(heightSp);
            heightLL.addView(heightUnitTv);
            heightLL.addView(heightSpInch);
            heightLL.addView(heightUnitInTv);

            unitTv.setText("lbs");

            // weight entries are kg values 13..300 shown as pounds
            int min = Variable.WEIGHT_RANGE_MIN;
            int max = Variable.WEIGHT_RANGE_MAX;
            List<String> weightList = new ArrayList<String>();
            for (int i = min; i <= max; i++) {
                // Preselects the entry for 50 kg, at index 50 - min.
                if (i == 50) {
                    weightPosition = i - min;
                }
                // The cast truncates, so 50 kg shows as 50 * 2.2046225 = 110.23, that is "110";
                // only the spinner index is saved, never this label.
                int pound = (int) (i * 2.2046225f);
                weightList.add(pound + "");
            }
            ArrayAdapter adapterWeightList = new ArrayAdapter<String>(this, R.layout.item_spinners, weightList);
            weightSp.setAdapter(adapterWeightList);

        } else {
            TextView heightUnitTv = new TextView(this);
            heightUnitTv.setText("cm");
            heightUnitTv.setTextSize(18);
            heightUnitTv.setLayoutParams(hparams2);
            heightUnitTv.setGravity(Gravity.CENTER);

            heightSp = new Spinner(this);
            heightSp.setLayoutParams(hparams);
            heightSpInch = null;


            List<String> dataList = new ArrayList<String>();
            // Lists every whole centimetre in the range and remembers the index of preseth.
            for (int i = Variable.HEIGHT_RANGE_MIN; i <= Variable.HEIGHT_RANGE_MAX; i++) {
                if (i == preseth) {
                    positionH = i - Variable.HEIGHT_RANGE_MIN;
                }
                dataList.add(i + "");
            }

            ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.item_spinners, dataList);

            heightSp.setAdapter(adapter);
            heightSp.setSelection(positionH);
            heightLL.addView(heightSp);
            heightLL.addView(heightUnitTv);

            unitTv.setText("kg");

            int min = Variable.WEIGHT_RANGE_MIN;
            int max = Variable.WEIGHT_RANGE_MAX;
            List<String> weightList = new ArrayList<String>();
            for (int i = min; i <= max; i++) {
                if (i == 50) {
                    weightPosition = i - min;
                }
                // Metric labels are the kg values themselves, so index + WEIGHT_RANGE_MIN equals
                // the label.
                weightList.add(i + "");
            }
            ArrayAdapter adapterWeightList = new ArrayAdapter<String>(this, R.layout.item_spinners, weightList);
            weightSp.setAdapter(adapterWeightList);

        }
        // Both branches compute weightPosition the same way, so one selection call serves both.
        weightSp.setSelection(weightPosition);

        if (IsNewUser) {
            // Each stored id must parse as an int. With ids "1" and "4" and a starting User_ID
            // below 5, the loop below leaves User_ID at 5.
            userDB = new UserDB(this);
            // A User_ID no row has yet, so InsertData adds a row instead of saving over the selected user.
            for (String id : userDB.GetAllUserID()) userDB.User_ID = Math.max(userDB.User_ID, Integer.parseInt(id) + 1);
            // A new member belongs to the community of the current system.
            userDB.User_Community = Variable.NowSystem.community_name;
        } else {
            // Editing works on the shared selected-user object, so other code that reads
            // Variable.UserDB sees these changes before they are uploaded.
            userDB = Variable.UserDB;
        }

        // The shown community comes from the record, but the community sent to the server always
        // comes from the current system.
        edit_area.setText(userDB.getDecodeCommunityName());
        memberData.setarea_name(Variable.NowSystem.community_name);
    }

    @Override
    public void InitInterface() {
        // Needs userDB from InitParameter, because setGenderMale and setGenderFemale write
        // User_Gender into it.
        if (IsNewUser) {
            promptMsg = getResources().getString(R.string.in_add_user);
            memberData.setmember_code("");
            textTitle.setText(R.string.newUser);
            setGenderMale();
            // The defaults must be numeric text, because setBirth parses these fields right after.
            editYear.setText("1941");
            editMonth.setText("01");
            editDay.setText("01");
        } else {
            promptMsg = getResources().getString(R.string.msg_update);
            memberData.setmember_code(userDB.Member_Code);
            textTitle.setText(R.string.msg_modifyuser);
            // Switches the upload flags before checkParameterData copies them on OK.
            IsUpdateUser();
            editName.setText(userDB.getDecodeMemberName());
            if (isImperial) {
                // The stored height is in centimetres; 170 cm gives 66.93 in, so the spinners are
                // set to 5 ft and 6 in, each by value minus range minimum.
                MetricToImperial(Integer.parseInt(userDB.User_Height));
                heightSp.setSelection(presetH_Feet - Variable.HEIGHT_RANGE_MIN_FEET);
                heightSpInch.setSelection(presetH_Inch - Variable.HEIGHT_RANGE_MIN_INCH);
            } else {
                heightSp.setSelection(Integer.parseInt(userDB.User_Height) - Variable.HEIGHT_RANGE_MIN);
            }

            // The stored weight is in kg in both unit modes, and both weight lists are indexed the
            // same way, so the same position works for kg and pound labels.
            weightSp.setSelection(Integer.parseInt(userDB.User_Weight) - Variable.WEIGHT_RANGE_MIN);
            editYear.setText(userDB.User_Birth);
            editMonth.setText(userDB.User_Birth_Month);
            editDay.setText(userDB.User_Birth_Day);
            // Any stored gender other than this literal selects male.
            if (userDB.User_Gender.contentEquals("女")) {
                setGenderFemale();
            } else {
                setGenderMale();
            }
        }
        // Must follow the field setup above, because the dialog's start date is parsed from these
        // fields.
        setBirth();
    }

    /**
     * Multiplies the total inches by 2.54 and rounds to whole centimetres, returned as text; 4 ft
     * 11 in gives (48 + 11) * 2.54 = 149.86, stored as "150".
     */
    private String ImperialToMetric(float feet, Float inch) {
        int cm = Math.round((feet * 12 + inch) * 2.54f);
        Log.v("show", "ImperialToMetric"+cm);
        return cm + "";
    }

    /**
     * Returns nothing and sets presetH_Feet and presetH_Inch instead; both parts are truncated, so
     * a round trip through ImperialToMetric can lose up to one inch.
     */
    private void MetricToImperial(int cm) {
        Log.v("show", "MetricToImperial"+cm);
        float inches = cm / 2.54f;
        presetH_Feet = (int) (inches / 12);
        presetH_Inch = (int) (inches % 12);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user);
        // Views must be bound before InitParameter uses heightLL, weightSp and the other fields.
        ButterKnife.bind(this);

        // Records this screen as the current page and activity in the shared Variable state.
        page = Variable.PAGE.AddUserPage;
        Variable.NowActivity = this;

        // Must be read before InitParameter, which picks the user record by this flag.
        IsNewUser = getIntent().getBooleanExtra("IsNewUser", false);

        InitParameter();
        InitInterface();
        InitTouch();
    }

    @Override
    public void InitTouch() {

    }

    /**
     * After adding a member this opens MainActivity, and after editing it opens
     * ChangeUserActivity; in both cases it finishes this activity, so Back does not reopen the
     * form.
     */
    private void goMain() {
        if (IsNewUser) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
            finish();
        } else {
            Intent it = new Intent(this, ChangeUserActivity.class);
            startActivity(it);
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
            finish();
        }
    }


    private void setBirth() {
        Calendar now = Calendar.getInstance();

        int year = Integer.valueOf(editYear.getText().toString());
        // DatePickerDialog months are zero-based, so "01" becomes 0; onDateSet adds the 1 back
        // before writing the field.
        int month = Integer.valueOf(editMonth.getText().toString()) - 1;
        int day = Integer.valueOf(editDay.getText().toString());

        myDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                editYear.setText(i + "");
                // checkParameterData pads month and day again with FillInString, so single-digit
                // text is also handled there.
                editMonth.setText(Variable.FillInZero(i1 + 1));
                editDay.setText(Variable.FillInZero(i2));
            }
        }, year, month, day);

        // Stops the user from picking a future birth date; setMaxDate needs API level 11.
        if (Build.VERSION.SDK_INT >= 11) {
            myDatePicker.getDatePicker().setMaxDate(new Date().getTime());
        }
    }

    @OnClick({R.id.imgBack, R.id.btnOk, R.id.editDay, R.id.editYear, R.id.edit_Month, R.id.btnMale, R.id.btnFemale})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                goMain();
                break;
            case R.id.btnOk:
                // The gender code is copied here, not in checkParameterData.
                memberData.setintsex(gender);
                // The progress dialog opens before validation, and every path below closes it with
                // setCompletingRun.
                setStartingRunProgressDialog(promptMsg, true, false, this);

                // checkParameterData already writes the local row, so the member stays saved on
                // the device even if the server steps below fail.
                if (checkParameterData()) {
                    //測試連線中是否有連接到server
                    ApiConnection.testConnection(new ApiConnection.OnTestConnectionListener() {
                        @Override
                        public void onRequestSuccess(String msg) {
                            UploadUser();
                        }

                        @Override
                        public void onRequestFail(String msg) {
                            //連線失敗
                            setCompletingRun();
                            // A failed connection also leaves the form: goMain runs 100 ms after
                            // the dialog is closed.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    goMain();
                                }
                            }, 100);
                        }

                        @Override
                        public void onNetworkOrServerFailed(String msg) {
                            setCompletingRun();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    goMain();
                                }
                            }, 100);
                        }
                    });
                } else {
                    // Validation failed: the dialog closes and the form stays open for correction.
                    setCompletingRun();
                }
                break;
            // All three date fields open the same dialog.
            case R.id.editYear:
            case R.id.edit_Month:
            case R.id.editDay:
                myDatePicker.show();
                break;
            case R.id.btnMale:
                setGenderMale();
                break;
            case R.id.btnFemale:
                setGenderFemale();
                break;
        }
    }

    /**
     * Sends memberData to the server; on success for a new member, the locally built Member_Code
     * is replaced with the code the server returns.
     */
    private void UploadUser() {
        ApiConnection.setMemberAPI(memberData, new ApiConnection.OnSetMemberListener() {
            @Override
            public void onRequestSuccess(ArrayList<MemberBackData> data) {
                if (IsNewUser) {
                    // Reads only the first result, so the server must return at least one entry.
                    String codeStr = data.get(0).getmember_code();
                    codeStr = Variable.getEncryptDataAndRemoveWrap(codeStr);
                    // Stores the server's code, clears the modify flag and saves, then loads the
                    // member with that code into the shared Variable.UserDB.
                    userDB.Member_Code = codeStr;
                    userDB.ClearModifyFlag();
                    userDB.Save();
                    Variable.UserDB.SelectFromData("Member_Code", codeStr);
                    // User_Weight is kg text and must parse as an int.
                    Variable.setHitCal(Integer.valueOf(Variable.UserDB.User_Weight));
                }

                // An edited member needs no further local write here, because checkParameterData
                // already saved it.
                setCompletingRun();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goMain();
                    }
                }, 100);
            }

            @Override
            public void onRequestFail(String msg) {
                setCompletingRun();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goMain();
                    }
                }, 100);
            }

            @Override
            public void onNetworkOrServerFailed(String msg) {
                setCompletingRun();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goMain();
                    }
                }, 100);
            }
        });
    }

    /**
     * Upload flag values used when an existing member is edited.
     */
    private void IsUpdateUser() {
        del_upload = "true";
        ins_upload = "true";
        upd_upload = "false";
    }

    /**
     * Keeps the gender code, the userDB label and the button styles in step; runs when the form
     * loads and on each tap.
     */
    private void setGenderMale() {
        gender = 1;
        userDB.User_Gender = getString(R.string.member_M);
        btnMale.setTextColor(getResources().getColor(R.color.white));
        btnMale.setBackgroundResource(R.drawable.add_gender_male_selected);
        btnFemale.setTextColor(getResources().getColor(R.color.gray_dark));
        btnFemale.setBackgroundResource(R.drawable.add_gender_female_unselected);
    }

    private void setGenderFemale() {
        gender = 0;
        userDB.User_Gender = getString(R.string.member_F);
        btnMale.setTextColor(getResources().getColor(R.color.gray_dark));
        btnMale.setBackgroundResource(R.drawable.add_gender_male_unselected);
        btnFemale.setTextColor(getResources().getColor(R.color.white));
        btnFemale.setBackgroundResource(R.drawable.add_gender_female_selected);
    }


    private enum pickerType {
        H,
        W
    }

    private void setMaxMinValue(NumberPicker tmpNumberPicker, int maxValue, int minValue, int value) {
        tmpNumberPicker.setMinValue(minValue);
        tmpNumberPicker.setMaxValue(maxValue);
        tmpNumberPicker.setValue(value);
        tmpNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    private int[] getExcept(int except, int mod) {
        int[] i = new int[2];
        i[0] = except / mod;
        i[1] = except % mod;
        return i;
    }

    /**
     * Checks name, year, month, day and area in that order and returns false at the first empty
     * one. Otherwise it copies the values into userDB and memberData, encrypting the name for the
     * server, writes the local row with InsertData and returns true.
     */
    private boolean checkParameterData() {
        String errorReason = getResources().getString(R.string.member_error_reason);

        String strnull = "";
        if (editName.getText().toString().length() > 0) {
            userDB.User_Name = editName.getText().toString();
            memberData.setmember_name(Variable.getEncryptDataAndRemoveWrap(editName.getText().toString()));
        } else {
            strnull = getString(R.string.member_name);
            // Replaces the literal text "%1$d" in the message with the field label instead of
            // formatting it.
            showErrorMessage(errorReason.replace("%1$d", strnull));
            return false;
        }

        String strYear = "";
        if (editYear.getText().toString().length() > 0) {
            strYear = editYear.getText().toString();
            userDB.User_Birth = strYear;
        } else {
            strnull = getString(R.string.member_birth);
            showErrorMessage(errorReason.replace("%1$d", strnull));
            return false;
        }

        String strMon = "";
        if (editMonth.getText().toString().length() > 0) {
            // Pads one-digit values, so "7" becomes "07".
            strMon = FillInString(editMonth.getText().toString());
            userDB.User_Birth_Month = strMon;
        } else {
            strnull = getString(R.string.member_birth);
            showErrorMessage(errorReason.replace("%1$d", strnull));
            return false;
        }
        String strDay = "";
        if (editDay.getText().toString().length() > 0) {
            strDay = FillInString(editDay.getText().toString());
            userDB.User_Birth_Day = strDay;
        } else {
            strnull = getString(R.string.member_birth);
            showErrorMessage(errorReason.replace("%1$d", strnull));
            return false;
        }
        // The birthday is sent as year-month-day text, for example "1941-01-01".
        memberData.setbirthday(strYear + "-" + strMon + "-" + strDay);


        // An empty area fails without a message; the caller only closes the progress dialog.
        if (edit_area.getText().toString().length() <= 0) {
            return false;
        }

        if (isImperial) {
            // Spinner items are numeric strings, so parsing the selected item gives the feet and
            // inch values.
            float feet = Float.parseFloat("" + heightSp.getSelectedItem());
            float inch = Float.parseFloat("" + heightSpInch.getSelectedItem());
            userDB.User_Height = ImperialToMetric(feet, inch);
        } else {
            userDB.User_Height = "" + heightSp.getSelectedItem();
        }

        // Weight comes from the spinner position, not its label, so in imperial mode the kg value
        // is stored: the "110" entry at index 50 - min saves "50".
        userDB.User_Weight = ("" + (weightSp.getSelectedItemPosition() + Variable.WEIGHT_RANGE_MIN));

        memberData.setheight(userDB.User_Height);
        memberData.setweight(userDB.User_Weight);
        memberData.setdel_upload(del_upload);
        memberData.setins_upload(ins_upload);
        memberData.setupd_upload(upd_upload);
        userDB.User_Barcode = "";
        userDB.User_Score = 0;


        // A new member's code is built from the decrypted account followed by User_ID, then
        // encrypted; UploadUser replaces it after a successful upload.
        if (IsNewUser) {
            String name = ApiEncrypt.decryptData(Variable.NowSystem.account) + userDB.User_ID;
            String codeStr = ApiEncrypt.encryptData(name);
            userDB.Member_Code = codeStr;
        }
        userDB.User_Account = Variable.NowSystem.account;
        userDB.User_Password = "";
        userDB.Ins_Upload = ins_upload;
        userDB.Upd_Upload = upd_upload;
        userDB.Del_Upload = del_upload;
        userDB.Sync_Date = "2018-01-01 09:00:00";
        // Marks this record as the selected one before it is written.
        userDB.Is_Select = 1;
        // The local write happens before any network call.
        userDB.InsertData();

        return true;
    }

    /**
     * Prefixes "0" to strings of at most one character and returns longer strings unchanged.
     */
    private String FillInString(String str) {
        if (str.length() <= 1)
            return "0" + str;
        else
            return str;
    }

    private void showErrorMessage(String msg) {
        MyAlertDialog.setAlertDialog(this, msg);
    }

}
