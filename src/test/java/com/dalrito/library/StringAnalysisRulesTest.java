/*
 * Checks two StringAnalysis rules: how a link from the daily page becomes an AIExerciseObject, and
 * how getAllCourseMessage builds the course list from the flags in Global. The second test sets
 * each app's have and finish flags, then checks the list, its finish marks and which app comes
 * next.
 */
package com.dalrito.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalrito.data.AIExerciseObject;
import com.dalrito.data.CourseProjectObject;
import com.dalrito.kada.R;
import com.dalrito.protocol.Global;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Links on the daily page, and the course check after the last KADA item. */
@RunWith(RobolectricTestRunner.class)
public class StringAnalysisRulesTest {

    private static AIExerciseObject analyse(String url) {
        // Passes the link both whole and split at "//", the two forms getAnalysisText takes.
        return StringAnalysis.getAnalysisText(url.split("//"), url);
    }

    @Test
    public void eachTrainingSchemeGivesItsAppAndTheWholeJson() {
        String json = "{\"account\":\"a\",\"memberCode\":\"m\",\"data\":[]}";
        String[][] schemes = {
            {Parameter.urlBrainRichCommunity, Parameter.BrainRichCommunity},
            {Parameter.urlBrainRich, Parameter.BrainRichCommunity},
            {Parameter.urlMeSodaCommunity, Parameter.MeSODA_community},
            {Parameter.urlMeSoda, Parameter.MeSODA_community},
            {"com.soda.health.training://?data=", Parameter.SODA_health},
            {Parameter.urlSoda, Parameter.SODA_health},
            {Parameter.urlSpozCommunity, Parameter.SPOZ_community},
            {Parameter.urlSpoz, Parameter.SPOZ_community},
            {Parameter.urlWhiztoys, Parameter.WhiztoysCommunity},
        };
        for (String[] s : schemes) {
            // The JSON follows the scheme directly and must come back unchanged. Both scheme forms
            // of an app must give the same package name.
            AIExerciseObject o = analyse(s[0] + json);
            assertEquals(s[0], json, o.json);
            assertEquals(s[0], s[1], o.packageName);
            assertTrue(s[0], o.isTraining);
            assertFalse(s[0], o.StartTraining);
        }
        AIExerciseObject kada = analyse(Parameter.urlKADA + json);
        assertEquals(json, kada.json);
        assertTrue(kada.StartTraining);      // KADA's own link runs the round here
        assertFalse(kada.isTraining);

        // A link with no training scheme sets neither flag.
        AIExerciseObject page = analyse("com.dalrito.other://page");
        assertFalse(page.isTraining || page.StartTraining);
    }

    @Test
    public void courseListKeepsPriorityOrderAndFirstUnfinishedAppIsNext() {
        Context c = RuntimeEnvironment.getApplication();
        // The Global flags are static and shared, so every one is set here. haveWhiztoys is false,
        // which keeps that app off the four-item list.
        Global.haveSPOZ = true;        Global.IsSpozFinish = true;
        Global.haveSODA_S = true;      Global.IsSodaFinish = false;   Global.typeIsBigSoda = false;
        Global.haveBrainRich = true;   Global.IsBrainrichFinish = false;
        Global.haveKADA = true;        Global.IsKadaFinish = true;
        Global.haveWhiztoys = false;

        CourseProjectObject o = new StringAnalysis().getAllCourseMessage(c, "acc");
        // Items follow the fixed order in which the apps are checked, each with its finished or
        // unfinished string.
        assertEquals(Arrays.asList(c.getString(R.string.Finish_SPOZMore), c.getString(R.string.unFinish_MeSODA),
                c.getString(R.string.unFinish_brainrich), c.getString(R.string.Finish_KADA)), o.projectItem);
        assertEquals(Arrays.asList(true, false, false, true), o.IsFinish);
        assertTrue(o.UnFinish);
        // The next page is the first unfinished app in that order, here the second item.
        assertEquals(Parameter.MeSODA_community, o.finalNextPageName);

        // Once every listed app is finished, nothing is next, and both the page name and the JSON
        // are empty.
        Global.IsSodaFinish = true;
        Global.IsBrainrichFinish = true;
        o = new StringAnalysis().getAllCourseMessage(c, "acc");
        assertFalse(o.UnFinish);
        assertEquals("", o.finalNextPageName);
        assertEquals("", o.finalJson);
    }
}
