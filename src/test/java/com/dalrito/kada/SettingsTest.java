package com.dalrito.kada;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Bundle;
import android.widget.TextView;

import com.dalrito.library.Config;
import com.dalrito.protocol.Global;
import com.dalrito.library.Variable;
import com.dalrito.sql.EnhanceDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import stub.AndroidSystem;
import stub.SavedLogin;

/** Settings — voice language entry, unit, time and level per mode, used by the training menu. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "zh-rTW")
public class SettingsTest {

    @Test
    public void voiceUnitAndModeValuesWrapClampAndReachTheTrainingMenu() throws Exception {
        AndroidSystem system = SavedLogin.startPaired();
        SystemSettingActivity settings = system.click(R.id.btnSetting).await(SystemSettingActivity.class, 5000);

        // the three voices of Chinese wrap at both ends; the unit toggles both ways
        assertEquals("Mandarin", text(settings, R.id.textLang));
        system.click(R.id.imagePrev);
        assertEquals("Cantonese", text(settings, R.id.textLang));
        system.click(R.id.imageNext).click(R.id.imageNext);
        assertEquals("Taiwanese", text(settings, R.id.textLang));
        system.click(R.id.imagePrev2);
        assertEquals("Imperial (ft, lbs)", text(settings, R.id.textUnit));
        system.click(R.id.imageNext2);
        assertEquals("Metric (cm, kg)", text(settings, R.id.textUnit));

        // training mode: time 1..20 and level 1..10 hold at their ends; challenge keeps its own
        system.click(R.id.btnTraining);
        press(system, R.id.btnTimeLess, 2);
        assertEquals("1", text(settings, R.id.txtTime));
        press(system, R.id.btnTimePlus, 25);
        press(system, R.id.btnLevelPlus, 12);
        assertEquals(List.of("20", "10"), List.of(text(settings, R.id.txtTime), text(settings, R.id.txtLevel)));
        press(system, R.id.btnLevelLess, 3);
        system.click(R.id.btnChallenge);
        press(system, R.id.btnTimePlus, 1);
        system.click(R.id.btnTraining);
        assertEquals(List.of("20", "7"), List.of(text(settings, R.id.txtTime), text(settings, R.id.txtLevel)));
        assertEquals(1, new EnhanceDB(settings).SelectTime(Global.trainingMode)); // not written before leaving

        // leaving writes ENHANCE, keeps the unit and voice, and reloads the sounds in Taiwanese
        system.click(R.id.imgBack).await(MainActivity.class, 5000);
        assertEquals(20, new EnhanceDB(settings).SelectTime(Global.trainingMode));
        assertEquals(2, new EnhanceDB(settings).SelectTime(Global.challengeMode));
        Config config = Config.getInstance(settings);
        assertEquals(List.of(0, 1), List.of(config.getUnit(), config.getLanguageItem()));
        Field pool = Variable.sound.getClass().getDeclaredField("soundPool");
        pool.setAccessible(true);
        shadowOf((SoundPool) pool.get(Variable.sound)).notifyResourceLoaded(R.raw.foot01_taiwanese, true); // throws if never loaded

        // the training menu starts training mode with them
        system.click(R.id.btnTraining).await(TrainingActivity.class, 5000);
        system.click(R.id.trainingView2);
        Bundle round = system.await(GameActivity.class, 20000).getIntent().getBundleExtra("Bundle");
        assertEquals(List.of(20, 7), List.of(round.getInt("Time"), round.getInt("Level")));
    }

    private static void press(AndroidSystem system, int id, int times) {
        for (int i = 0; i < times; i++) system.click(id);
    }

    private static String text(SystemSettingActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }
}
