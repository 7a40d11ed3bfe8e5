/*
 * Shows and edits system settings: the voice language, the measurement unit, and the time and
 * level stored for each of three training modes. onCreate binds the views and fetches the Config
 * singleton. InitParameter then loads every EnhanceData row and restores the language and unit,
 * and InitInterface shows the row for the current mode. Every click goes through onViewClicked.
 * Time and level edits are written into the in-memory list row at once, and each unit change is
 * saved to Config straight away. Leaving by the back image saves the language item, writes the
 * list rows back through EnhanceDB and opens MainActivity.
 */
package com.dalrito.kada;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalrito.data.EnhanceData;
import com.dalrito.library.Config;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;

import java.util.ArrayList;

public class SystemSettingActivity extends MRAActivity {
    @BindView(R.id.textTitle)
    TextView textTitle;
    @BindView(R.id.textLang)
    TextView textLang;
    @BindView(R.id.textUnit)
    TextView textUnit;
    @BindView(R.id.imageNext)
    ImageView imageNext;
    @BindView(R.id.imagePrev)
    ImageView imagePrev;
    @BindView(R.id.imageNext2)
    ImageView imageNext2;
    @BindView(R.id.imagePrev2)
    ImageView imagePrev2;
    @BindView(R.id.btnExercise)
    Button btnExercise;
    @BindView(R.id.btnTraining)
    Button btnTraining;
    @BindView(R.id.btnChallenge)
    Button btnChallenge;
    @BindView(R.id.txtTime)
    TextView txtTime;
    @BindView(R.id.txtLevel)
    TextView txtLevel;
    /**
     * String resource ids naming the selectable voice languages; langCh is chosen for any system
     * language other than "en" and "jp" and offers three entries, while the other two arrays offer
     * one each.
     */
    private int[] langCh={R.string.lang_tw,R.string.lang_Taiwanese,R.string.lang_Cantonese};
    private int[] langJa={R.string.lang_jw};
    private int[] langEn={R.string.lang_en};
    /**
     * Holds whichever of the three arrays matches the system language; every textLang update reads
     * it at index Isort.
     */
    private int[] voiceLanguage;
    /**
     * Isort is the selected index into voiceLanguage; IsortUnit is 0 for metric and 1 for
     * imperial, as setUnitChange maps them.
     */
    private int Isort=0,IsortUnit=0;
    private Config config;
    /**
     * Rows loaded from EnhanceDB; indexes 0, 1 and 2 serve the exercise, training and challenge
     * modes, and edits stay here until UpdateSQL writes them back.
     */
    private ArrayList<EnhanceData> list=new ArrayList<>();
    /**
     * These start at 1, but setModeValue replaces them with the selected row's values before any
     * plus or minus press can act on them.
     */
    private int nowLevel=1;
    private int nowTime=1;
    /**
     * Row index of the selected mode: 0 exercise, 1 training, 2 challenge.
     */
    private int nowMode=0;

    @Override
    public void InitTouch() {

    }

    @Override
    public void InitParameter() {
        list=Variable.EnhanceDB.SelectAll();
        String lang=Variable.getSysLanguage();
        // The array depends only on the system language, not on the language saved in Config.
        this.voiceLanguage=getLanguageArray(lang);

        //unit
        IsortUnit = config.getUnit();
        if (IsortUnit == 0) {
            textUnit.setText(R.string.unitMetric);
        } else {
            textUnit.setText(R.string.unitImperial);
        }

        String langConfig=config.getLanguage();
        // The saved item index is reused only while the saved language matches the system one;
        // after a change, e.g. from "en" to "jp", the index belonged to another array, so it is
        // reset to 0 and the new language is saved.
        if(langConfig.contentEquals(lang)){
            Isort= config.getLanguageItem();
            textLang.setText(voiceLanguage[Isort]);
        }else{
            config.setLanguage(lang);
            Isort=0;
            config.setLanguageItem(Isort);
            textLang.setText(voiceLanguage[Isort]);
        }
    }

    @Override
    public void InitInterface() {
        textTitle.setText(R.string.systemSetting);
        // nowMode is still 0 here, so the exercise row's time and level are shown first.
        setModeValue(nowMode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system);
        // Views must be bound before InitParameter writes to textUnit and textLang.
        ButterKnife.bind(this);
        page = Variable.PAGE.SystemSettingPage;
        Variable.NowActivity = this;
        // config must exist before InitParameter reads it, and InitParameter must load list before
        // InitInterface reads row nowMode.
        config = Config.getInstance(this);
        InitParameter();
        InitInterface();
        InitTouch();
    }


    @OnClick({R.id.btnExercise, R.id.btnTraining, R.id.btnChallenge, R.id.btnTimePlus, R.id.btnTimeLess, R.id.btnLevelPlus, R.id.btnLevelLess,R.id.imgBack,R.id.imageNext, R.id.imagePrev,R.id.imageNext2, R.id.imagePrev2})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The three mode buttons act as a radio group: the pressed one is drawn on, the other
            // two off, then that mode's row is loaded.
            case R.id.btnExercise:
                setButtonState(btnExercise, true);
                setButtonState(btnTraining, false);
                setButtonState(btnChallenge, false);
                nowMode=0;
                setModeValue(nowMode);
                break;
            case R.id.btnTraining:
                setButtonState(btnExercise, false);
                setButtonState(btnTraining, true);
                setButtonState(btnChallenge, false);
                nowMode=1;
                setModeValue(nowMode);
                break;
            case R.id.btnChallenge:
                setButtonState(btnExercise, false);
                setButtonState(btnTraining, false);
                setButtonState(btnChallenge, true);
                nowMode=2;
                setModeValue(nowMode);
                break;
            case R.id.imageNext:
                // Steps through the language list with wrap-around; the choice reaches Config only
                // when the back image is pressed.
                setLanguageChange(Isort+1);
                break;
            case R.id.imagePrev:
                setLanguageChange(Isort-1);
                break;
            case R.id.imageNext2:
                // The unit index is passed one step up or down and folded back into 0 or 1 by
                // setUnitChange.
                setUnitChange(IsortUnit+1);
                break;
            case R.id.imagePrev2:
                setUnitChange(IsortUnit-1);
                break;
            case R.id.btnTimePlus:
                // Time is clamped into Variable.minTime to Variable.maxTime; a press at maxTime
                // leaves it at maxTime and rewrites the same value.
                nowTime++;
                if(nowTime>=Variable.maxTime){
                    nowTime=Variable.maxTime;
                }
                updateView(true);
                break;
            case R.id.btnTimeLess:
                nowTime--;
                if(nowTime<=Variable.minTime){
                    nowTime=Variable.minTime;
                }
                updateView(true);
                break;
            case R.id.btnLevelPlus:
                // Level is clamped the same way, into Variable.minLevel to Variable.maxLevel.
                nowLevel++;
                if(nowLevel>=Variable.maxLevel){
                    nowLevel=Variable.maxLevel;
                }
                updateView(false);
                break;
            case R.id.btnLevelLess:
                nowLevel--;
                if(nowLevel<=Variable.minLevel){
                    nowLevel=Variable.minLevel;
                }
                updateView(false);
                break;
            case R.id.imgBack:
                // setUnitChange has already saved the unit, so this writes only if Config holds a
                // different value.
                if(config.getUnit() != IsortUnit)
                    config.setUnit(IsortUnit);
                if(config.getLanguageItem()!=Isort){
                    // The sound set is refreshed only when the language item actually changed.
                    config.setLanguageItem(Isort);
                    Variable.sound.UpdateSound();
                }
                // goMain saves the per-mode rows and leaves this screen.
                goMain();
                break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    private void setButtonState(Button button, boolean check) {
        // The selected button gets the on background with white text; the others get the off
        // background with gray text.
        if (check == true) {
            button.setBackgroundResource(R.drawable.rectangle_green_on);
            button.setTextColor(getResources().getColor(R.color.white));
        } else {
            button.setBackgroundResource(R.drawable.rectangle_green_off);
            button.setTextColor(getResources().getColor(R.color.textGrayColor));
        }
    }

    private void setLanguageChange(int sort) {
        // Wraps at both ends: with three languages, 3 becomes 0 and -1 becomes 2; with one
        // language every step lands on 0.
        if (sort < 0) {
            sort = voiceLanguage.length - 1;
        } else if (sort >= voiceLanguage.length) {
            sort = 0;
        }
        Isort = sort;
        textLang.setText(voiceLanguage[Isort]);
    }


    private void setUnitChange(int sort) {
        // Negatives are made positive before the modulo, so -1 gives 1 and 2 gives 0; with two
        // units, both arrows simply toggle.
        if (sort < 0) {
            sort *= -1;
        }
        sort %= 2;
        IsortUnit = sort;
        // Saved to Config at once and mirrored in Variable's imperial flag, unlike the language,
        // which waits for the back image.
        config.setUnit(sort);

        if (sort == 0) {
            textUnit.setText(R.string.unitMetric);
            Variable.setIsImperial(false);
        } else {
            textUnit.setText(R.string.unitImperial);
            Variable.setIsImperial(true);
        }
    }

    /**
     * Picks the resource array by system language code; the caller stores the returned array in
     * voiceLanguage.
     */
    private int[] getLanguageArray(String lang){
        int[] langs;
        if(lang.contentEquals("en")) {
            langs=langEn;
            voiceLanguage=new int[1];
        }else if(lang.contentEquals("jp")) {
            langs=langJa;
            voiceLanguage=new int[1];
        }else{
            langs=langCh;
            voiceLanguage=new int[3];
        }
        return langs;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    private void setModeValue(int type){
        // Reads the mode's row; because updateView writes edits into that same row, switching away
        // and back shows the edited values.
        EnhanceData item=list.get(type);
        nowTime=item.getTraining_Time();
        nowLevel=item.getTraining_Level();
        txtTime.setText(String.valueOf(nowTime));
        txtLevel.setText(String.valueOf(nowLevel));
    }

    private void updateView(boolean time){
        // true edits the time and false the level; both write only into the row for nowMode, not
        // to the database.
        if(time){
            //變更時間
            EnhanceData item=list.get(nowMode);
            item.setTraining_Time(nowTime);
            txtTime.setText(String.valueOf(nowTime));
        }else{
            //變更強度
            EnhanceData item=list.get(nowMode);
            item.setTraining_Level(nowLevel);
            txtLevel.setText(String.valueOf(nowLevel));
        }
    }

    private void goMain(){
        // UpdateSQL returns true in every case, so navigation always follows the database writes.
        if(UpdateSQL()) {
            Intent intent = new Intent(SystemSettingActivity.this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // Closes this screen after MainActivity has been started.
            finish();
        }
    }

    private boolean UpdateSQL(){
        EnhanceData item;
        // Writes rows in list order and stops at the first row whose Training_Item is 50 or more;
        // e.g. for items 1, 2, 3, 50, 4 only the first three are written.
        for (int i = 0, max = list.size(); i < max; i++) {
            item = list.get(i);
            if(item.getTraining_Item()>=50)
                break;
            Variable.EnhanceDB.UpdateValue(item.getTraining_Item(), item.getTraining_Time(), item.getTraining_Level());
        }
        return true;
    }
}
