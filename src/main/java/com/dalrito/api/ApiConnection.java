/*
 * Wraps the app's calls to one HTTP JSON API as static methods. Each method builds a multipart
 * form POST, enqueues it on a shared OkHttp client and reports the outcome through a small
 * listener interface. init must run first, because it fills API_URL, the shared client and the
 * Handler that every request path uses. Each response body is read on the OkHttp worker thread and
 * then handed to the Handler, so parsing and listener callbacks run on the thread that called
 * init. Replies carry an integer "code", where 10000 marks success, and several methods also read
 * or write shared state in Variable, UserDB and Global.
 */
package com.dalrito.api;

import static com.dalrito.api.ApiEncrypt.decryptData;
import static com.dalrito.api.ApiEncrypt.encryptData;
import static com.dalrito.library.Variable.DEBUG_MODE;
import static com.dalrito.library.Variable.NowSystem;
import static com.dalrito.library.Variable.UserDB;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrito.data.MemberBackData;
import com.dalrito.data.MemberData;
import com.dalrito.data.RecordData;
import com.dalrito.data.SyncData;
import com.dalrito.kada.MainActivity;
import com.dalrito.kada.R;
import com.dalrito.library.Config;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the client, base URL and Handler are shared by every caller for the
 * life of the process and no instance is needed.
 */
public class ApiConnection {
    private static MainActivity mainActivity;
    /**
     * Base address for every endpoint except the crash report. It is the api_url string resource
     * with "/spoz/" appended, and each method adds a relative path such as "api/area_login" to it.
     * It stays null until init has run.
     */
    private static String API_URL;
    /**
     * One OkHttpClient is reused by all requests, so they share its connection pool and the
     * 20-second connect, write and read timeouts set in init.
     */
    private static OkHttpClient client;
    /**
     * Receives Runnables from OkHttp's background callbacks. It is created in init, so it delivers
     * them to the Looper of the thread that first called init.
     */
    private static Handler handler;

    /**
     * Result of getMemberAPI. onNoUser is reached only for server code 1007, and onRequestFail for
     * any other code besides 10000. onNetworkOrServerFailed covers transport errors and replies
     * that cannot be parsed as JSON.
     */
    public interface OnGetMemberListener {
        void onRequestSuccess(ArrayList<MemberData> memberDataList);
        void onNoUser();
        void onRequestFail(String message);
        void onNetworkOrServerFailed(String message);
    }
    /**
     * Result of setMemberAPI. The list is the server's "data" array mapped by Gson, and
     * SendMemberAPI reads its first entry.
     */
    public interface OnSetMemberListener {
        void onRequestSuccess(ArrayList<MemberBackData> memberBackDataList);
        void onRequestFail(String message);
        void onNetworkOrServerFailed(String message);
    }
    /**
     * Unlike most listeners here, this one has no network-failure method, so
     * getCustomTrainingRecord reports transport errors, server error codes and parse errors all
     * through onRequestFail.
     */
    public interface OnCustomMadeTrainingRecords {
        void onRequestSuccess(String memCode,String trainingDate);
        void onRequestFail(String message);
    }
    /**
     * Filled by getUpdateTimeAPI with the "data" array of the reply_timestamps endpoint, mapped
     * straight into SyncData objects.
     */
    public interface OnGetUpdateTimeListener{
        void onRequestSuccess(ArrayList<SyncData> updateTimeList);
        void onRequestFail(String message);
        void onNetworkOrServerFailed(String message);
    }
    /**
     * Filled by getTrainingRecordsAPI with the records returned for the current member, with
     * training_type sent as "all".
     */
    public interface OnGetTrainingRecordsListener{
        void onRequestSuccess(ArrayList<RecordData> trainingRecordList);
        void onRequestFail(String message);
        void onNetworkOrServerFailed(String message);
    }
    /**
     * Used by getReplyTimestamps. When the server's get_timestamps is "0", the member list passed
     * to onRequestSuccess is null rather than empty, so implementations must check it.
     */
    public interface OnReplyTimestampsListener{
        void onRequestSuccess(String getTimestamps,String isBuy,ArrayList<MemberData> memberDataList);
        void onRequestFail(String message);
        void onNetworkOrServerFailed(String message);
    }
    /**
     * needUpdate fires only when the server's version number is strictly greater than the int
     * passed to getAppVersion; an equal or lower number gives isNewest.
     */
    public interface OnGetAppVersionListener{
        void needUpdate();
        void isNewest();
        void onRequestFail(String message);
        void onNetworkOrServerFailed(String message);
    }
    /**
     * Same rule as OnGetAppVersionListener, but getApiVersion compares two strings parsed as
     * integers.
     */
    public interface OnGetApiVersionListener{
        void needUpdate();
        void isNewest();
        void onRequestFail(String message);
        void onNetworkOrServerFailed(String message);
    }
    /**
     * onRequestSuccess carries no data. setAiTrainingDay maps several known server codes to fixed
     * messages before falling back to the server's own message.
     */
    public interface OnSetAiTrainingDay{
        void onRequestSuccess();
        void onRequestFail(String message);
        void onNetworkOrServerFailed(String message);
    }
    /**
     * onRequestSuccess signals that getAiTrainingDay has finished updating Global's per-app flags;
     * the results are read from Global, not from the callback.
     */
    public interface OnGetAiTrainingDay {
        void onRequestSuccess();
        void onRequestFail(String message);
        void onNetworkOrServerFailed(String message);
    }

    /**
     * updateCrashReport passes true for any HTTP response and false only when the request itself
     * fails.
     */
    public interface OnUpdateReport {
        void onUpdateReport(boolean isSuccess);
    }

    /**
     * req_time is the elapsed milliseconds as a decimal string, for example "850".
     */
    public interface OnTestConnectionListener {
        void onRequestSuccess(String req_time);
        void onRequestFail(String message);
        void onNetworkOrServerFailed(String message);
    }

    /**
     * Can be called more than once. API_URL is recomputed each time from the resource, while the
     * Handler and client are created only on the first call, so later calls keep the original
     * thread binding and timeouts.
     */
    public static void init(Context context) {
        API_URL = context.getString(R.string.api_url) + "/spoz/";
        Log.d("ApiConnect","kim init()");
        if(handler == null){
            // The no-argument Handler binds to the calling thread's Looper, so init must run on a
            // thread that has one, or construction throws. All later listener callbacks run on
            // that thread.
            handler = new Handler();
        }
        // The client is created only once, so repeated init calls do not replace the existing
        // client and its connection pool. The three timeouts cap each phase separately, not the
        // total request time.
        if (client == null)
            client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)  // connect timeout 設定連線超過設定時間，會中斷連線
                    .writeTimeout(20, TimeUnit.SECONDS)    // write timeout 設定 request body 傳輸超過時間，會中斷連線(無法確保request body傳輸過程網路品質，有可能因為互傳東西大造成傳輸時間超過設定值)，會中斷連線
                    .readTimeout(20, TimeUnit.SECONDS)     // read timeout 設定 response body 傳輸超過時間，會中斷連線(無法確保response body傳輸過程網路品質，有可能因為互傳東西大造成傳輸時間超過設定值)，會中斷連線
                    .build();                  // 使用建構身式
    }

    /**
     * Measures the round trip to the API server. Any HTTP response counts, whatever its
     * status, as long as it arrives within 5 seconds. A transport error goes to onRequestFail,
     * since this path never calls onNetworkOrServerFailed.
     */
    public static void testConnection(OnTestConnectionListener listener){
        // No method is set, so this is a plain GET to the base URL; only the round trip is
        // measured, and the reply content is ignored.
        Request request = new Request.Builder()
                .url(API_URL)
                .build();
        // Captured just before enqueue, so the measured time also includes any wait in OkHttp's
        // dispatcher queue.
        final long StartTime = System.currentTimeMillis();
        Log.d("testConnection","Start Time = " + StartTime);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFail(e.getMessage());
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                long EndTime = System.currentTimeMillis();
                Log.d("testConnection","response Time = " + EndTime);
                // a response slower than 5 seconds counts as a failure
                if (EndTime <= (StartTime + (5* 1000))){
                    // Worked example: StartTime 1000 and EndTime 1850 pass the check because 1850
                    // <= 6000, and the listener receives "850".
                    long timeInvert = EndTime - StartTime;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestSuccess(String.valueOf(timeInvert));
                        }
                    });
                }else{
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A too-slow reply is reported with an empty message, whereas a
                            // transport failure passes the exception's own message.
                            listener.onRequestFail("");
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts the machine type and NowSystem.account to area_login. On code 10000 it turns the
     * "data" array into MemberData objects for onRequestSuccess.
     */
    public static void getMemberAPI(OnGetMemberListener listener) {
        String api = API_URL + "api/area_login";
        Log.d("Noa","Variable.NowSystem.account:" + NowSystem.account);
        // The "" + prefix turns a null account into the text "null" instead of handing null to the
        // form builder.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", Variable.MachineType)
                .addFormDataPart("account", "" + NowSystem.account)
                .build();
        Request request = new Request.Builder()
                .url(api)
                .post(body)
                .build();
        // enqueue returns at once; the callbacks below run later on an OkHttp worker thread, so
        // nothing after this call can rely on the reply.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Transport failures such as timeouts or no connection land here, and the
                        // message is relayed on the Handler's thread.
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                ResponseBody body1 = response.body();
                final String body;
                if (body1 != null) {
                    // The body must be read here, on OkHttp's worker thread. string() performs
                    // blocking I/O and consumes the body, so the Runnable below only gets the
                    // finished String.
                    body = body1.string();
                } else {
                    body = null;
                }
                Logger.json(body);
                // Parsing and every listener call run on the Handler's thread, not on the OkHttp
                // worker.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (DEBUG_MODE) Log.d("apiconnect","kim body2222=" + body);
                            // A body that is not a JSON object, or lacks an integer "code", throws
                            // JSONException and is reported as onNetworkOrServerFailed rather than
                            // onRequestFail.
                            JSONObject jsonObject = new JSONObject(body);
                            int returnCode = jsonObject.getInt("code");
                            if (DEBUG_MODE) Log.d("apiconnect","kim returnCode=" + returnCode);
                            switch (returnCode) {
                                case 1007:
                                    listener.onNoUser();
                                    break;
                                case 10000:
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    Gson gson = new Gson();
                                    // The TypeToken keeps the generic element type at run time, so
                                    // Gson builds MemberData objects rather than generic maps.
                                    final ArrayList<MemberData> memberDataList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<MemberData>>(){}.getType());
                                    // Index i points to the same element in the Gson list and in
                                    // jsonArray, since both come from the same array. Each element
                                    // must contain a "member_status" object; otherwise
                                    // getJSONObject throws and the whole reply is reported as a
                                    // parse failure.
                                    for(int i = 0;i < memberDataList.size();i++) {
                                        JSONObject dataObject = jsonArray.getJSONObject(i);
                                        JSONObject member_status = dataObject.getJSONObject("member_status");
                                        // The nested status object is stored on the member as its
                                        // JSON text rather than as a parsed object.
                                        memberDataList.get(i).setMember_status(member_status.toString());
                                    }
                                    if (DEBUG_MODE) Log.d("apiconnect","kim memberDataList size=" + memberDataList.size());
                                    listener.onRequestSuccess(memberDataList);
                                    break;
                                default:
                                    // Any code other than 1007 and 10000 is reported with its
                                    // "message"; if that field is missing, the JSONException path
                                    // reports the failure instead.
                                    String message = jsonObject.getString("message");
                                    listener.onRequestFail(message);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });

            }
        });
    }

    /**
     * Uploads one member through setMemberAPI without a caller-supplied listener. On success it
     * writes the server-assigned member code back into UserDB, and both failure paths only log.
     */
    public static void SendMemberAPI(final MemberData memberData) {
      setMemberAPI(memberData, new OnSetMemberListener() {
          @Override
          public void onRequestSuccess(ArrayList<MemberBackData> memberBackDataList) {
              if(DEBUG_MODE)Log.d("mainact","kim onRequestSuccess" );
              // Expects the success reply to hold at least one entry, because element 0 is read
              // both here and in the assignment below.
              if(DEBUG_MODE)Log.d("mainact","0524 kim clear member_code=" + memberBackDataList.get(0).getmember_code());
              // When saveApiToUserdb is false, the reply is only logged and UserDB stays
              // untouched, including its modify flags.
              if (!Variable.saveApiToUserdb)return;
              if(DEBUG_MODE)Log.d("mainact","0524 user_id=" + Variable.UserDB.User_ID);
              // The code is stored first, then the modify flags are cleared, and only then is the
              // record saved, so Save writes the new code together with the cleared flags.
              UserDB.Member_Code = memberBackDataList.get(0).getmember_code();
              UserDB.ClearModifyFlag();
              UserDB.Save();
          }

          @Override
          public void onRequestFail(String message) {
              if(DEBUG_MODE)Log.d("mainact","kim onRequestFail" );
          }

          @Override
          public void onNetworkOrServerFailed(String memCode) {
              if(DEBUG_MODE)Log.d("mainact","kim onNetworkOrServerFailed" );
            //fail  do nothing
          }
      });
    }

    /**
     * Posts one member's fields to edit_member. The listener may be null, and every callback path
     * checks it before use.
     */
    public static void setMemberAPI(final MemberData memberData, final OnSetMemberListener listener) {
        String api = API_URL + "api/edit_member";
        // decryptData is used only for this log line; the form below still sends NowSystem.account
        // as stored.
        Log.d("apiconnect", "kim account=" + decryptData(NowSystem.account));
        final String member_name = encryptData("Tessa");
        if (DEBUG_MODE) Log.d("apiconnect", "kim member_name=" + member_name);
        // member_code and member_name go out through the encrypting getters, while the remaining
        // fields and the three upload flags are sent as the getters return them.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("account", "" + NowSystem.account)        //log in id
                .addFormDataPart("app_name", Variable.MachineType)
                .addFormDataPart("member_code", "" + memberData.getEncryptMember_code())   //infopage member_code
                .addFormDataPart("member_name", "" + memberData.getEncryptMember_name())    //infopage member_name
                .addFormDataPart("sex", "" + memberData.getsex())
                .addFormDataPart("birthday", "" + memberData.getbirthday())
                .addFormDataPart("height", memberData.getheight())
                .addFormDataPart("weight", memberData.getweight())
                .addFormDataPart("fraction", "" + memberData.getfraction())
                .addFormDataPart("ins_upload", "" + memberData.getins_upload())
                .addFormDataPart("upd_upload", "" + memberData.getupd_upload())               //updated data flag
                .addFormDataPart("del_upload", "" + memberData.getdel_upload())             //delete data flag
                .build();
        Request request = new Request.Builder()
                .url(api)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Guarded because callers are allowed to pass a null listener and simply
                        // ignore the outcome.
                        if (listener != null) {
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                ResponseBody body1 = response.body();
                final String body;
                if (body1 != null) {
                    body = body1.string();
                } else {
                    body = null;
                }
                Logger.json(body);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (DEBUG_MODE) Log.d("apiconnect", "kim body=" + body);
                            JSONObject jsonObject = new JSONObject(body);
                            int returnCode = jsonObject.getInt("code");
                            if (DEBUG_MODE) Log.d("apiconnect", "kim returnCode=" + returnCode);
                            // Only 10000 counts as success; every other code goes to onRequestFail
                            // with the server's "message".
                            if (returnCode == 10000) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");

                                Gson gson = new Gson();
                                // Gson maps each "data" entry to MemberBackData; an empty array
                                // gives an empty list, which is still passed on as success.
                                final ArrayList<MemberBackData> memberBackDataList = gson.fromJson(jsonArray.toString(),new TypeToken<ArrayList<MemberBackData>>(){}.getType());
                                if (listener != null) {
                                    listener.onRequestSuccess(memberBackDataList);
                                }
                            } else {
                                String message = jsonObject.getString("message");
                                if (listener != null) {
                                    listener.onRequestFail(message);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onNetworkOrServerFailed(e.getMessage());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends memCode as the account together with set_timestamps to reply_timestamps. It then
     * reports get_timestamps, is_buy and the member_data list taken from the first data entry.
     */
    public static void getReplyTimestamps(String memCode, String set_timestamps, OnReplyTimestampsListener listener) {
        String api = API_URL + "api/reply_timestamps";
        if(DEBUG_MODE){
            // This debug log prints app_name, but the form below sends only account and
            // set_timestamps.
            Log.d("20210513", "account: " + memCode + "\n" +
                    "app_name: " + Variable.MachineType + "\n" +
                    "set_timestamps: " + set_timestamps);
        }
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)                      // 為表單
                .addFormDataPart("account", memCode)
                .addFormDataPart("set_timestamps", set_timestamps)
                .build();
        Request request = new Request.Builder()
                .url(api)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body1 = response.body();
                final String body;
                if (body1 != null) {
                    body = body1.string();
                } else {
                    body = null;
                }
                // The raw body is logged only in debug mode here, unlike getMemberAPI, which
                // always passes it to Logger.json.
                if(DEBUG_MODE){
                    Logger.d(body);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            if (jsonObject.getInt("code") == 10000) {
                                JSONArray jsonArray_obj = jsonObject.getJSONArray("data");
                                // Only the first element of "data" is used, and it is re-parsed
                                // from its text into a fresh JSONObject. An empty array throws
                                // JSONException, which reaches onNetworkOrServerFailed.
                                JSONObject data = new JSONObject(jsonArray_obj.get(0).toString());
                                if(DEBUG_MODE){Log.d("測試同步社區",data.toString());}
                                String get_timestamps = data.getString("get_timestamps");
                                // A get_timestamps of "0" ends processing here with a null member
                                // list, so member_data is not read and need not be present.
                                if (get_timestamps.contentEquals("0")) {
                                    listener.onRequestSuccess(data.getString("get_timestamps"),data.getString("is_buy"),null);
                                    return;
                                }

                                // Any other timestamp requires a member_data array. Its entries
                                // become MemberData objects, and get_timestamps and is_buy are
                                // read again from data for the callback.
                                JSONArray jsonArray = data.getJSONArray("member_data");
                                if(DEBUG_MODE){Log.d("測試getAreaMember",jsonArray.toString());}
                                Gson gson = new Gson();
                                final ArrayList<MemberData> memberDataList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<MemberData>>(){}.getType());
                                listener.onRequestSuccess(data.getString("get_timestamps"),data.getString("is_buy"),memberDataList);
                            } else {          //Error Message DEBUG
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }
    /**
     * Uses the same reply_timestamps endpoint as getReplyTimestamps, but takes account and
     * set_timestamps from NowSystem. It maps the whole "data" array into SyncData, without the
     * first-entry and "0" handling.
     */
    public static void getUpdateTimeAPI(OnGetUpdateTimeListener listener) {
        String api = API_URL + "api/reply_timestamps";
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("account", "" + NowSystem.account)        //log in id
                .addFormDataPart("set_timestamps", "" + NowSystem.set_timestamps)                            //set_timestamps
                .build();
        Request request = new Request.Builder()
                .url(api)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                ResponseBody body1 = response.body();
                final String body;
                if (body1 != null) {
                    body = body1.string();
                } else {
                    body = null;
                }
                Logger.json(body);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (DEBUG_MODE) Log.d("apiconnect", "kim body=" + body);
                            JSONObject jsonObject = new JSONObject(body);
                            int returnCode = jsonObject.getInt("code");
                            if (DEBUG_MODE) Log.d("apiconnect", "kim returnCode=" + returnCode);
                            if (returnCode == 10000) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                Gson gson = new Gson();
                                final ArrayList<SyncData> RecordDataList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<SyncData>>(){}.getType());
                                if (DEBUG_MODE) Log.d("apiconnect", "kim RecordDataList size=" + RecordDataList.size());
                                listener.onRequestSuccess(RecordDataList);
                            } else {
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * 取得訓練記錄
     */
    public static void getTrainingRecordsAPI(OnGetTrainingRecordsListener listener) {
        String api = API_URL + "api/get_training_records";
        // UserDB.Member_Code is encrypted before it is sent in the "email" field, while
        // getAiTrainingDay sends the same value unencrypted.
        String member_code = encryptData(Variable.UserDB.Member_Code);
        if (DEBUG_MODE) Log.d("api", "kim 9.5 Variable.UserDB.Member_Code=" + member_code);
        if (DEBUG_MODE) Log.d("api", "kim Variable.UserDB.Member_Code=" + Variable.UserDB.Member_Code);
        // training_type is fixed to "all" and app_name comes from Variable.MachineType, so the
        // caller chooses nothing but the listener.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("email", "" + member_code)
                .addFormDataPart("app_name", Variable.MachineType)
                .addFormDataPart("training_type", "all")
                .build();
        Request request = new Request.Builder()
                .url(api)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                ResponseBody body1 = response.body();
                final String body;
                if (body1 != null) {
                    body = body1.string();
                } else {
                    body = null;
                }
                Logger.json(body);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (DEBUG_MODE) Log.d("apiconnect","kim body=" + body);
                            JSONObject jsonObject = new JSONObject(body);
                            int returnCode = jsonObject.getInt("code");
                            if (DEBUG_MODE) Log.d("apiconnect", "kim returnCode=" + returnCode);
                            if (returnCode == 10000) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                Gson gson = new Gson();
                                // Gson turns each "data" entry into RecordData; an empty array
                                // yields an empty list, still delivered as success.
                                final ArrayList<RecordData> RecordDataList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<RecordData>>(){}.getType());
                                if (DEBUG_MODE) Log.d("apiconnect", "kim RecordDataList size=" + RecordDataList.size());
                                listener.onRequestSuccess(RecordDataList);
                            } else {
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Kada客製化訓練建立課程
     */
    public static void getCustomTrainingRecord(String train,String e_Mail,String Training_Date,OnCustomMadeTrainingRecords listener) {
        // Posts the train string as post_data for the member identified by e_Mail. The server's
        // "data" array is only logged, and success hands back the e_Mail and Training_Date the
        // caller supplied.
        String api = API_URL + "api/set_custom_made_training_records";
        Log.d("TAG", "................... e-Mail:" + e_Mail);
        Log.d("TAG", "................... post:" + train);
        String machine_type = Variable.MachineType;
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("email", e_Mail)
                .addFormDataPart("app_name", machine_type)
                .addFormDataPart("post_data", train)
                .build();
        Request request = new Request.Builder()
                .url(api)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Since this interface has no network-failure callback, a transport error
                        // is reported through onRequestFail with the exception message.
                        listener.onRequestFail(e.getMessage());
                    }
                });
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                ResponseBody body1 = response.body();
                final String body;
                if (body1 != null) {
                    body = body1.string();
                } else {
                    body = null;
                }
                Logger.json(body);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (DEBUG_MODE) Log.d("TAG", "...................  body=" + body);
                            JSONObject jsonObject = new JSONObject(body);
                            int returnCode = jsonObject.getInt("code");
                            if (DEBUG_MODE) Log.d("apiconnect", "kim returnCode=" + returnCode);
                            if (returnCode == 10000) {
                                // The array must be present even though it is only logged: a
                                // missing "data" throws JSONException and turns the reply into
                                // onRequestFail.
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                Log.d("API","SetCustomMadeTrainingRecords:"+jsonArray.toString());
                                // Training_Date is never sent to the server; it is only passed
                                // through to this callback alongside e_Mail.
                                listener.onRequestSuccess(e_Mail,Training_Date);
                            } else {
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onRequestFail(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks get_app_version for the newest build for the Android platform and this app_name. It
     * compares the server's integer version with the version the caller passes in.
     */
    public static void getAppVersion(final int version, OnGetAppVersionListener listener) {
        String api = API_URL + "api/get_app_version";
        String machine_type = Variable.MachineType;
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)                      // 為表單
                .addFormDataPart("platform", "android")
                .addFormDataPart("app_name", machine_type)
                .build();
        Request request = new Request.Builder()
                .url(api)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                ResponseBody body1 = response.body();
                final String body;
                if (body1 != null) {
                    body = body1.string();
                } else {
                    body = null;
                }
                // The body is logged only in debug mode; the JSON handling below does not depend
                // on it.
                if(DEBUG_MODE){
                    Logger.d(body);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            if (jsonObject.getInt("code") == 10000) {
                                JSONArray jsonArray_obj = jsonObject.getJSONArray("data");
                                // Only the first element of "data" is read, and its "version"
                                // string must parse as an integer.
                                JSONObject data = new JSONObject(jsonArray_obj.get(0).toString());
                                if (DEBUG_MODE)Log.d("Noa",data.toString());
                                if (DEBUG_MODE)Log.d("Noa","my Version:"+version);
                                if(DEBUG_MODE){Log.d("0318","data="+data.toString());}
                                if(DEBUG_MODE){Log.d("0318","version="+data.getString("version"));}
                                if(DEBUG_MODE){Log.d("0318","needUpdate="+ (Integer.valueOf(data.getString("version"))>Integer.valueOf(version)));}
                                // Worked example: a server version "12" with version 11 calls
                                // needUpdate, while "11" or "10" calls isNewest.
                                if (Integer.valueOf(data.getString("version")) > version)
                                    listener.needUpdate();
                                else
                                    listener.isNewest();
                            } else {          //Error Message DEBUG
                                String message = jsonObject.getString("message");
                                if(DEBUG_MODE){Log.d("0318","新增失敗 message="+message);}
                                listener.onRequestFail(message);
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the caller's API version string and compares it with the server's; both must be
     * decimal integers in text form.
     */
    public static void getApiVersion(final String version, OnGetApiVersionListener listener) {
        String api = API_URL + "api/get_api_version";
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)               
                .addFormDataPart("version", version)
                .build();
        Request request = new Request.Builder()
                .url(api)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                ResponseBody body1 = response.body();
                final String body;
                if (body1 != null) {
                    body = body1.string();
                } else {
                    body = null;
                }
                if(DEBUG_MODE){
                    Logger.d(body);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            if (jsonObject.getInt("code") == 10000) {
                                JSONArray jsonArray_obj = jsonObject.getJSONArray("data");
                                JSONObject data = new JSONObject(jsonArray_obj.get(0).toString());
                                if(DEBUG_MODE){Log.d("0318","data="+data.toString());}
                                if(DEBUG_MODE){Log.d("0318","version="+data.getString("version"));}
                                if(DEBUG_MODE){Log.d("0318","needUpdate="+ (Integer.valueOf(data.getString("version"))>Integer.valueOf(version)));}
                                // Worked example: server "3" against version "2" calls needUpdate,
                                // but "3" against "3" calls isNewest, because the test is strictly
                                // greater.
                                if (Integer.valueOf(data.getString("version")) > Integer.valueOf(version))
                                    listener.needUpdate();
                                else
                                    listener.isNewest();
                            } else {          
                                String message = jsonObject.getString("message");
                                if(DEBUG_MODE){Log.d("0318","新增失敗 message="+message);}
                                listener.onRequestFail(message);
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Its only visible effect is clearing Global.HaveSubject when the server reports success with
     * an empty data array. It never sets the flag to true, and transport or parse failures change
     * nothing.
     */
    public static void get_member_service(String email, Config config) {
        String api = API_URL + "api/get_member_service";

        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("email", email).build();

        Request request = new Request.Builder()
                .url(api)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                e.printStackTrace();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                ResponseBody apiResult = response.body();


                final String body;
                if (apiResult != null) {
                    body = apiResult.string();
                } else {
                    body = null;
                }

                if (Variable.DEBUG_MODE) {
                    Logger.d(body);
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int returnCode = jsonObject.getInt("code");
                            if (DEBUG_MODE) Log.d("0218","jsonObject="+jsonObject.toString());
                            switch (returnCode) {
                                case 10000:           //Success
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    // A non-empty array leaves HaveSubject unchanged.
                                    // getAiTrainingDay reads this flag, so its result depends on
                                    // whether this reply has already been handled.
                                    if(jsonArray.length() > 0){
                                    }else{
                                       Global.HaveSubject = false;
                                    }
                                    break;
                                default:
                                    String message = jsonObject.getString("message");
                                  break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    /**
     * Posts training_type, the machine type and Parameter.getMemCode() as email to
     * set_ai_training_day. Known error codes are turned into fixed messages, and any other
     * non-success code uses the server's message.
     */
    public static void setAiTrainingDay(String training_type,OnSetAiTrainingDay listener){
        String api = API_URL + "api/set_ai_training_day";
        Log.d("API","setAiTrainingDay email = "+ Parameter.getMemCode());
        Log.d("API","setAiTrainingDay training_type = "+training_type);
        Log.d("API","setAiTrainingDay app_name = "+Variable.MachineType);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)                      // 為表單
                .addFormDataPart("app_name", Variable.MachineType)
                .addFormDataPart("email",Parameter.getMemCode())
                .addFormDataPart("training_type", training_type)
                .build();
        Request request = new Request.Builder()
                .url(api)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                ResponseBody body1 = response.body();
                final String body;
                if (body1 != null) {
                    body = body1.string();
                } else {
                    body = null;
                }
                if(DEBUG_MODE){
                    Logger.d(body);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int returnCode = jsonObject.getInt("code");
                            Log.e("Noa","jsonObject="+jsonObject.toString());
                            switch (returnCode) {
                                // Codes 1001, 2006, 2022, 2024, 2029 and 2030 each map to a fixed
                                // text, the last two in Chinese, so for these codes the server's
                                // own "message" is never read.
                                case 1001:
                                    listener.onRequestFail("account error");
                                    break;
                                case 2006:
                                    listener.onRequestFail("please input email");
                                    break;
                                case 2022:
                                    listener.onRequestFail("no app_name value");

                                    break;
                                case 2024:
                                    listener.onRequestFail("no training_type value");
                                    break;
                                case 2029:
                                    listener.onRequestFail("遊戲名稱錯誤");
                                    break;
                                case 2030:
                                    listener.onRequestFail("重複上傳相同的遊戲名稱");
                                    break;
                                case 10000:
                                    listener.onRequestSuccess();
                                    break;
                                // A code outside the listed ones needs a "message" field; without
                                // it, JSONException sends the reply to onNetworkOrServerFailed.
                                default:
                                    String message = jsonObject.getString("message");
                                    listener.onRequestFail(message);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches each app's daily AI training data for the current member and spreads it over
     * Global's per-app flags and strings. Callers read the results from Global after
     * onRequestSuccess.
     */
    public static void getAiTrainingDay(String AppName,OnGetAiTrainingDay listener){
        String api = API_URL + "api/get_ai_training_day";
        if (DEBUG_MODE) Log.w("Noa","url:"+api);
        // With a stored member code of "no_data" it returns before any request, and no listener
        // method is called at all.
        if(UserDB.Member_Code.contentEquals("no_data"))return;
        // The raw Member_Code goes out as "email" without encryption, and the AppName argument is
        // sent as app_name instead of Variable.MachineType.
        String e_Mail = UserDB.Member_Code;
        Log.d("Noa","Member_Code:"+UserDB.Member_Code);
        Log.d("Noa","mail:"+e_Mail);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)                      // 為表單
                .addFormDataPart("app_name", AppName)
                .addFormDataPart("email", e_Mail)
                .build();
        Request request = new Request.Builder()
                .url(api)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A transport failure clears the Soda, Spoz, Brainrich and Kada finish
                        // flags before the callback, so a failed fetch reads as unfinished.
                        // IsWhiztoysFinish and the have flags keep their values.
                        Log.e("Noa0624","AiTrainingDay error:\n"+e.getMessage().toString());
                        Global.IsSodaFinish =false;
                        Global.IsSpozFinish =false;
                        Global.IsBrainrichFinish =false;
                        Global.IsKadaFinish =false;
                        if (listener != null)listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                ResponseBody body1 = response.body();
                final String body;
                if (body1 != null) {
                    body = body1.string();
                } else {
                    body = null;
                }
                if(DEBUG_MODE){
                    Logger.d(body);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int returnCode = jsonObject.getInt("code");
                            Log.w("Noa","kada AiTrainingDay jsonObject="+jsonObject.toString());
                            if(returnCode == 10000) {
                                JSONArray jsonArray_data = jsonObject.getJSONArray("data");
                                // A non-empty reply sets IsUnbuiltCourses to false. An empty one
                                // sets it to true only when HaveSubject is set, and otherwise
                                // leaves it unchanged.
                                if(jsonArray_data.length() > 0){
                                    Global.IsUnbuiltCourses = false;
                                }else {
                                    // In the empty case, the flag update and the callback both sit
                                    // inside the listener check, so a call with a null listener
                                    // leaves IsUnbuiltCourses untouched. The early return also
                                    // skips the per-app loop, so every finish and have flag keeps
                                    // its old value.
                                    if(listener != null){
                                        if(Global.HaveSubject){
                                            Global.IsUnbuiltCourses = true;
                                        }
                                        listener.onRequestSuccess();
                                    }
                                    return;
                                }
                                // Each entry is dispatched on app_name. Names not matched below
                                // are ignored, and apps absent from the reply keep their previous
                                // flags.
                                for (int i = 0; i < jsonArray_data.length(); i++) {
                                    JSONObject jsonObject_data = jsonArray_data.getJSONObject(i);
                                    String app_name = jsonObject_data.getString("app_name");

                                    // Each app branch follows the same pattern: it assumes the app
                                    // is finished, stores the raw daily_training_data text and its
                                    // length in Global, then clears the finish flag if any entry
                                    // has isFinished equal to "0". Example: entries with
                                    // isFinished "1" and "0" end with IsBrainrichFinish false,
                                    // while an empty array leaves it true and sets haveBrainRich
                                    // to false.
                                    if(app_name.contentEquals("brainrich")) {
                                        Global.IsBrainrichFinish = true;
                                        JSONArray jsonArray_daily_training_data = jsonObject_data.getJSONArray("daily_training_data");
                                        Global.setBrainrichString(jsonArray_daily_training_data.toString(),jsonArray_daily_training_data.length());
                                        if (jsonArray_daily_training_data.length() > 0) {
                                            Global.haveBrainRich = true;
                                            for (int j = 0; j < jsonArray_daily_training_data.length(); j++) {
                                                JSONObject jsonObject1 = jsonArray_daily_training_data.getJSONObject(j);
                                                if (jsonObject1.getString("isFinished").contentEquals("0")) {
                                                    Global.IsBrainrichFinish = false;
                                                }
                                            }
                                        }else {
                                            Global.haveBrainRich = false;
                                        }
                                    }else if(app_name.contentEquals("spoz_community")||app_name.contentEquals("spoz")) {
                                        Global.IsSpozFinish = true;
                                        JSONArray jsonArray_daily_training_data = jsonObject_data.getJSONArray("daily_training_data");
                                        Global.setSPOZString(jsonArray_daily_training_data.toString(),jsonArray_daily_training_data.length());
                                        if (jsonArray_daily_training_data.length() > 0) {
                                            Global.haveSPOZ = true;
                                            for (int j = 0; j < jsonArray_daily_training_data.length(); j++) {
                                                JSONObject jsonObject1 = jsonArray_daily_training_data.getJSONObject(j);
                                                if (jsonObject1.getString("isFinished").contentEquals("0")) {
                                                    Global.IsSpozFinish = false;
                                                }
                                            }
                                        }
                                    }else if(app_name.contentEquals("soda")){
                                        // soda and me-soda share IsSodaFinish and haveSODA_S and
                                        // differ only in typeIsBigSoda and the Global setter used.
                                        // If both appear, the later entry's values win.
                                        Global.typeIsBigSoda = true;
                                        Global.IsSodaFinish = true;
                                        JSONArray jsonArray_daily_training_data = jsonObject_data.getJSONArray("daily_training_data");
                                        Global.setSODAString(jsonArray_daily_training_data.toString(),jsonArray_daily_training_data.length());
                                        if(jsonArray_daily_training_data.length() > 0){
                                            Global.haveSODA_S = true;
                                        for (int j = 0; j < jsonArray_daily_training_data.length(); j++) {
                                            JSONObject jsonObject1 = jsonArray_daily_training_data.getJSONObject(j);
                                            if(jsonObject1.getString("isFinished").contentEquals("0")){
                                                Global.IsSodaFinish = false;
                                            }
                                        }
                                        }else {Global.haveSODA_S = false;}
                                    }else if(app_name.contentEquals("me-soda")){
                                        Global.typeIsBigSoda = false;
                                        Global.IsSodaFinish = true;
                                        JSONArray jsonArray_daily_training_data = jsonObject_data.getJSONArray("daily_training_data");
                                        Global.setMeSODAString(jsonArray_daily_training_data.toString(),jsonArray_daily_training_data.length());
                                        if(jsonArray_daily_training_data.length() > 0){
                                            Global.haveSODA_S = true;
                                            for (int j = 0; j < jsonArray_daily_training_data.length(); j++) {
                                                JSONObject jsonObject1 = jsonArray_daily_training_data.getJSONObject(j);
                                                if(jsonObject1.getString("isFinished").contentEquals("0")){
                                                    Global.IsSodaFinish = false;
                                                }
                                            }
                                        }else { Global.haveSODA_S = false;}
                                    }else if(app_name.contentEquals("kada")){
                                        Global.IsKadaFinish=true;
                                        JSONArray jsonArray_daily_training_data = jsonObject_data.getJSONArray("daily_training_data");
                                        Global.setKADAString(jsonArray_daily_training_data.toString(),jsonArray_daily_training_data.length());
                                        if(jsonArray_daily_training_data.length() > 0){
                                            Global.haveKADA = true;
                                            for (int j = 0; j < jsonArray_daily_training_data.length(); j++) {
                                                JSONObject jsonObject1 = jsonArray_daily_training_data.getJSONObject(j);
                                                if (jsonObject1.getString("isFinished").contentEquals("0")){
                                                    Global.IsKadaFinish=false;
                                                }
                                            }
                                        }else {
                                            Global.haveKADA = false;
                                        }
                                    } else if(app_name.contentEquals("whiztoys")){
                                        // Like the SPOZ branch, this sets haveWhiztoys only to
                                        // true, so an empty list keeps the previous value.
                                        Global.IsWhiztoysFinish = true;
                                        JSONArray jsonArray_daily_training_data = jsonObject_data.getJSONArray("daily_training_data");
                                        Global.setWhiztoysString(jsonArray_daily_training_data.toString(),jsonArray_daily_training_data.length());
                                        if(jsonArray_daily_training_data.length() > 0){
                                            Global.haveWhiztoys = true;
                                            for (int j = 0; j < jsonArray_daily_training_data.length(); j++) {
                                                JSONObject jsonObject1 = jsonArray_daily_training_data.getJSONObject(j);
                                                if (jsonObject1.getString("isFinished").contentEquals("0")){
                                                    Global.IsWhiztoysFinish=false;
                                                }
                                            }
                                        }
                                    }
                                }
                                Log.e("Noa0624","AiTrainingDay:\nSuccess");
                                // Reached after every data entry is processed; the callback runs
                                // even when no entry matched a known app name.
                                if (listener != null)listener.onRequestSuccess();
                            } else {
                                // Non-success codes leave all Global flags untouched and pass the
                                // server's "message" on.
                                String message = jsonObject.getString("message");
                                Log.e("Noa0624","AiTrainingDay error:\n"+message);
                                if (listener != null)listener.onRequestFail(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply resets the same four finish flags as a transport
                            // failure but reports through onRequestFail, not
                            // onNetworkOrServerFailed. Flags already set by entries processed
                            // before the error keep those values.
                            Global.IsSodaFinish =false;
                            Global.IsSpozFinish =false;
                            Global.IsBrainrichFinish =false;
                            Global.IsKadaFinish =false;
                            Log.e("Noa0624","AiTrainingDay error:\n"+e.getMessage().toString());
                            if (listener != null)listener.onRequestFail(e.getMessage().toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Uploads one file to a fixed crash-report address outside API_URL. It still goes through the
     * shared client and Handler, so init must have run.
     */
    public static void updateCrashReport(final File file,  final OnUpdateReport listener) {
        String reportUrl = "https://www.crashreport.example/v1/?action=update_crash_report";
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("crash_report", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();
        Request request = new Request.Builder()
                .url(reportUrl)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUpdateReport(false);
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response){
                // The HTTP status is not checked, so any response, including error statuses, is
                // reported as true.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUpdateReport(true);
                    }
                });
            }
        });
    }

}
