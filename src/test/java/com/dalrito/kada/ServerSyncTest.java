/*
 * Logs in to the sunrise community, then tests member sync and three other ApiConnection requests
 * against ServerStandIn. A member edited locally is sent up, seen on the server, and brought back
 * into USER by MemberSyncIntentService. The update-time, API-version and training-record calls
 * each write their outcome into answers under a fixed key, failures included, so the test waits
 * for three entries before comparing them.
 */
package com.dalrito.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalrito.api.ApiConnection;
import com.dalrito.data.MemberBackData;
import com.dalrito.data.MemberData;
import com.dalrito.data.RecordData;
import com.dalrito.data.SyncData;
import com.dalrito.library.Variable;
import com.dalrito.service.MemberSyncIntentService;
import com.dalrito.sql.UserDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import stub.AndroidSystem;
import stub.ServerStandIn;
import stub.WebPage;

/** The member sync and the other ApiConnection calls, answered by the server. */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {

    /**
     * One string per request, keyed "time", "api" and "records"; a later put under the same key
     * replaces the earlier one.
     */
    private final Map<String, Object> answers = new LinkedHashMap<>();

    @Test
    public void memberChangedOnTheServerIsSyncedIntoUserAndTheOtherCallsAnswer() {
        AndroidSystem system = new AndroidSystem().launch();
        WebPage.of(system.await(LoginActivity.class, 15_000)).submit("account", "sunrise", "password", "sun1234");
        system.await(BluetoothActivity.class, 10_000);

        // A member edited on this phone goes up (SendMemberAPI), then the sync brings it into USER.
        MemberData amy = userByCode(system, "KD0001");
        amy.setweight("55");
        ApiConnection.SendMemberAPI(amy);
        // The upload runs asynchronously, so the server's copy is polled until its weight reads
        // 55.
        assertTrue(system.runUntil(() -> ServerStandIn.member("KD0001").optString("weight").equals("55"), 5000));
        system.top().startService(new Intent(system.top(), MemberSyncIntentService.class));
        // USER is re-read on each poll, so only the synced row, not the edited amy object, can
        // satisfy this.
        assertTrue(system.runUntil(() -> userByCode(system, "KD0001").getweight().equals("55"), 5000));
        assertTrue(Variable.NowSystem.set_timestamps > 0);
        assertEquals("selected before the sync", "Ben Lin", new UserDB(system.top()).getDecodeMemberName());

        ApiConnection.getUpdateTimeAPI(new ApiConnection.OnGetUpdateTimeListener() {
            public void onRequestSuccess(ArrayList<SyncData> list) { answers.put("time", list.get(0).getGet_timestamps() + "/" + list.get(0).getIs_buy()); }
            public void onRequestFail(String message) { answers.put("time", message); }
            public void onNetworkOrServerFailed(String message) { answers.put("time", message); }
        });
        ApiConnection.getApiVersion("2", new ApiConnection.OnGetApiVersionListener() {
            public void needUpdate() { answers.put("api", "needUpdate"); }
            public void isNewest() { answers.put("api", "isNewest"); }
            public void onRequestFail(String message) { answers.put("api", message); }
            public void onNetworkOrServerFailed(String message) { answers.put("api", message); }
        });
        String record = "[{\"add_time\":\"2024-05-02 10:00:00\",\"game_type\":\"1\",\"training_time\":\"3\",\"difficulty\":\"2\","
                + "\"total_number\":\"20\",\"answer_number\":\"15\",\"total_score\":\"15\"}]";
        // The record list is requested only from the upload's success callback, so it is read
        // after the custom record is stored; a failed upload leaves its message under "records"
        // instead.
        ApiConnection.getCustomTrainingRecord(record, Variable.UserDB.Member_Code, "2024-05-02 10:00:00", new ApiConnection.OnCustomMadeTrainingRecords() {
            public void onRequestSuccess(String memCode, String date) {
                ApiConnection.getTrainingRecordsAPI(new ApiConnection.OnGetTrainingRecordsListener() {
                    public void onRequestSuccess(ArrayList<RecordData> list) { answers.put("records", list.size() + " " + list.get(0).gettraining_date() + " " + list.get(0).getanswer_number()); }
                    public void onRequestFail(String message) { answers.put("records", message); }
                    public void onNetworkOrServerFailed(String message) { answers.put("records", message); }
                });
            }
            public void onRequestFail(String message) { answers.put("records", message); }
        });
        // A request whose callback never fires leaves the map short, and this wait fails after 5
        // s.
        assertTrue(system.runUntil(() -> answers.size() == 3, 5000));
        assertEquals("0/1", answers.get("time")); // nothing changed since the sync
        assertEquals("needUpdate", answers.get("api"));
        // The fetched list's first record carries the date and answer_number 15 of the record
        // uploaded above.
        assertEquals("1 2024-05-02 10:00:00 15", answers.get("records"));
    }

    /**
     * Compares decrypted member codes; a code not in USER fails the test with an AssertionError
     * naming it.
     */
    private static MemberData userByCode(AndroidSystem system, String code) {
        for (MemberData m : new UserDB(system.top()).SelectAllUser()) {
            if (m.getDecryptMember_code().equals(code)) return m;
        }
        throw new AssertionError("no " + code + " in USER");
    }
}
