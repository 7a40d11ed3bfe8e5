/*
 * Turns incoming launch links into AIExerciseObject targets and builds the daily course checklist
 * shown to a member. getAnalysisText matches pieces of a link against the known schemes and cuts
 * out the JSON payload after "//?data=". getAllCourseMessage walks the programs in a fixed order
 * and adds one finished or unfinished line for each program the member has. It picks the first
 * unfinished program as the next page, together with its JSON from Global. The private helpers
 * each return a fresh object holding only a package id and a kind.
 */
package com.dalrito.library;

import android.content.Context;

import com.dalrito.data.AIExerciseObject;
import com.dalrito.data.CourseProjectObject;
import com.dalrito.kada.R;
import com.dalrito.protocol.Global;

public class StringAnalysis {


    //將字串轉成物件
    public static AIExerciseObject getAnalysisText(String[] source, String result){

        AIExerciseObject object = new AIExerciseObject();

        for( String name : source ) {

            if( name.contentEquals("com.dalrito.brainrich-community.training:")  )
            {
                // 41 chars of "com.dalrito.brainrich-community.training:" plus 8 for "//?data=".
                String json = result.substring(49,result.length());
                object = getBrainRichString();
                object.json = json;
                object.isTraining = true;
            }
            else if( name.contentEquals("com.dalrito.brainrich.training:")   )
            {
                // 31 + 8 = 39; like the community scheme, this one yields the BrainRichCommunity
                // package.
                String json = result.substring(39,result.length());
                object = getBrainRichString();
                object.json = json;
                object.isTraining = true;
            }
            else if( name.contentEquals("com.dalrito.me-soda-community.training:")    )
            {
                // 39 + 8 = 47.
                String json = result.substring(47,result.length());
                object = getMeSODAString();
                object.json = json;
                object.isTraining = true;

            }
            else if( name.contentEquals("com.dalrito.me-soda.training:")   )
            {
                String json = result.substring(37,result.length());
                object = getMeSODAString();
                object.json = json;
                object.isTraining = true;
            }
            else if( name.contentEquals("com.soda.health.training:")   )
            {
                // 25 + 8 = 33. Both SODA schemes yield the same SODA_health target, whose helper
                // already sets isTraining.
                String json = result.substring(33,result.length());
                object = getSODAString();
                object.json = json;
                object.isTraining = true;
            }
            else if( name.contentEquals("com.dalrito.soda.training:")  )
            {
                String json = result.substring(34,result.length());
                object = getSODAString();
                object.json = json;
                object.isTraining = true;
            }

            else if( name.contentEquals("com.dalrito.spoz-community.training:") )
            {
                // 36 + 8 = 44.
                String json = result.substring(44,result.length());
                object = getSPOZString();
                object.json = json;
                object.isTraining = true;
            }
            else if( name.contentEquals("com.dalrito.spoz.training:")   )
            {
                String json = result.substring(34,result.length());
                object = getSPOZString();
                object.json = json;
                object.isTraining = true;
            }
            else if( name.contentEquals("com.dalrito.kada.training:")   )
            {
                String json = result.substring(34, result.length());
                object = getKADAString();
                object.json = json;
                // Only this branch sets StartTraining rather than isTraining.
                object.StartTraining = true;

            }
            else if( name.contentEquals("com.dalrito.whiztoys-community.training:")  )
            {
                // 40 + 8 = 48.
                String json = result.substring(48, result.length());
                object = getWhiztoysString();
                object.json = json;
                object.isTraining = true;

            }

        }
        return object;
    }


    /**
     * projectItem and IsFinish receive one pair per program the member has, in the order SPOZ,
     * SODA, BrainRich, KADA, Whiztoys, so index i of both lists describes the same program. Each
     * later program sets the next page only while it is still empty, so the first unfinished
     * program in that order wins. For example, no SPOZ, SODA finished, and BrainRich and KADA
     * unfinished give items [Finish_SODA, unFinish_brainrich, unFinish_KADA], IsFinish [true,
     * false, false] and next page BrainRichCommunity.
     */
    public CourseProjectObject getAllCourseMessage(Context context,String memberString)
    {
        CourseProjectObject object = new CourseProjectObject();
        String finalNextPageName = "";
        String finalJson = "";


        if(Global.haveSPOZ)//優先判斷SPOZ
        {



            // A presetSPOZ of 1 targets the community package; any other value targets the
            // multiplayer one and also selects the SPOZMore texts below.
            if(Global.presetSPOZ == 1)
            {
                finalNextPageName = Parameter.SPOZ_community;
            }
            else {
                finalNextPageName = Parameter.SPOZ_More;
            }

            String tmp;
            String tmp2;
            if(finalNextPageName.contentEquals(Parameter.SPOZ_community)){
                tmp = context.getResources().getString(R.string.Finish_SPOZ);
                tmp2 = context.getResources().getString(R.string.unFinish_SPOZ);
            }else {
                tmp = context.getResources().getString(R.string.Finish_SPOZMore);
                tmp2 = context.getResources().getString(R.string.unFinish_SPOZMore);
            }

            if ( !Global.IsSpozFinish ){
                finalJson = Global.getSPOZString();
                object.projectItem.add(tmp2);
                object.IsFinish.add(false);
            }else{
                object.projectItem.add(tmp);
                object.IsFinish.add(true);
                // A finished SPOZ leaves the target empty so that a later program can claim it.
                finalJson = "";
                finalNextPageName = "";
            }
        }
        else
        {
            finalNextPageName = "";
            finalJson = "";
        }


        if(Global.haveSODA_S)//判斷為大SODA還是小SODA
        {


            if ( Global.IsSodaFinish )
            {
                String tmp ;

                if( Global.typeIsBigSoda ){
                    tmp = context.getResources().getString(R.string.Finish_SODA);

                }else{
                    tmp = context.getResources().getString(R.string.Finish_MeSODA);
                }

                object.projectItem.add(tmp);
                object.IsFinish.add(true);
            }
            else
            {
                if (finalNextPageName.contentEquals("")) {

                    // Both SODA kinds take their JSON from Global.getMeSODAString; only the target
                    // package differs.
                    finalNextPageName = Global.typeIsBigSoda ? Parameter.SODA_health : Parameter.MeSODA_community;
                    finalJson = Global.getMeSODAString();
                }

                String tmp ;
                if( Global.typeIsBigSoda ){
                    tmp = context.getResources().getString(R.string.unFinish_SODA);

                }else{
                    tmp = context.getResources().getString(R.string.unFinish_MeSODA);

                }

                object.projectItem.add(tmp);
                object.IsFinish.add(false);
            }
        }



        if(Global.haveBrainRich) {

            if (Global.IsBrainrichFinish) {
                String tmp = context.getResources().getString(R.string.Finish_brainrich);
                object.projectItem.add(tmp);
                object.IsFinish.add(true);
            } else {
                if (finalNextPageName.contentEquals("")) {
                    finalJson = Global.getBrainrichString();
                    finalNextPageName = Parameter.BrainRichCommunity;
                }

                String tmp = context.getResources().getString(R.string.unFinish_brainrich);
                object.projectItem.add(tmp);
                object.IsFinish.add(false);
            }
        }


        if(Global.haveKADA) {
            if ( Global.IsKadaFinish ){
                String tmp = context.getResources().getString(R.string.Finish_KADA);
                object.projectItem.add(tmp);
                object.IsFinish.add(true);
            } else {
                if (finalNextPageName.contentEquals("")) {//待完成UnFinish
                    finalJson = Global.getKADAString();
                    finalNextPageName = Parameter.KADA;
                }
                String tmp = context.getResources().getString(R.string.unFinish_KADA);
                object.projectItem.add(tmp);
                object.IsFinish.add(false);
            }
        }

        // With haveWhiztoys false, neither branch adds a line.
        if ( Global.haveWhiztoys && !Global.IsWhiztoysFinish )
        {
            if (finalNextPageName.contentEquals("")) {//待完成UnFinish
                finalJson = Global.getWhiztoysString();
                finalNextPageName = Parameter.WhiztoysCommunity;
            }
            String tmp = context.getResources().getString(R.string.unFinish_whiztoys);
            object.projectItem.add(tmp);
            object.IsFinish.add(false);
        }
        else if ( Global.haveWhiztoys && Global.IsWhiztoysFinish )
        {
            String tmp = context.getResources().getString(R.string.Finish_whiztoys);
            object.projectItem.add(tmp);
            object.IsFinish.add(true);
        }



        // UnFinish is true exactly when some program was picked as the next page.
        if ( !finalNextPageName.contentEquals("") ){
            object.UnFinish = true;
        }else{
            object.UnFinish = false;
        }

        object.finalJson = finalJson;
        object.finalNextPageName = finalNextPageName;
        // The fixed token inside the JSON template is swapped for memberString; an empty finalJson
        // stays empty.
        object.finalJson = object.finalJson.replace("tW+BGVQzY9Mcj2YA0lUDgg==",memberString);

        return object;
    }

    public static class MessageObject
    {
        public boolean UnFinish = true;
        public String finalNextPageName = "";
        public String finalJson = "";
        public String finalShowText =   "";
    }


    /**
     * Each call returns a new object, so changes a caller makes to one result do not reach later
     * calls.
     */
    private static AIExerciseObject getBrainRichString(){

        AIExerciseObject object = new AIExerciseObject();

        object.packageName = Parameter.BrainRichCommunity;
        object.KIND = Parameter.dalriTo.brainrich_community;

        return object;
    }

    private static AIExerciseObject getMeSODAString(){

        AIExerciseObject object = new AIExerciseObject();

        object.packageName = Parameter.MeSODA_community;
        object.KIND = Parameter.dalriTo.me_soda_community;

        return object;
    }

    private static AIExerciseObject getSODAString(){

        AIExerciseObject object = new AIExerciseObject();

        object.packageName = Parameter.SODA_health;
        object.KIND = Parameter.dalriTo.soda;
        object.isTraining = true;
        return object;
    }

    private static AIExerciseObject getSPOZString(){

        AIExerciseObject object = new AIExerciseObject();

        object.packageName = Parameter.SPOZ_community;
        object.KIND = Parameter.dalriTo.spoz_community;

        return object;
    }

    private static AIExerciseObject getKADAString(){

        AIExerciseObject object = new AIExerciseObject();

        object.packageName = Parameter.KADA;
        object.KIND = Parameter.dalriTo.kada;

        return object;
    }

    private static AIExerciseObject getWhiztoysString(){

        AIExerciseObject object = new AIExerciseObject();

        object.packageName = Parameter.WhiztoysCommunity;
        object.KIND = Parameter.dalriTo.whiztoys;

        return object;
    }
}
