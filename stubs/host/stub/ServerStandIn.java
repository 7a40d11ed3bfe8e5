/*
 * Stand-in for the KADA back-end server, the one R.string.api_url names: the API that
 * com.dalrito.api.ApiConnection posts to (/spoz/api/...), the connection check (GET /spoz/) and
 * the web pages the app opens in its WebViews (the community login form, a member's daily tasks,
 * history records and daily report, and a records file to download). Written from the app's own
 * calls. It does the work on its own in-memory store, seeded from server-seed.json beside this
 * file: communities with account, password, name, id and members; each member's code, the time it
 * last changed, its daily task lists per app and the training records uploaded for it; the app
 * and API versions on record. Fields the app sends or reads encrypted go through the app's own
 * ApiEncrypt (same JVM). Serves 127.0.0.1 on the port of R.string.api_url; AndroidSystem starts
 * it once per JVM.
 */
package stub;

import android.content.Context;

import com.dalrito.api.ApiEncrypt;
import com.dalrito.kada.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerStandIn {

    private static final String SEED = "stubs/host/stub/server-seed.json";
    private static final String LOGIN = "/spoz/app/area_index/kada/";
    private static final String DAILY_TASK = "/spoz/login/member_daily_task/";
    private static final String PROFILE = "/spoz/login/member_profile/";
    private static final String REPORT = "/spoz/login/member_daily_report/web/";
    private static final String RECORDS_FILE = "/spoz/login/member_records/";
    /** The link scheme of each app's daily training, as the daily page hands it to the app. */
    private static final Map<String, String> SCHEMES = new LinkedHashMap<>();

    static {
        SCHEMES.put("kada", "com.dalrito.kada.training://?data=");
        SCHEMES.put("spoz_community", "com.dalrito.spoz-community.training://?data=");
        SCHEMES.put("spoz", "com.dalrito.spoz.training://?data=");
        SCHEMES.put("soda", "com.dalrito.soda.training://?data=");
        SCHEMES.put("me-soda", "com.dalrito.me-soda-community.training://?data=");
        SCHEMES.put("brainrich", "com.dalrito.brainrich-community.training://?data=");
        SCHEMES.put("whiztoys", "com.dalrito.whiztoys-community.training://?data=");
    }

    private static HttpServer server;
    private static Store store;

    /** Starts serving api_url's port; later calls do nothing. */
    public static synchronized void start(Context context) {
        if (server != null) return;
        int port = URI.create(context.getString(R.string.api_url)).getPort();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            System.out.println("[server] port " + port + " already served in this JVM");
            return;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", ServerStandIn::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "server-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        store();
    }

    /** Stops serving, as when the phone has no connection; start serves again with the same store. */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The training records uploaded for a member (set_custom_made_training_records), oldest first. */
    public static List<JSONObject> records(String memberCode) {
        Store s = store();
        synchronized (s) {
            Member m = s.member(memberCode);
            return m == null ? new ArrayList<JSONObject>() : new ArrayList<>(m.records);
        }
    }

    /** Posts a form as another client of the server (another app, another phone) does. */
    public static void post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getAddress().getPort() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) throw new IOException(path + " answered " + c.getResponseCode());
        c.disconnect();
    }

    /** Sets the Android KADA version on record (null: none on record, so the check fails). */
    public static void setAppVersion(Integer version) {
        synchronized (store()) {
            if (version == null) store().appVersions.remove("android/kada");
            else store().appVersions.put("android/kada", version);
        }
    }

    /** The daily-task JSON the daily page's first open KADA link carries, as another app hands it on. */
    public static String dailyTaskJson(String memberCode) {
        Store s = store();
        synchronized (s) {
            Member m = s.member(memberCode);
            List<Task> tasks = m.daily.containsKey("kada") ? m.daily.get("kada") : new ArrayList<Task>();
            int first = 0;
            while (first < tasks.size() - 1 && tasks.get(first).finished) first++;
            return linkJson(m, tasks, first);
        }
    }

    /** A member as area_login answers it, or null: what the app's uploads have left on the server. */
    public static JSONObject member(String memberCode) {
        Store s = store();
        synchronized (s) {
            Member m = s.member(memberCode);
            return m == null ? null : memberJson(m, "kada");
        }
    }

    static synchronized Store store() {
        if (store == null) store = Store.load(new File(System.getProperty("basedir", "."), SEED));
        return store;
    }

    // ---------------------------------------------------------------- the store

    static class Community {
        String id, account, password, name;
        int isBuy;
        final List<Member> members = new ArrayList<>();
    }

    static class Member {
        Community community;
        String code, name, birthday, height, weight;
        int memberId, areaMemberId, sex, fraction;
        long changed;
        /** Today's task list of each app. */
        final Map<String, List<Task>> daily = new LinkedHashMap<>();
        /** Uploaded records, each the app's JSON object plus its app_name. */
        final List<JSONObject> records = new ArrayList<>();
    }

    static class Task {
        String type;
        int time, difficulty;
        boolean finished;
    }

    static class Store {
        final List<Community> communities = new ArrayList<>();
        final Map<String, Integer> appVersions = new LinkedHashMap<>();
        int apiVersion;
        long lastChange;
        int nextCode = 1, nextMemberId = 1, nextAreaId = 1;

        static Store load(File file) {
            Store s = new Store();
            try {
                JSONObject seed = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                JSONArray versions = seed.getJSONArray("app_versions");
                for (int i = 0; i < versions.length(); i++) {
                    JSONObject v = versions.getJSONObject(i);
                    s.appVersions.put(v.getString("platform") + "/" + v.getString("app_name"), v.getInt("version"));
                }
                s.apiVersion = seed.getInt("api_version");
                long now = s.tick();
                JSONArray communities = seed.getJSONArray("communities");
                for (int i = 0; i < communities.length(); i++) {
                    JSONObject c = communities.getJSONObject(i);
                    Community community = new Community();
                    community.id = c.getString("community_id");
                    community.account = c.getString("account");
                    community.password = c.getString("password");
                    community.name = c.getString("name");
                    community.isBuy = c.getInt("is_buy");
                    JSONArray members = c.getJSONArray("members");
                    for (int j = 0; j < members.length(); j++) {
                        JSONObject mj = members.getJSONObject(j);
                        Member m = new Member();
                        m.community = community;
                        m.code = mj.getString("member_code");
                        m.memberId = mj.getInt("member_id");
                        m.areaMemberId = mj.getInt("area_member_id");
                        m.name = mj.getString("name");
                        m.sex = mj.getInt("sex");
                        m.birthday = mj.getString("birthday");
                        m.height = mj.getString("height");
                        m.weight = mj.getString("weight");
                        m.fraction = mj.getInt("fraction");
                        m.changed = now;
                        JSONObject daily = mj.getJSONObject("daily");
                        for (java.util.Iterator<String> apps = daily.keys(); apps.hasNext(); ) {
                            String app = apps.next();
                            List<Task> tasks = new ArrayList<>();
                            JSONArray list = daily.getJSONArray(app);
                            for (int k = 0; k < list.length(); k++) {
                                JSONObject tj = list.getJSONObject(k);
                                Task t = new Task();
                                t.type = tj.getString("trainingType");
                                t.time = tj.getInt("trainingTime");
                                t.difficulty = tj.getInt("difficulty");
                                tasks.add(t);
                            }
                            m.daily.put(app, tasks);
                        }
                        community.members.add(m);
                        s.nextCode = Math.max(s.nextCode, Integer.parseInt(m.code.replaceAll("\\D", "")) + 1);
                        s.nextMemberId = Math.max(s.nextMemberId, m.memberId + 1);
                        s.nextAreaId = Math.max(s.nextAreaId, m.areaMemberId + 1);
                    }
                    s.communities.add(community);
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("server seed " + file, e);
            }
            return s;
        }

        /** A change time, in ms like the app's set_timestamps, later than any before. */
        long tick() {
            lastChange = Math.max(System.currentTimeMillis(), lastChange + 1);
            return lastChange;
        }

        /** The community of an account sent plain or encrypted, or null. */
        Community community(String account) {
            if (account == null || account.isEmpty()) return null;
            for (String a : decodings(account)) {
                for (Community c : communities) if (c.account.equals(a)) return c;
            }
            return null;
        }

        /**
         * The member an id names, or null: its member code (plain or encrypted, as the API's
         * email fields carry it) or its area member id in Base64 (as WebActivity's addresses do).
         */
        Member member(String id) {
            if (id == null || id.isEmpty()) return null;
            for (String code : decodings(id)) {
                for (Community c : communities) {
                    for (Member m : c.members) if (m.code.equals(code)) return m;
                }
            }
            if (id.matches("[A-Za-z0-9+/]+=*")) {
                String padded = id.replace("=", "") + "==".substring(0, (4 - id.replace("=", "").length() % 4) % 4);
                try {
                    String digits = new String(Base64.getDecoder().decode(padded), StandardCharsets.UTF_8);
                    if (digits.matches("\\d+")) {
                        for (Community c : communities) {
                            for (Member m : c.members) if (m.areaMemberId == Integer.parseInt(digits)) return m;
                        }
                    }
                } catch (IllegalArgumentException ignored) {
                    // not Base64
                }
            }
            return null;
        }

        /** The value as sent, then decrypted once and twice (the app encrypts some fields twice). */
        private static List<String> decodings(String value) {
            List<String> list = new ArrayList<>();
            list.add(value);
            String v = value;
            for (int i = 0; i < 2 && v.length() >= 24; i++) {
                v = ApiEncrypt.decryptData(v);
                list.add(v);
            }
            return list;
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body = "";
        final Map<String, String> headers = new LinkedHashMap<>();
    }

    private static void handle(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        Reply reply;
        try {
            Map<String, String> form = form(ex);
            Store s = store();
            synchronized (s) {
                if (path.equals("/spoz/") || path.equals("/spoz")) {
                    reply = page("KADA server", "<p>The KADA service is running.</p>");
                } else if (path.startsWith("/spoz/api/")) {
                    reply = new Reply();
                    reply.body = api(s, path.substring("/spoz/api/".length()), form).toString();
                } else if (path.startsWith(LOGIN)) {
                    reply = login(s, path.substring(LOGIN.length()), ex.getRequestMethod(), form);
                } else if (path.startsWith(DAILY_TASK)) {
                    reply = dailyTask(s, path.substring(DAILY_TASK.length()));
                } else if (path.startsWith(PROFILE)) {
                    reply = profile(s, path.substring(PROFILE.length()));
                } else if (path.startsWith(REPORT)) {
                    reply = report(s, path.substring(REPORT.length()));
                } else if (path.startsWith(RECORDS_FILE)) {
                    reply = recordsFile(s, path.substring(RECORDS_FILE.length()));
                } else {
                    reply = notFound("No page at " + path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply();
            reply.status = 500;
            reply.body = result(9999, "server error: " + e).toString();
        }
        System.out.println("[server] " + ex.getRequestMethod() + " " + path + " -> " + reply.status
                + (reply.type.startsWith("application/json") ? " " + reply.body.substring(0, Math.min(90, reply.body.length())) : ""));
        try {
            byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", reply.type);
            for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } catch (IOException e) {
            System.out.println("[server] reply not sent: " + e);
        } finally {
            ex.close();
        }
    }

    /** The fields of a multipart or urlencoded form, and of the query. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        urlencoded(ex.getRequestURI().getRawQuery(), form);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) return form;
        if (type.startsWith("multipart/form-data")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (!b.find()) return form;
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(Pattern.quote("--" + b.group(1)))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd < 0) continue;
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, headEnd));
                if (!name.find()) continue;
                String value = part.substring(headEnd + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                form.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            urlencoded(new String(body, StandardCharsets.UTF_8), form);
        }
        return form;
    }

    private static void urlencoded(String text, Map<String, String> form) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- the API

    private static JSONObject api(Store s, String name, Map<String, String> f) {
        switch (name) {
            case "area_login": return areaLogin(s, f);
            case "edit_member": return editMember(s, f);
            case "reply_timestamps": return replyTimestamps(s, f);
            case "get_training_records": return getTrainingRecords(s, f);
            case "set_custom_made_training_records": return setTrainingRecords(s, f);
            case "get_app_version": return getAppVersion(s, f);
            case "get_api_version": return getApiVersion(s, f);
            case "get_member_service": return getMemberService(s, f);
            case "set_ai_training_day": return setAiTrainingDay(s, f);
            case "get_ai_training_day": return getAiTrainingDay(s, f);
            default: return result(1000, "no such api: " + name);
        }
    }

    private static JSONObject areaLogin(Store s, Map<String, String> f) {
        Community c = s.community(f.get("account"));
        if (c == null) return result(1001, "account error");
        if (c.members.isEmpty()) return result(1007, "no user");
        JSONArray data = new JSONArray();
        for (Member m : c.members) data.put(memberJson(m, f.get("app_name")));
        return success(data);
    }

    /** Adds, changes or (del_upload "false") deletes a member; an unknown code adds one. */
    private static JSONObject editMember(Store s, Map<String, String> f) {
        Community c = s.community(f.get("account"));
        if (c == null) return result(1001, "account error");
        Member m = s.member(f.get("member_code"));
        if (m != null && m.community != c) m = null;
        String editType;
        if ("false".equals(f.get("del_upload"))) {
            if (m == null) return result(1007, "no user");
            c.members.remove(m);
            editType = "delete";
        } else {
            String name = ApiEncrypt.decryptData(value(f, "member_name"));
            String birthday = value(f, "birthday");
            if (name.isEmpty()) return result(2002, "no member_name value");
            if (!birthday.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) return result(2003, "birthday must be yyyy-mm-dd");
            if (m == null) {
                m = new Member();
                m.community = c;
                m.code = String.format("KD%04d", s.nextCode++);
                m.memberId = s.nextMemberId++;
                m.areaMemberId = s.nextAreaId++;
                c.members.add(m);
                editType = "insert";
            } else {
                editType = "update";
            }
            m.name = name;
            m.birthday = birthday;
            m.sex = number(f.get("sex"));
            m.height = value(f, "height");
            m.weight = value(f, "weight");
            m.fraction = number(f.get("fraction"));
        }
        m.changed = s.tick();
        return success(new JSONArray().put(obj("account", c.account, "member_code", m.code, "edit_type", editType)));
    }

    /** The members changed after set_timestamps, with the latest change time ("0": none). */
    private static JSONObject replyTimestamps(Store s, Map<String, String> f) {
        Community c = s.community(f.get("account"));
        if (c == null) return result(1001, "account error");
        long since;
        try {
            since = Long.parseLong(value(f, "set_timestamps"));
        } catch (NumberFormatException e) {
            since = 0;
        }
        JSONArray members = new JSONArray();
        long latest = 0;
        for (Member m : c.members) {
            if (m.changed > since) {
                members.put(memberJson(m, f.get("app_name")));
                latest = Math.max(latest, m.changed);
            }
        }
        JSONObject data = obj("get_timestamps", String.valueOf(latest), "is_buy", String.valueOf(c.isBuy));
        if (latest > 0) put(data, "member_data", members);
        return success(new JSONArray().put(data));
    }

    private static JSONObject getTrainingRecords(Store s, Map<String, String> f) {
        if (value(f, "email").isEmpty()) return result(2006, "please input email");
        Member m = s.member(f.get("email"));
        if (m == null) return result(1001, "account error");
        String app = value(f, "app_name");
        String type = f.containsKey("training_type") ? f.get("training_type") : "all";
        JSONArray data = new JSONArray();
        for (JSONObject r : m.records) {
            String gameType = r.optString("game_type");
            if (!app.isEmpty() && !app.equals(r.optString("app_name"))) continue;
            if (!type.equals("all") && !type.equals(gameType)) continue;
            int frequency = 0, highest = 0;
            for (JSONObject o : m.records) {
                if (o.optString("game_type").equals(gameType) && o.optString("app_name").equals(r.optString("app_name"))) {
                    frequency++;
                    highest = Math.max(highest, number(o.optString("total_score")));
                }
            }
            data.put(obj("app_name", r.optString("app_name"), "email", m.code, "training_type", gameType,
                    "training_date", r.optString("add_time"), "total_number", number(r.optString("total_number")),
                    "training_time", number(r.optString("training_time")), "answer_number", number(r.optString("answer_number")),
                    "fraction", number(r.optString("total_score")), "highest_fraction", highest, "frequency", frequency,
                    "difficulty", number(r.optString("difficulty")), "ans_level", r.optString("difficulty"),
                    "ans_time", r.optString("avg_speed")));
        }
        return success(data);
    }

    /** Stores each record of post_data; one sent again (same app and add_time) replaces the first. */
    private static JSONObject setTrainingRecords(Store s, Map<String, String> f) {
        if (value(f, "email").isEmpty()) return result(2006, "please input email");
        if (value(f, "app_name").isEmpty()) return result(2022, "no app_name value");
        Member m = s.member(f.get("email"));
        if (m == null) return result(1001, "account error");
        JSONArray posted;
        try {
            posted = new JSONArray(value(f, "post_data"));
        } catch (JSONException e) {
            return result(2025, "post_data is not a JSON array");
        }
        JSONArray data = new JSONArray();
        for (int i = 0; i < posted.length(); i++) {
            JSONObject r = posted.optJSONObject(i);
            if (r == null || r.optString("add_time").isEmpty()) return result(2026, "a record without add_time");
            put(r, "app_name", f.get("app_name"));
            m.records.removeIf(o -> o.optString("app_name").equals(f.get("app_name")) && o.optString("add_time").equals(r.optString("add_time")));
            m.records.add(r);
            data.put(obj("email", f.get("email"), "add_time", r.optString("add_time")));
        }
        return success(data);
    }

    private static JSONObject getAppVersion(Store s, Map<String, String> f) {
        String key = value(f, "platform") + "/" + value(f, "app_name");
        Integer version = s.appVersions.get(key);
        if (version == null) return result(1002, "no version on record for " + key);
        return success(new JSONArray().put(obj("platform", f.get("platform"), "app_name", f.get("app_name"), "version", String.valueOf(version))));
    }

    private static JSONObject getApiVersion(Store s, Map<String, String> f) {
        if (value(f, "version").isEmpty()) return result(2000, "no version value");
        return success(new JSONArray().put(obj("version", String.valueOf(s.apiVersion))));
    }

    /** The member's services: one per app it has daily training in. */
    private static JSONObject getMemberService(Store s, Map<String, String> f) {
        if (value(f, "email").isEmpty()) return result(2006, "please input email");
        Member m = s.member(f.get("email"));
        if (m == null) return result(1001, "account error");
        JSONArray data = new JSONArray();
        for (String app : m.daily.keySet()) data.put(obj("app_name", app, "service", "daily_training"));
        return success(data);
    }

    /** Marks the first open task of training_type in the member's list of app_name as finished. */
    private static JSONObject setAiTrainingDay(Store s, Map<String, String> f) {
        if (value(f, "email").isEmpty()) return result(2006, "please input email");
        if (value(f, "app_name").isEmpty()) return result(2022, "no app_name value");
        if (value(f, "training_type").isEmpty()) return result(2024, "no training_type value");
        Member m = s.member(f.get("email"));
        if (m == null) return result(1001, "account error");
        List<Task> tasks = m.daily.get(f.get("app_name"));
        boolean known = false;
        for (Task t : tasks == null ? new ArrayList<Task>() : tasks) {
            if (!t.type.equals(f.get("training_type"))) continue;
            known = true;
            if (!t.finished) {
                t.finished = true;
                return success(new JSONArray());
            }
        }
        return known ? result(2030, "training already uploaded today") : result(2029, "no such training today");
    }

    /** The member's daily lists: every app's for app_name "all", else that app's. */
    private static JSONObject getAiTrainingDay(Store s, Map<String, String> f) {
        if (value(f, "email").isEmpty()) return result(2006, "please input email");
        Member m = s.member(f.get("email"));
        if (m == null) return result(1001, "account error");
        String app = value(f, "app_name");
        JSONArray data = new JSONArray();
        for (Map.Entry<String, List<Task>> e : m.daily.entrySet()) {
            if (app.equals("all") || app.equals(e.getKey())) {
                data.put(obj("app_name", e.getKey(), "daily_training_data", tasksJson(e.getValue())));
            }
        }
        return success(data);
    }

    /** A member as area_login and reply_timestamps send it: name and area name encrypted. */
    private static JSONObject memberJson(Member m, String appName) {
        JSONArray subject = new JSONArray();
        for (Map.Entry<String, List<Task>> e : m.daily.entrySet()) {
            boolean finished = true;
            for (Task t : e.getValue()) finished &= t.finished;
            subject.put(obj("app_name", e.getKey(), "is_finish", finished ? "1" : "0"));
        }
        return obj("account", m.community.account, "app_name", appName == null ? "" : appName,
                "member_code", m.code, "area_name", ApiEncrypt.encryptData(m.community.name),
                "name", ApiEncrypt.encryptData(m.name), "member_id", m.memberId, "sex", m.sex,
                "weight", m.weight, "height", m.height, "birthday", m.birthday,
                "ins_upload", "true", "upd_upload", "true", "del_upload", "true",
                "fraction", m.fraction, "area_member_id", m.areaMemberId,
                "member_status", obj("subject", subject));
    }

    private static JSONArray tasksJson(List<Task> tasks) {
        JSONArray list = new JSONArray();
        for (Task t : tasks) {
            list.put(obj("trainingType", t.type, "trainingTime", t.time, "difficulty", t.difficulty, "isFinished", t.finished ? 1 : 0));
        }
        return list;
    }

    /** A daily link's JSON: the account, member and the day's list from the linked task on. */
    private static String linkJson(Member m, List<Task> tasks, int from) {
        List<Task> rotated = new ArrayList<>(tasks.subList(from, tasks.size()));
        rotated.addAll(tasks.subList(0, from));
        return obj("count", String.valueOf(rotated.size()), "account", ApiEncrypt.encryptData(m.community.account),
                "memberCode", ApiEncrypt.encryptData(m.code), "data", tasksJson(rotated)).toString();
    }

    // ---------------------------------------------------------------- the pages

    /** The login form; a right account and password lead to com.dalrito.kada://login?data=. */
    private static Reply login(Store s, String rest, String method, Map<String, String> f) {
        String communityId = rest.split("/")[0];
        Community only = null;
        for (Community c : s.communities) if (c.id.equals(communityId)) only = c;
        if (!communityId.equals("0") && only == null) return notFound("No community " + communityId);
        String error = "";
        if (method.equals("POST")) {
            Community c = s.community(value(f, "account"));
            if (c != null && (only == null || only == c) && c.password.equals(value(f, "password"))) {
                String json = obj("data", obj("account", ApiEncrypt.encryptData(c.account),
                        "password", ApiEncrypt.encryptData(c.password), "name", ApiEncrypt.encryptData(c.name),
                        "community_id", c.id)).toString();
                Reply reply = new Reply();
                reply.status = 302;
                reply.type = "text/html; charset=utf-8";
                reply.headers.put("Location", "com.dalrito.kada://login?data=" + percent(json));
                return reply;
            }
            error = "<p class=\"error\">Wrong account or password.</p>";
        }
        return page("Community login", "<h1>" + html(only == null ? "Community login" : only.name) + "</h1>" + error
                + "<form method=\"post\" action=\"" + LOGIN + html(rest) + "\">"
                + "<p><label>Account <input type=\"text\" name=\"account\" value=\"" + html(value(f, "account")) + "\"></label></p>"
                + "<p><label>Password <input type=\"password\" name=\"password\" value=\"\"></label></p>"
                + "<p><button type=\"submit\">Log in</button></p></form>");
    }

    /** Today's tasks of a member; each open one links to its app's training. */
    private static Reply dailyTask(Store s, String rest) {
        Member m = s.member(id(rest));
        if (m == null) return notFound("No such member");
        StringBuilder b = new StringBuilder("<h1>Daily training of " + html(m.name) + "</h1><p>" + today() + "</p>");
        for (Map.Entry<String, List<Task>> e : m.daily.entrySet()) {
            b.append("<h2>").append(html(e.getKey())).append("</h2><ul>");
            List<Task> tasks = e.getValue();
            for (int i = 0; i < tasks.size(); i++) {
                Task t = tasks.get(i);
                b.append("<li>").append(html(t.type)).append(", ").append(t.time).append(" min, level ").append(t.difficulty).append(": ");
                String scheme = SCHEMES.get(e.getKey());
                if (t.finished) b.append("done");
                else if (scheme == null) b.append("open");
                else b.append("<a href=\"").append(scheme).append(percent(linkJson(m, tasks, i))).append("\">Start</a>");
                b.append("</li>");
            }
            b.append("</ul>");
        }
        return page("Daily training", b.toString());
    }

    /** A member's history records, with links to today's report and to download them. */
    private static Reply profile(Store s, String rest) {
        Member m = s.member(id(rest.replaceFirst("/kada(/[a-z]{2})?$", "")));
        if (m == null) return notFound("No such member");
        String lang = rest.matches(".*/[a-z]{2}$") ? rest.substring(rest.length() - 2) : "en";
        return page("History record", "<h1>History record of " + html(m.name) + "</h1>" + recordsTable(m, "", "\uffff")
                + "<p><a href=\"" + REPORT + today() + "/" + today() + "/" + html(rest.split("/")[0]) + "/" + lang + "\">Today's report</a></p>"
                + "<p><a href=\"" + RECORDS_FILE + m.code + "/kada/records.csv\">Download records (CSV)</a></p>");
    }

    /** One member's records between two dates, and the day's tasks. */
    private static Reply report(Store s, String rest) {
        String[] parts = rest.split("/", 3);
        if (parts.length < 3) return notFound("No such report");
        Member m = s.member(id(parts[2]));
        if (m == null) return notFound("No such member");
        StringBuilder b = new StringBuilder("<h1>Daily report of " + html(m.name) + "</h1><p>" + html(parts[0]) + " to " + html(parts[1]) + "</p>");
        b.append(recordsTable(m, parts[0], parts[1] + "\uffff"));
        List<Task> tasks = m.daily.get("kada");
        int done = 0;
        for (Task t : tasks == null ? new ArrayList<Task>() : tasks) if (t.finished) done++;
        b.append("<p>Daily tasks done: ").append(done).append(" of ").append(tasks == null ? 0 : tasks.size()).append("</p>");
        return page("Daily report", b.toString());
    }

    private static Reply recordsFile(Store s, String rest) {
        Member m = s.member(rest.split("/")[0]);
        if (m == null) return notFound("No such member");
        StringBuilder b = new StringBuilder("date,game type,minutes,level,hits,total,score\n");
        for (JSONObject r : m.records) {
            b.append(r.optString("add_time")).append(',').append(r.optString("game_type")).append(',')
                    .append(r.optString("training_time")).append(',').append(r.optString("difficulty")).append(',')
                    .append(r.optString("answer_number")).append(',').append(r.optString("total_number")).append(',')
                    .append(r.optString("total_score")).append('\n');
        }
        Reply reply = new Reply();
        reply.type = "text/csv; charset=utf-8";
        reply.headers.put("Content-Disposition", "attachment; filename=\"records-" + m.code + ".csv\"");
        reply.body = b.toString();
        return reply;
    }

    private static String recordsTable(Member m, String from, String to) {
        StringBuilder b = new StringBuilder("<table><tr><th>Date</th><th>Game type</th><th>Minutes</th><th>Level</th><th>Hits</th><th>Score</th></tr>");
        int count = 0;
        for (JSONObject r : m.records) {
            String date = r.optString("add_time");
            if (date.compareTo(from) < 0 || date.compareTo(to) > 0) continue;
            count++;
            b.append("<tr><td>").append(html(date)).append("</td><td>").append(html(r.optString("game_type")))
                    .append("</td><td>").append(html(r.optString("training_time"))).append("</td><td>")
                    .append(html(r.optString("difficulty"))).append("</td><td>").append(html(r.optString("answer_number")))
                    .append('/').append(html(r.optString("total_number"))).append("</td><td>")
                    .append(html(r.optString("total_score"))).append("</td></tr>");
        }
        return b.append("</table><p>").append(count).append(count == 1 ? " record" : " records").append("</p>").toString();
    }

    /** The member id of a page address: all but a trailing language segment. */
    private static String id(String rest) {
        return rest.replaceFirst("/(en|jp|tw)$", "");
    }

    private static Reply page(String title, String body) {
        Reply reply = new Reply();
        reply.type = "text/html; charset=utf-8";
        reply.body = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body>"
                + body + "</body></html>";
        return reply;
    }

    private static Reply notFound(String message) {
        Reply reply = page("Not found", "<p>" + html(message) + "</p>");
        reply.status = 404;
        return reply;
    }

    // ---------------------------------------------------------------- small helpers

    private static JSONObject success(JSONArray data) {
        return obj("code", 10000, "message", "success", "data", data);
    }

    private static JSONObject result(int code, String message) {
        return obj("code", code, "message", message);
    }

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String value(Map<String, String> f, String key) {
        String v = f.get(key);
        return v == null ? "" : v;
    }

    private static int number(String text) {
        try {
            return (int) Double.parseDouble(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Percent-encodes all but unreserved characters (a space as %20, as Uri.decode reads it). */
    private static String percent(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
