// Stand-in for the app's backend: the stand-in server's data, held in memory (users, videos, comments, follows,
// gifts, rooms, messages and the rest, each a table of JSON rows), empty or loaded from a run's JSON data file.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Data file: a JSON object. "config" merges into the server settings below (version, display, stats,
 * activity); "files" maps a URL path to its content (a JSON value, a text, or "@path" of a local file,
 * relative to the data file); every other key holding an array fills the table of that name (users keyed
 * by uid, rooms by rid, videos by vid, any other by id; a row without its key gets the next one). A user
 * row may give "password" in plain text: the server keeps the SHA-1 (hex) of its URL-encoded form as "passwd", as the
 * app sends it.
 * A user's "walletBalance" is the coins bought (the wallet), "coin" the beans earned.
 * Callers hold the store's lock (StandInServer takes it around each action).
 */
public class Store {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] SECRET = {"passwd", "password", "token", "fb_token"};

    /** Rows of one kind by their int key, in insertion order. */
    public static class Table {
        public final String key;
        private int next;
        private final LinkedHashMap<Integer, JSONObject> rows = new LinkedHashMap<>();

        Table(String key, int first) {
            this.key = key;
            this.next = first;
        }

        /** Adds or replaces the row; a row without a positive key gets the next free one. */
        public JSONObject insert(JSONObject row) {
            Integer id = row.getInteger(key);
            if (id == null || id <= 0) {
                id = next;
                row.put(key, id);
            }
            next = Math.max(next, id + 1);
            rows.put(id, row);
            return row;
        }

        public JSONObject get(int id) {
            return rows.get(id);
        }

        public JSONObject remove(int id) {
            return rows.remove(id);
        }

        public List<JSONObject> all() {
            return new ArrayList<>(rows.values());
        }

        /** Rows whose field has this value (compared as text). */
        public List<JSONObject> where(String field, Object value) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject row : rows.values()) {
                if (row.get(field) != null && Objects.equals(String.valueOf(row.get(field)), String.valueOf(value))) {
                    out.add(row);
                }
            }
            return out;
        }

        public JSONObject first(String field, Object value) {
            List<JSONObject> found = where(field, value);
            return found.isEmpty() ? null : found.get(0);
        }

        public int count(String field, Object value) {
            return where(field, value).size();
        }

        public int size() {
            return rows.size();
        }
    }

    private final Map<String, Table> tables = new LinkedHashMap<>();
    /** Server settings: "version" (the version file), "display", "stats" and "activity" configuration. */
    public final JSONObject config = JSON.parseObject("{"
            + "\"version\":{\"versionCode\":1,\"versionName\":\"1.0\",\"updateMessage\":\"\",\"url\":\"\",\"forcibleVersion\":0,\"specialVersions\":[]},"
            + "\"display\":{\"tabInfo\":[{\"id\":\"100\",\"title\":\"短片\",\"items\":["
            + "{\"id\":\"101\",\"itemTitle\":\"短片\",\"url\":\"\",\"action\":\"Recommend\",\"displayType\":\"0\"},"
            + "{\"id\":\"102\",\"itemTitle\":\"最新\",\"url\":\"\",\"action\":\"NewVideo\",\"displayType\":\"0\"}]},"
            + "{\"id\":\"300\",\"title\":\"關注\",\"items\":[{\"id\":\"301\",\"itemTitle\":\"關注\",\"url\":\"\",\"action\":\"getFocusVideoList\",\"displayType\":\"2\"}]}],"
            + "\"liveButton\":{\"hidden\":\"1\",\"defaultRate\":\"600000\"}},"
            + "\"stats\":{\"reportUrl\":\"\",\"reportFeq\":86400,\"reportCnt\":10,\"pay_type\":0,\"video_play_type\":1,\"funclist\":[],\"downloadSpeed\":50,\"downloadAgentTime\":86400},"
            + "\"activity\":{\"pay_type\":0,\"activity_vote\":0,\"activity_vote_url\":\"\"}}");
    /** Content served by URL path on every host (data file "files", uploads). */
    public final Map<String, byte[]> files = new HashMap<>();
    /** SMS codes by normalized mobile: {code, sent, verified}. */
    public final Map<String, JSONObject> smsCodes = new HashMap<>();

    /** The table of this name, made empty on first use. */
    public synchronized Table table(String name) {
        Table t = tables.get(name);
        if (t == null) {
            t = new Table(name.equals("users") ? "uid" : name.equals("rooms") ? "rid" : name.equals("videos") ? "vid" : "id",
                    name.equals("users") ? 10001 : 1);
            tables.put(name, t);
        }
        return t;
    }

    /** An empty store, or one filled from the data file at path (null or "" for none). */
    public static Store load(String path) throws IOException {
        Store s = new Store();
        if (path != null && !path.isEmpty()) {
            Path file = Paths.get(path).toAbsolutePath();
            JSONObject data = JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            for (String name : data.keySet()) {
                Object value = data.get(name);
                if (name.equals("config") && value instanceof JSONObject) {
                    for (Map.Entry<String, Object> e : ((JSONObject) value).entrySet()) {
                        Object old = s.config.get(e.getKey());
                        if (old instanceof JSONObject && e.getValue() instanceof JSONObject) {
                            ((JSONObject) old).putAll((JSONObject) e.getValue());
                        } else {
                            s.config.put(e.getKey(), e.getValue());
                        }
                    }
                } else if (name.equals("files") && value instanceof JSONObject) {
                    for (Map.Entry<String, Object> e : ((JSONObject) value).entrySet()) {
                        Object v = e.getValue();
                        byte[] bytes = v instanceof String && ((String) v).startsWith("@")
                                ? Files.readAllBytes(file.resolveSibling(((String) v).substring(1)))
                                : (v instanceof String ? (String) v : JSON.toJSONString(v)).getBytes(StandardCharsets.UTF_8);
                        s.files.put(e.getKey(), bytes);
                    }
                } else if (value instanceof JSONArray) {
                    for (Object row : (JSONArray) value) {
                        if (row instanceof JSONObject) {
                            s.table(name).insert((JSONObject) row);
                        }
                    }
                }
            }
        }
        s.seedReference();
        for (JSONObject u : s.table("users").all()) {
            s.prepareUser(u);
        }
        return s;
    }

    /** Fills the fields every user has; a plain "password" becomes the SHA-1 "passwd" of its URL-encoded form. */
    public JSONObject prepareUser(JSONObject u) {
        if (u.containsKey("password") && !u.containsKey("passwd")) {
            u.put("passwd", sha1(java.net.URLEncoder.encode(u.getString("password"), StandardCharsets.UTF_8)));
        }
        if (u.containsKey("mobile")) {
            u.put("mobile", mobile(u.getString("mobile")));
        }
        u.putIfAbsent("token", newToken());
        u.putIfAbsent("nick", "");
        u.putIfAbsent("sex", 1);
        u.putIfAbsent("birthday", "1995-01-01");
        u.putIfAbsent("zoneId", 1);
        if (!u.containsKey("zone")) {
            JSONObject zone = zone(u.getIntValue("zoneId"));
            u.put("zone", zone == null ? "" : zone.getString("name"));
        }
        u.putIfAbsent("sign", "");
        u.putIfAbsent("headImg", "");
        u.putIfAbsent("coin", 0);
        u.putIfAbsent("walletBalance", 0);
        return u;
    }

    /** The user with this uid whose token matches, or null. */
    public JSONObject userByToken(int uid, String token) {
        JSONObject u = table("users").get(uid);
        return u != null && token != null && token.equals(u.getString("token")) ? u : null;
    }

    /** What the app reads of a user (the fields of its UserInfo), counts computed from the tables. */
    public JSONObject userView(JSONObject u, boolean self) {
        JSONObject v = new JSONObject(true);
        v.putAll(u);
        for (String k : SECRET) {
            v.remove(k);
        }
        if (!self) {
            v.remove("mobile");
            v.remove("fb_id");
        }
        int uid = u.getIntValue("uid");
        v.put("fansNum", table("follows").count("target", uid));
        v.put("focusCnt", table("follows").count("uid", uid));
        v.put("videoAmount", table("videos").count("uid", uid));
        v.put("medalsCnt", u.getJSONArray("medals") == null ? 0 : u.getJSONArray("medals").size());
        int gifts = 0;
        for (JSONObject g : table("videoGifts").where("to", uid)) {
            gifts += g.getIntValue("qty");
        }
        v.put("userGifts", gifts);
        JSONObject wallet = new JSONObject();
        wallet.put("balance", u.getIntValue("walletBalance"));
        v.put("wallet", wallet);
        return v;
    }

    /** A zone (sub-zone of a parent in "zones") by its id, or null. */
    public JSONObject zone(int id) {
        for (JSONObject parent : table("zones").all()) {
            JSONArray subs = parent.getJSONArray("subzone");
            for (int i = 0; subs != null && i < subs.size(); i++) {
                if (subs.getJSONObject(i).getIntValue("id") == id) {
                    return subs.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** "+886-912345678" from "886-912345678", "%2b886-912345678" or "+886-912345678"; null if not a number. */
    public static String mobile(String raw) {
        if (raw == null) {
            return null;
        }
        String s = raw.trim().replace("%2b", "+").replace("%2B", "+").replace(" ", "");
        while (s.startsWith("+")) {
            s = s.substring(1);
        }
        return s.matches("\\d{1,4}-\\d{4,15}") ? "+" + s : null;
    }

    public static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String newToken() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }

    /** Reference data the app's pickers need, where the data file gives none. */
    private void seedReference() {
        if (table("zones").size() == 0) {
            for (Object z : JSON.parseArray("[{\"id\":886,\"name\":\"台灣\",\"subzone\":["
                    + "{\"id\":1,\"name\":\"台北市\"},{\"id\":2,\"name\":\"新北市\"},{\"id\":3,\"name\":\"桃園市\"},"
                    + "{\"id\":4,\"name\":\"台中市\"},{\"id\":5,\"name\":\"台南市\"},{\"id\":6,\"name\":\"高雄市\"}]},"
                    + "{\"id\":900,\"name\":\"其他\",\"subzone\":[{\"id\":101,\"name\":\"香港\"},{\"id\":102,\"name\":\"澳門\"},"
                    + "{\"id\":103,\"name\":\"中國大陸\"},{\"id\":104,\"name\":\"海外\"}]}]")) {
                table("zones").insert((JSONObject) z);
            }
        }
        if (table("countries").size() == 0) {
            String[][] countries = {{"台灣", "+886"}, {"香港", "+852"}, {"澳門", "+853"}, {"中國", "+86"},
                    {"馬來西亞", "+60"}, {"新加坡", "+65"}, {"日本", "+81"}, {"美國", "+1"}};
            for (String[] c : countries) {
                JSONObject row = new JSONObject(true);
                row.put("country", c[0]);
                row.put("code", c[1]);
                table("countries").insert(row);
            }
        }
    }
}
