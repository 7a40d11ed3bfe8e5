/*
 * Plays voice prompts for starting a game and for PK results from a SoundPool limited to two
 * streams at once, in the voice chosen for the system language. The constructor and UpdateSound
 * resolve the language the same way: if the system language differs from the one stored in Config,
 * the stored voice choice is reset to 0 and the new language is saved. MultinationalLanguage then
 * picks a four-clip array whose clips are loaded into the pool. playSound picks one of two clips
 * at random, and release frees the pool.
 */
package com.dalrito.library;

import android.media.AudioManager;
import android.media.SoundPool;

import com.dalrito.kada.R;

/**
 * 聲音播放
 * */
public class Sound {
    /**
     * Sound ids from SoundPool.load. In every array, positions 0 and 1 are start-game clips and
     * positions 2 and 3 are PK-result clips.
     */
    int startGame1, startGame2, whoWinnerPK, showBestPk;
    /**
     * Static, so all instances share it, and whichever instance resolved a language last decides
     * it.
     */
    private static boolean noVoice;//是否該國家不需要播放
    private int[] KADATaiwan = new int[]{
            R.raw.foot01_taiwanese,
            R.raw.foot02_taiwanese,
            R.raw.foot03_twainese,
            R.raw.foot04_taiwanese
    };
    private int[] KADAChinese = new int[]{
            R.raw.foot01_chinese,
            R.raw.foot02_chinese,
            R.raw.foot03_chinese,
            R.raw.foot04_chinese
    };
    private int[] KADACantonese = new int[]{//廣東話
            R.raw.foot01_cantonese,
            R.raw.foot02_cantonese,
            R.raw.foot03_cantonese,
            R.raw.foot04_cantonese
    };
    private int[] KADAEnglish = new int[]{
            R.raw.foot01_english,
            R.raw.foot02_english,
            R.raw.foot03_english,
            R.raw.foot04_english
    };
    private int[] KADAJapan = new int[]{
            R.raw.foot01_taiwanese,
            R.raw.foot02_taiwanese,
            R.raw.foot03_twainese,
            R.raw.foot04_taiwanese
    };
    private SoundPool soundPool;

    private enum VoiceType {
        ErrorVoice,//0
        CorrectVoice//1
    }

    public Sound(){
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);//這裡是聲音的緩沖參數
        Config config = Config.getInstance(Variable.NowActivity);
        String nland = Variable.getSysLanguage();//取得語言
        int voice = config.getLanguageItem();//取預設語音
        if(!nland.contentEquals(config.getLanguage())){//如果不同代表系統語系有變更
            config.setLanguageItem(0);
            config.setLanguage(nland);
            voice = 0;
        }

        int[] tmp = MultinationalLanguage(nland, voice);
        startGame1 = soundPool.load(Variable.NowActivity, tmp[0], 1);
        startGame2 = soundPool.load(Variable.NowActivity, tmp[1], 1);
        whoWinnerPK = soundPool.load(Variable.NowActivity, tmp[2], 1);
        showBestPk = soundPool.load(Variable.NowActivity, tmp[3], 1);
    }

    //更新聲音
    public void UpdateSound(){
        Config config = Config.getInstance(Variable.NowActivity);
        String nland = Variable.getSysLanguage();//取得語言
        int voice = config.getLanguageItem();//取預設語音
        if(!nland.contentEquals(config.getLanguage())){//如果不同代表系統語系有變更
            config.setLanguageItem(0);
            config.setLanguage(nland);
            voice = 0;
        }
        int[] tmp = MultinationalLanguage(nland, voice);
        // The clips of the language before are dropped from the pool
        soundPool.unload(startGame1);
        soundPool.unload(startGame2);
        soundPool.unload(whoWinnerPK);
        soundPool.unload(showBestPk);
        startGame1 = soundPool.load(Variable.NowActivity, tmp[0], 1);
        startGame2 = soundPool.load(Variable.NowActivity, tmp[1], 1);
        whoWinnerPK = soundPool.load(Variable.NowActivity, tmp[2], 1);
        showBestPk = soundPool.load(Variable.NowActivity, tmp[3], 1);
    }

    /**
     * Clears noVoice on every call, so moving away from "jp" enables playback again.
     */
    private int[] MultinationalLanguage(String nowland, int Voice){
        noVoice = false;
        if(nowland.contentEquals("en")){
            return KADAEnglish;
        }
        //日文不能放音檔
        if(nowland.contentEquals("jp")){
            noVoice = true;
            return KADAJapan;
        }
        //0 = 國語
        //1 = 台語
        //2 = 廣東話
        switch (Voice){
            // Voice values other than 0, 1 and 2 fall through to the case 1 array.
            default:
            case 1:
                return KADATaiwan;
            case 0:
                return KADAChinese;
            case 2:
                return KADACantonese;
        }
    }

    public void playSound(int audio){
        if(noVoice) return;
        // Math.random() * 2 + 1 lies in [1, 3), so the cast gives 1 or 2 and each of the two clips
        // plays about half the time.
        int random = (int)(Math.random() * 2 + 1);
        // Audio values other than 0 and 1 play nothing.
        switch (audio){
            case 0://開始遊戲
                if(random == 1){
                    soundPool.play(startGame1, 1, 1, 0, 0, 1);
                }else {
                    soundPool.play(startGame2, 1, 1, 0, 0, 1);
                }
                break;
            case 1://pk結果
                if(random == 1){
                    soundPool.play(whoWinnerPK, 1, 1, 0, 0, 1);
                }else{
                    soundPool.play(showBestPk, 1, 1, 0, 0, 1);
                }
                break;
        }
    }

    /**
     * After this the pool is released and this instance cannot play or reload clips.
     */
    public void release(){
        soundPool.release();
    }
}
