// Stand-in for the app's backend: what the app's start calls. The version file at ApiUrls.versionUrl, the
// configuration (GetConfigure, getConfigure), the display configuration (getAppDisplayConf), the splash ads
// (activity.getADList, activity.reportAdCount) and the stats reports (stats host api.php, a=rapp&m=stat).
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class StartActions {
    private StartActions() {
    }

    public static void register() {
        Actions.path("/file/kushow_version_google_play.json", StartActions::version);
        Actions.path("/file/kushow_version.json", StartActions::version);
        Actions.action("GetConfigure", (req, s) -> s.config.getJSONObject("stats"));
        Actions.action("getConfigure", (req, s) -> s.config.getJSONObject("activity"));
        Actions.action("getAppDisplayConf", (req, s) -> s.config.getJSONObject("display"));
        Actions.action("activity.getADList", StartActions::adList);
        Actions.action("activity.reportAdCount", StartActions::reportAdCount);
        Actions.path("/api.php", StartActions::statsParam);
        Actions.action("rapp.stat", StartActions::stat);
    }

    /** The version file that UpdateManager.parseVersionInfo reads: updateMessage in Base64, specialVersions as text. */
    static Object version(Req req, Store s) {
        JSONObject v = s.config.getJSONObject("version");
        JSONObject out = new JSONObject(true);
        out.put("versionCode", v.getIntValue("versionCode"));
        out.put("versionName", v.getString("versionName"));
        out.put("updateMessage", Base64.getEncoder().encodeToString(
                v.getString("updateMessage") == null ? new byte[0] : v.getString("updateMessage").getBytes(StandardCharsets.UTF_8)));
        out.put("url", v.getString("url"));
        out.put("forcibleVersion", v.getIntValue("forcibleVersion"));
        JSONArray special = v.getJSONArray("specialVersions");
        out.put("specialVersions", (special == null ? new JSONArray() : special).toJSONString());
        return Reply.json(out);
    }

    /** Ads whose time window (seconds; 0 for open) holds now. */
    static Object adList(Req req, Store s) {
        long now = System.currentTimeMillis() / 1000;
        JSONArray out = new JSONArray();
        for (JSONObject ad : s.table("ads").all()) {
            long start = ad.getLongValue("starttime");
            long end = ad.getLongValue("endtime");
            if (start <= now && (end == 0 || now <= end)) {
                JSONObject a = new JSONObject(true);
                for (String k : new String[]{"id", "name", "image", "link", "starttime", "endtime", "showtime"}) {
                    if (ad.containsKey(k)) {
                        a.put(k, ad.get(k));
                    }
                }
                out.add(a);
            }
        }
        return out;
    }

    /** Counts a shown (type 1) or tapped (other types) ad. */
    static Object reportAdCount(Req req, Store s) {
        JSONObject ad = s.table("ads").get(req.num("id", 0));
        if (ad == null) {
            return Reply.error(404, "no such ad");
        }
        String counter = req.num("type", 1) == 1 ? "shown" : "clicked";
        ad.put(counter, ad.getIntValue(counter) + 1);
        return true;
    }

    /** statsUrl + Base64 "cmd=..&.." (first use, login reports): kept in the "stats" table. */
    static Object statsParam(Req req, Store s) {
        JSONObject row = new JSONObject(true);
        try {
            String decoded = new String(Base64.getDecoder().decode(req.str("param", "").trim()), StandardCharsets.UTF_8);
            for (String pair : decoded.split("&")) {
                int eq = pair.indexOf('=');
                row.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        } catch (IllegalArgumentException e) {
            return Reply.json(JSONObject.parseObject("{\"result\":-1}"));
        }
        row.put("time", System.currentTimeMillis());
        s.table("stats").insert(row);
        JSONObject out = new JSONObject();
        out.put("result", row.containsKey("cmd") ? 1 : -1);
        return Reply.json(out);
    }

    /** StatsReporter.reportStat: the type in the URL, the report in the body. */
    static Object stat(Req req, Store s) {
        JSONObject row = new JSONObject(true);
        row.put("type", req.str("type", ""));
        row.put("content", new String(req.body, StandardCharsets.UTF_8));
        row.put("time", System.currentTimeMillis());
        s.table("stats").insert(row);
        JSONObject out = new JSONObject();
        out.put("result", 1);
        return Reply.json(out);
    }
}
