/*
 * Three Runnables poll the shared Variable.replyQueue in loops: stateReader, started by
 * onGameStateCheck; gameReader, started by onStart; and endReader, started by onEnd in place of
 * gameReader. Each reader takes lines with pollFirst, so a line goes to whichever running reader
 * takes it first. stateReader converts the text between markers into hex and compares it with
 * fixed hex constants to set Variable.getEndMsg and Variable.IsESCAPED. gameReader parses whole
 * lines into counters, flags and reaction times, and posts Messages to viewUpdate, which forwards
 * HIT, ESCAPE and LEVEL to Variable.nowGameActivity. onDestroy clears InThread, which ends every
 * reader loop.
 */
package com.dalrito.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrito.kada.game.Game;
import com.dalrito.library.Variable;

import java.util.ArrayList;

/**
 * Plain class, not an Android service. Its worker threads read strings from Variable.replyQueue and
 * turn them into game flags and counters in Variable, plus UI updates.
 */
public class ReceiveByteIntentService {
    private String TAG = "ReceiveByteIntentService";
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Null means no stateReader thread is held. onGameStateCheck and onDestroy test this field.
     */
    private Thread stateReaderThread = null;
    /**
     * Holds either the gameReader thread from onStart or the endReader thread from onEnd.
     */
    private Thread readerThread = null;
    /**
     * Volatile so the reader loops see onDestroy's write. Nothing sets it back to true, so readers
     * started after onDestroy exit at once.
     */
    private volatile boolean InThread = true;

    /**
     * Used as Message.what values. viewUpdate handles HIT_, ESCAPE_ and LEVEL_; ARRIVA_ and
     * TARGET_ reach no case.
     */
    private final int ARRIVA_ = 0;
    private final int HIT_ = 1;
    private final int ESCAPE_ = 2;
    private final int TARGET_ = 3;
    private final int LEVEL_ = 4;

    /**
     * These three flags are set by setTextAnalysis when a header line arrives and are consumed by
     * a later line. This is how gameReader carries state between consecutive queue lines.
     */
    private boolean StartMsg = false;
    private boolean LevelMsg = false;
    private boolean EndMsg = false;
    /**
     * These constants are compared with the whole lowercase hex string that a reader collects; a
     * match needs exact equality.
     */
    private String Game_adv = "47414d455f414456";
    private String GAME_RESULT = "47414d455f524553554c54";
    private String GAMEOVER = "47414d454f564552";
    private String ENTER_GAMEOVER = "5b454e5445525d47414d454f564552";
    private String LEVEL_GAMEOVER = "5b4c454156455d47414d454f564552";
    private String Game_startCountdown = "47414d455f5354415254434f554e54444f574e";
    private String ENTER_Game_startCountdown = "5b454e5445525d47414d455f5354415254434f554e54444f574e";
    private String GameMode = "c28e", ENTER = "5b454e5445525d", LEVEL = "5b4c454156455d", Snake1_Back = "45534341504544";
    public static enum TrainingMode {GAME_MODE, Snake_Mode, End_Mode};
    /**
     * Decides which of the end markers handled in stateReader may set Variable.getEndMsg.
     */
    public TrainingMode NowMode = TrainingMode.GAME_MODE;

    /**
     * Only one stateReader runs per instance; later calls do nothing while the field is set.
     */
    public void onGameStateCheck() {
        // Once set, the field is cleared only by onDestroy.
        if(stateReaderThread==null){
            stateReaderThread = new Thread(stateReader);
            stateReaderThread.start();
        }
    }
    /**
     * Replaces whatever readerThread holds (gameReader from onStart) with endReader. The recursive
     * call then takes the null branch once.
     */
    public void onEnd() {
        if(readerThread==null){
            readerThread = new Thread(endReader);
            readerThread.start();
        }else{
            // gameReader's loop tests the interrupt flag, so it stops after the line it is
            // handling.
            readerThread.interrupt();
            readerThread =null;
            onEnd();
        }

    }
    /**
     * Does nothing while readerThread is set, for example after onEnd.
     */
    public void onStart() {
        if(readerThread==null){
            readerThread = new Thread(gameReader);
            readerThread.start();
        }
    }

    /**
     * Declared as an anonymous Thread subclass but used only as the Runnable of a new Thread. Its
     * cut and cutText fields persist across queue lines, so a marker opened on one line can be
     * closed on a later one.
     */
    private Runnable stateReader =new Thread() {
        private String cut = "";
        private Boolean cutText =false;

        @Override
        public void run() {

            // When the queue is empty, Dequeue returns "" at once and the loop polls again without
            // pausing.
            while(InThread){
                String RunString = Dequeue();
                if (!RunString.contentEquals("")) {
                    StringToByte(RunString);
                }
            }

        }
        // Takes and removes the head of Variable.replyQueue. Any exception from the queue is
        // swallowed and yields "".
        private String Dequeue(){
            String text="";
            try{
                if(Variable.replyQueue.size()>0){
                    // taken and removed in one step, as other readers share the queue
                    text = Variable.replyQueue.pollFirst();
                }else{
                    text="";
                }

            }catch(Exception ex){

            }
            // pollFirst can still give null if another reader emptied the queue between the size
            // check and the poll.
            if(text==null){
                text="";
            }
            return text;
        }
        // Collects the hex of the bytes after ':' up to a 0xC3 or '\r' terminator
        private void StringToByte(String RunString) {
            // getBytes uses the platform default charset. Bytes of 0x80 and above are negative
            // here, which is why 0xC3 is compared as -61.
            byte[] TestByte = RunString.getBytes();
            int len = TestByte.length;
            for (int i=0;i<len;i++) {
                byte cur = TestByte[i];
                if(cur==58){ // ':'
                    cutText =true;
                    cut="";
                }else if(cur==91){ // '['
                    // '[' clears cut. If collection is on, the check below then appends '['
                    // itself, so the collected text restarts with 5b.
                    cut="";
                }else if(cur==-61){
                    if(cutText){
                        cutText=false;
                        MessageEncode(cut);
                    }
                }else if(cur==13){ // '\r'
                    if(cutText){
                        cutText=false;
                        MessageEncode(cut);
                    }
                }
                // The ':' and any spaces are never appended. For example, ":A B\r" gives bytes 58
                // 65 32 66 13, collects "4142" and passes it to MessageEncode at the '\r'.
                if(cutText &&cur!=58 &&cur!=32){


                    // &0xff maps a negative byte to 0–255. toHexString adds no leading zero, so a
                    // byte below 0x10 adds only one digit.
                    cut+=Integer.toHexString(cur&0xff);
                }
            }
        }
        private void MessageEncode(String cut) {
            Log.w("BluetoothLEHandler","####### "+cut);
            // Only the GameMode match depends on NowMode being GAME_MODE, and only the two
            // GAMEOVER variants depend on End_Mode. The countdown and advance markers clear
            // getEndMsg in any mode.
            if (cut.contentEquals(GameMode)) {
                if(NowMode == TrainingMode.GAME_MODE){
                    Variable.getEndMsg =true;
                }
            }
            else if (cut.contentEquals(ENTER_GAMEOVER) || cut.contentEquals(LEVEL_GAMEOVER) ) {
                if(NowMode == TrainingMode.End_Mode){
                    Variable.getEndMsg = true;
                }

            }else if (cut.contentEquals(ENTER_Game_startCountdown) || cut.contentEquals(Game_startCountdown)) {
                Variable.getEndMsg = false;
            }else if(cut.contentEquals(Game_adv)){
                Variable.getEndMsg = false;
            }else if(cut.contentEquals(Snake1_Back)){
                Variable.IsESCAPED=true;
            }
            // The prefix tests need at least six hex digits, i.e. three collected bytes.
            if(cut.length()<6) {
                return;
            }
            String prepare = cut.substring(0,6);
            // This prefix chain runs after the exact-match chain, so a single chunk can both
            // change getEndMsg and set IsESCAPED.
            if(prepare.contentEquals("415252")){
                Variable.IsESCAPED=true;
            }else if(prepare.contentEquals("484954")){
                Variable.IsESCAPED=true;
            }else if(prepare.contentEquals("544152")){
                Variable.IsESCAPED=true;
            }
        }
    };
    /**
     * Same queue reading as stateReader. Here a space also clears cut, and ']' flushes the text
     * including its own hex. Matches are only logged.
     */
    private Runnable endReader = new Thread() {
        private String cut = "";
        private Boolean cutText =false;

        @Override
        public void run() {
            while(InThread){
                String RunString = Dequeue();
                if (!RunString.contentEquals("")) {
                    StringToByte(RunString);
                }
            }

        }
        private String Dequeue(){
            String text="";
            try{
                if(Variable.replyQueue.size()>0){
                    text = Variable.replyQueue.pollFirst();
                    Log.d(TAG,"########################## "+text);
                }else{
                    text="";
                }

            }catch(Exception ex){
                // Unlike the other readers, an exception here returns "" at once.
                return "";
            }
            if(text==null){
                text="";
            }
            return text;
        }
        private void StringToByte(String RunString) {
            byte[] TestByte = RunString.getBytes();
            int len = TestByte.length;
            for (int i=0;i<len;i++) {
                byte cur = TestByte[i];
                if(cur==58){ // ':'
                    cutText =true;
                    cut="";
                }else if(cur==91){ // '['
                    cut="";
                }else if(cur==32){ // ' '
                    cut="";
                }else if(cur==93){ // ']'
                    // ']' flushes whether or not collection is on. Trace ":[A] B\r": '[' gives
                    // "5b", 'A' gives "5b41", ']' sends "5b415d" and restarts cut as "5d". The
                    // space then clears cut, 'B' gives "42", and '\r' sends "42".
                    cut+=Integer.toHexString(cur&0xff);
                    MessageEncode(cut);
                    cut = "";
                } else if(cur==-61){
                    if(cutText){
                        cutText=false;
                        MessageEncode(cut);
                    }
                }else if(cur==13){ // '\r'
                    if(cutText){
                        cutText=false;
                        MessageEncode(cut);
                    }
                }
                if(cutText &&cur!=58 &&cur!=32){
                    cut+=Integer.toHexString(cur&0xff);
                }
            }
        }
        private void MessageEncode(String cut) {
            Log.d("BluetoothLEHandler","########################## "+cut);
            // A match is only logged here; no game state changes.
            if (cut.contentEquals(GAME_RESULT)){
                Log.d("BluetoothLEHandler","########################## GAME_RESULT");
            }
            else if (cut.contentEquals(GAMEOVER)){
                Log.d("BluetoothLEHandler","########################## GAMEOVER");
            }

        }


    };


    private ArrayList<byte[]> reciver = new ArrayList<byte[]>();
    private Runnable byteReciver = new Thread() {
        @Override
        public void run() {
            while(InThread){
                if(reciver.size()>0){
                    byte[] byteReciver = reciver.get(0);
                    for(int i=0;i<byteReciver.length;i++){
                        byte value = byteReciver[i];
                    }
                }
            }
        }
    };
    /**
     * Works on whole lines rather than bytes. A line of exactly 20 characters is a header whose
     * last six characters name an event. Other lines carry the value that a pending flag is
     * waiting for.
     */
    private Runnable gameReader = new Thread() {
        private byte[] cut = new byte[90];
        private Boolean cutText =false;
        private int number = 0;

        @Override
        public void run() {

            // onEnd interrupts this reader to hand the queue to endReader
            while(InThread && !Thread.currentThread().isInterrupted()){
                String RunString = Dequeue();
                if (!RunString.contentEquals("")) {
                    decodingString(RunString);
                }
            }

        }
        private String Dequeue(){
            String text="";
            try{
                if(Variable.replyQueue.size()>0){
                    text = Variable.replyQueue.pollFirst();
                }else{
                    text="";
                }

            }catch(Exception ex){

            }
            if(text==null){
                text="";
            }
            return text;
        }
        private void decodingString(String string) {
            // The readers pass only non-empty strings, so later substring calls on the first
            // character cannot fail for being empty.
            if (string == null) {
                return;
            }

            Log.w("LULU",string);
            // For a 20-character line, a pending StartMsg is checked before EndMsg, and only one
            // of them is handled.
            if(string.length() == 20){
                if (StartMsg) {
                    setGameIsStart(string);
                }else if (EndMsg) {
                    setGameIsEnd(string);
                }
                // Characters 14–19 of the header. Shorter names are space-padded, which is why
                // setTextAnalysis matches "HIT   ".
                String subString = string.substring(14);

                Log.d(TAG,"subString:"+subString);
                // While a TARGET is pending, the whole header is read as a result line instead of
                // a new keyword.
                if(Variable.IsTARGET){
                    setValueCompare(string);
                }else{
                    setTextAnalysis(subString);
                }
                return;
            }

            // On a line of any other length, a pending level is handled before a pending end
            // check. setValueCompare then always runs.
            if (LevelMsg) {
                getGameLevel(string);
            }else if (EndMsg) {
                setGameIsEnd(string);
            }

            setValueCompare(string);
        }

        private void setGameIsEnd(String string) {
            // EndMsg is cleared whether or not the line matches, so only the first line checked
            // after [LEAVE counts.
            EndMsg = false;
            if(string!=null){
                if(string.length()>10){
                    string = string.substring(0,10);
                }
            }
            // Only the first 10 characters are compared, so any text after "] GAMEOVER" is
            // ignored.
            if (string.contentEquals("] GAMEOVER")) {
                Variable.getEndMsg = true;
            }
        }
        private void setGameIsStart(String string) {
            // Called only with 20-character lines, so this is an exact comparison. Any other
            // header is passed to setGameIsEnd, which clears EndMsg.
            if (string.contentEquals("] GAME_STARTCOUNTDOW")) {
                StartMsg = false;
                Variable.getStartMsg = true;
            } else {
                setGameIsEnd(string);
            }
        }
        private void getGameLevel(String string) {
            // The level is the single character at index 6, so "vel = 3" gives 3; a shorter line
            // is no level.
            if (string.length() > 6 && string.substring(0,6).contentEquals("vel = ")) {
                Variable.gameLV = Variable.getStringToInteger(string.substring(6,7));
                // LevelMsg stays set through non-matching lines until a "vel = " line arrives.
                LevelMsg = false;
            }
        }
        private void setTextAnalysis(String subString){
            // Each keyword sets one pending flag, which setValueCompare consumes on a later line.
            // "GameLe" is tested separately, so it does not depend on the chain above.
            if(subString.contentEquals("TARGET")){
                Log.w("TAR_","IsTARGET");
                Variable.IsTARGET=true;
            }
            else if(subString.contentEquals("ARRIVA")){
                Variable.IsARRIVAL=true;
            }
            else if(subString.contentEquals("HIT   ")){
                Variable.IsHIT=true;
            }
            else if(subString.contentEquals("ESCAPE")){
                Variable.IsESCAPE=true;
            }
            else if(subString.contentEquals("[ENTER")){
                StartMsg = true;
            }
            else if(subString.contentEquals("[LEAVE")){
                EndMsg = true;
            }

            if(subString.contentEquals("GameLe")){
                LevelMsg = true;
            }
        }
        private void setValueCompare(String value){
            // msg.what defaults to 0 (ARRIVA_), which viewUpdate ignores. A message is sent for
            // every line, but the UI changes only for HIT_, ESCAPE_ or LEVEL_.
            Message msg = new Message();

            boolean Back = false;
            String subString = value.substring(0,1);
            if(Variable.IsTARGET){
                Log.w("TAR_","GetTARGET");
                if(subString.contentEquals("[")){
                    subString = value.replace(" ", "");
                    // Spaces are removed, then characters 3–5 are read. For "[1] HIT", this gives
                    // "[1]HIT", then "HIT", and pos is 1. A non-digit at index 1 makes
                    // Integer.valueOf throw.
                    subString = subString.substring(3,6);
                    // Every target result counts as an arrival, whether it is a hit or an escape.
                    Variable.ARRIVAL++;
                    if(subString.contentEquals("HIT")){
                        Variable.HIT++;
                        msg.what = HIT_;
                        Variable.hitSnakeBack();
                        Back = true;
                    }else{//ESCAPE
                        Variable.ESCAPE++;
                        msg.what = ESCAPE_;

                    }
                    // IsTARGET is cleared only by a line that starts with '['. Other lines leave
                    // it pending.
                    Variable.IsTARGET = false;
                    int pos = Integer.valueOf(value.substring(1,2));
                    snakeStake(pos,Back);
                }
            }
            else if(Variable.IsARRIVAL){
                Log.d(TAG,"IsARRIVAL subString:"+subString);
                if(subString.contentEquals("=")){
                    Variable.IsARRIVAL = false;
                    // The text after '=' with spaces removed is parsed, so "= 12" gives "12".
                    Variable.ARRIVAL = Variable.getStringToInteger(value.substring(1).replace(" ", ""));
                }
            }
            else if(Variable.IsHIT){
                Log.d(TAG,"IsHIT subString:"+subString);
                if(subString.contentEquals("=")){
                    Variable.IsHIT = false;
                    int value2 = Variable.getStringToInteger(value.substring(1).replace(" ", ""));
                    // IsSnakeHit is raised only when the reported count differs from the local
                    // one. For example, a local 3 and a reported 4 raise it.
                    if(value2!=Variable.HIT){
                        Game.IsSnakeHit =true;
                    }
                    Variable.HIT = value2;
                    msg.what = HIT_;
                }
            }
            else if(Variable.IsESCAPE){
                if(subString.contentEquals("=")){
                    Variable.IsESCAPE = false;
                    Variable.ESCAPE = Variable.getStringToInteger(value.substring(1).replace(" ", ""));
                    msg.what = ESCAPE_;
                }
            }

            // A separate if, not part of the chain above, so a level line can override msg.what
            // after a counter update on the same line.
            if(Variable.IsGameLevel){
                if(subString.contentEquals("v")){
                    Variable.IsGameLevel = false;
                    // "vel = 3" without spaces is "vel=3", whose digit is at index 4
                    subString = value.replace(" ","").substring(4,5);
                    Log.d(TAG,"Game level subString:"+subString);
                    Variable.gameLV = Variable.getStringToInteger(subString);
                    msg.what = LEVEL_;
                }

            }

            // viewUpdate was created with Handler's no-argument constructor, so handleMessage runs
            // on the Looper of the thread that built this object, not on this reader thread.
            viewUpdate.sendMessage(msg);
        }
        // pos 0–3 selects a snake; any other value changes nothing. On a hit, the reaction time is
        // back minus start in milliseconds; for example, a start of 1000 and a back of 1450 give
        // 450. A miss records 0.
        private void snakeStake(int pos,boolean Back) {
            long betweenT;
            switch(pos){
                case 0:
                    Game.Snake1Go = false;
                    Variable.snake1MoveBack = System.currentTimeMillis();
                    betweenT = Variable.snake1MoveBack - Variable.snake1MoveStart;
                    if(Back){
                        Variable.updateReactionSpeed(betweenT);
                    }else{
                        Variable.updateReactionSpeed(0L);
                    }
                    Log.w("S_B","ReactionSpeed:"+betweenT);
                    break;
                case 1:
                    Game.Snake2Go = false;
                    Variable.snake2MoveBack = System.currentTimeMillis();
                    betweenT = Variable.snake2MoveBack - Variable.snake2MoveStart;
                    if(Back){
                        Variable.updateReactionSpeed(betweenT);
                        Log.w("S_B","snake2MoveStart:"+Variable.snake2MoveStart+"    snake2MoveBack:"+Variable.snake2MoveBack+" ReactionSpeed:"+betweenT);
                    }else{
                        Variable.updateReactionSpeed(0L);
                    }
                    break;
                case 2:
                    Game.Snake3Go = false;
                    Variable.snake3MoveBack = System.currentTimeMillis();

                    betweenT = Variable.snake3MoveBack - Variable.snake3MoveStart;
                    if(Back){
                        Variable.updateReactionSpeed(betweenT);
                        Log.w("S_B","snake3MoveStart:"+Variable.snake3MoveStart+"    snake3MoveBack:"+Variable.snake3MoveBack+" ReactionSpeed:"+betweenT);
                    }else{
                        Variable.updateReactionSpeed(0L);
                    }
                    break;
                case 3:
                    Game.Snake4Go = false;
                    Variable.snake4MoveBack = System.currentTimeMillis();
                    betweenT = Variable.snake4MoveBack - Variable.snake4MoveStart;
                    if(Back){
                        Variable.updateReactionSpeed(betweenT);
                    }else{
                        Variable.updateReactionSpeed(0L);
                    }
                    break;
            }
        }
    };
    private Handler viewUpdate = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Cases exist only for HIT_, ESCAPE_ and LEVEL_. Each requires
            // Variable.nowGameActivity to be set when the message arrives.
            switch(msg.what){
                case HIT_:
                    Variable.nowGameActivity.UpdatedInterface("HIT");

                    break;

                case ESCAPE_:

                    Variable.nowGameActivity.UpdatedInterface("ESCAPE");

                    break;
                case LEVEL_:

                    Variable.nowGameActivity.UpdatedInterface("LEVEL");

                    break;

            }
        }
    };

    public void onDestroy() {



        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "onDestroy");
        }
        // Clearing InThread ends each loop after its current pass. The interrupts and null fields
        // let onGameStateCheck or onStart create threads again, but those threads exit at once.
        InThread =false;
        if(stateReaderThread!=null){
            stateReaderThread.interrupt();
        }
        stateReaderThread=null;
        if(readerThread!=null){
            readerThread.interrupt();
        }
        readerThread=null;
    }

}
