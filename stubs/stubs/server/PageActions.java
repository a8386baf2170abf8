// Stand-in for the app's backend: the web pages the app opens (ApiUrls: tasks, ranks, earnings, reports, the MyCard
// wallet, privacy and service terms, a shared work or live show, the star event page) as simple HTML computed from the data, and
// the actions behind them: tasks (doMyTask, checkSignIn; "taskTypes" {id, type, name, exp, beans}, done once a day,
// logged in "taskLog"), recorded shares (activity.shareActivity, "shares"), the star issues (idol.getIdolList from
// "idolIssues" {id, issue_name, status, vids}), feedback (SubmitFeedback, "feedback"), reports ("reports") and push
// counts (activity.reportGeTuiCount, "pushCounts").
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public final class PageActions {
    private static final String[] REASONS = {"Sexual content", "Violence", "Harassment", "Spam or advertising", "Other"};

    private PageActions() {
    }

    public static void register() {
        Actions.action("doMyTask", PageActions::doMyTask);
        Actions.action("checkSignIn", PageActions::checkSignIn);
        Actions.action("activity.shareActivity", PageActions::shareActivity);
        Actions.action("idol.getIdolList", PageActions::idolList);
        Actions.action("idol.jumpPage", PageActions::idolPage);
        Actions.action("SubmitFeedback", PageActions::feedback);
        Actions.action("activity.reportGeTuiCount", PageActions::pushCount);
        Actions.path("/task/index.php", PageActions::taskPage);
        Actions.path("/task/rank.php", PageActions::rankPage);
        Actions.path("/rank.html", PageActions::rankPage);
        Actions.path("/html/earnings/index.html", PageActions::earningsPage);
        Actions.path("/report/reason.php", PageActions::reportPage);
        Actions.path("/report/submit.php", PageActions::reportSubmit);
        Actions.path("/mycard/index.php", PageActions::mycardPage);
        Actions.path("/privacy.html", (req, s) -> page("Privacy statement", "<p>This app keeps your account, profile, works,"
                + " messages and gifts on its server to run its services. It does not sell them. You may ask for your data"
                + " to be removed by deleting your account.</p>"));
        Actions.path("/service.html", (req, s) -> page("Terms of service", "<p>By using this app you agree to publish"
                + " only works you have the rights to, to respect other users, and to follow the law. Accounts that break"
                + " these terms may be closed.</p>"));
        Actions.path("/share/index.php", PageActions::sharedWork);
        Actions.path("/html/livesharing/index.html", PageActions::sharedLive);
    }

    static Reply page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
        return Reply.bytes(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The user a page's token (and uid, where the URL gives one) names, or null. */
    static JSONObject pageUser(Req req, Store s) {
        JSONObject u = s.table("users").first("token", req.str("token", "-"));
        return u != null && (!req.has("uid") || req.num("uid", 0) == u.getIntValue("uid")) ? u : null;
    }

    static Reply notSignedIn() {
        return page("Not signed in", "<p>Sign in again to see this page.</p>");
    }

    static Store.Table taskTypes(Store s) {
        Store.Table t = s.table("taskTypes");
        if (t.size() == 0) {
            String[][] seed = {{"signIn", "Daily sign-in", "5", "10"}, {"shareVideo", "Share a work", "5", "5"}};
            for (String[] row : seed) {
                JSONObject task = new JSONObject(true);
                task.put("type", row[0]);
                task.put("name", row[1]);
                task.put("exp", Integer.parseInt(row[2]));
                task.put("beans", Integer.parseInt(row[3]));
                t.insert(task);
            }
        }
        return t;
    }

    static boolean doneToday(Store s, int uid, String type) {
        for (JSONObject log : s.table("taskLog").where("uid", uid)) {
            if (type.equals(log.getString("type")) && LocalDate.now().toString().equals(log.getString("day"))) {
                return true;
            }
        }
        return false;
    }

    /** Once a day per task: the task's exp and beans (beans are the user's "coin") go to the user. */
    static Object doMyTask(Req req, Store s) {
        JSONObject user = AccountActions.self(req, s);
        if (user == null) {
            return Reply.error(10001, "uid and token do not match");
        }
        String type = req.str("taskType", "");
        JSONObject task = taskTypes(s).first("type", type);
        if (task == null) {
            return Reply.error(404, "no such task: " + type);
        }
        int uid = user.getIntValue("uid");
        if (doneToday(s, uid, type)) {
            return Reply.error(409, "task already done today");
        }
        JSONObject log = new JSONObject(true);
        log.put("uid", uid);
        log.put("type", type);
        log.put("day", LocalDate.now().toString());
        s.table("taskLog").insert(log);
        user.put("exp", user.getIntValue("exp") + task.getIntValue("exp"));
        user.put("coin", user.getIntValue("coin") + task.getIntValue("beans"));
        JSONObject out = new JSONObject(true);
        out.put("exp", task.getIntValue("exp"));
        out.put("beans", task.getIntValue("beans"));
        return out;
    }

    static Object checkSignIn(Req req, Store s) {
        JSONObject user = AccountActions.self(req, s);
        return user == null ? Reply.error(10001, "uid and token do not match") : doneToday(s, user.getIntValue("uid"), "signIn");
    }

    /** A share the app reports (type 1 Facebook, 4 LINE, 5 link copied); key: SHA-1 of "activity", uid, url, token. */
    static Object shareActivity(Req req, Store s) {
        JSONObject user = AccountActions.self(req, s);
        String url = req.str("url", "");
        if (user == null || !Store.sha1("activity" + user.getIntValue("uid") + url + user.getString("token")).equals(req.str("key", ""))) {
            return Reply.error(10001, "uid, token and key do not match");
        }
        JSONObject share = new JSONObject(true);
        share.put("uid", user.getIntValue("uid"));
        share.put("url", url);
        share.put("type", req.num("type", 0));
        share.put("time", System.currentTimeMillis());
        s.table("shares").insert(share);
        JSONObject out = new JSONObject();
        out.put("msg", "ok");
        return out;
    }

    /** A work as the app reads it (VideoItem), or null. */
    static JSONObject video(Store s, int vid) {
        JSONObject v = s.table("videos").get(vid);
        return v == null ? null : VideoActions.view(v, s, 0);
    }

    /** Each issue with its works ("video") and their authors ("user"), in an envelope whose status has an empty "error". */
    static Object idolList(Req req, Store s) {
        if (AccountActions.self(req, s) == null) {
            return Reply.error(10001, "uid and token do not match");
        }
        JSONArray out = new JSONArray();
        for (JSONObject issue : s.table("idolIssues").all()) {
            JSONArray videos = new JSONArray();
            JSONArray users = new JSONArray();
            List<Integer> authors = new ArrayList<>();
            JSONArray vids = issue.getJSONArray("vids");
            for (int i = 0; vids != null && i < vids.size(); i++) {
                JSONObject v = video(s, vids.getIntValue(i));
                JSONObject author = v == null ? null : s.table("users").get(v.getIntValue("uid"));
                if (v != null) {
                    videos.add(v);
                }
                if (author != null && !authors.contains(author.getIntValue("uid"))) {
                    authors.add(author.getIntValue("uid"));
                    users.add(s.userView(author, false));
                }
            }
            JSONObject row = new JSONObject(true);
            row.put("issue_id", issue.getIntValue("id"));
            row.put("issue_name", issue.getString("issue_name"));
            row.put("status", issue.getIntValue("status"));
            row.put("video", videos);
            row.put("user", users);
            out.add(row);
        }
        // PlayWitStarActivity takes an empty "error" as success, as this action's envelope gives it.
        return Reply.json(JSONObject.parseObject("{\"response_status\":{\"error\":\"\"}}").fluentPut("response_data", out));
    }

    static Object idolPage(Req req, Store s) {
        if (AccountActions.self(req, s) == null) {
            return notSignedIn();
        }
        StringBuilder body = new StringBuilder("<ul>");
        for (JSONObject issue : s.table("idolIssues").all()) {
            JSONArray vids = issue.getJSONArray("vids");
            body.append("<li>").append(esc(issue.getString("issue_name"))).append(" (").append(vids == null ? 0 : vids.size())
                    .append(" works)</li>");
        }
        return page("Play with a star", body.append("</ul>").toString());
    }

    /** A push message received (type 1: its payload opened) or shown (0), counted per push task id ("pushCounts"). */
    static Object pushCount(Req req, Store s) {
        JSONObject row = new JSONObject(true);
        row.put("task", req.num("id", 0));
        row.put("type", req.num("type", 0));
        row.put("time", System.currentTimeMillis());
        s.table("pushCounts").insert(row);
        return true;
    }

    static Object feedback(Req req, Store s) {
        JSONObject user = AccountActions.self(req, s);
        if (user == null) {
            return Reply.error(10001, "uid and token do not match");
        }
        if (req.str("content", "").trim().isEmpty()) {
            return Reply.error(400, "no content");
        }
        JSONObject row = new JSONObject(true);
        row.put("uid", user.getIntValue("uid"));
        for (String k : new String[]{"content", "contact", "device", "version"}) {
            row.put(k, req.str(k, ""));
        }
        row.put("time", System.currentTimeMillis());
        s.table("feedback").insert(row);
        StandInServer.log("feedback " + row.getIntValue("id") + " from " + user.getIntValue("uid"));
        return true;
    }

    static Object taskPage(Req req, Store s) {
        JSONObject user = pageUser(req, s);
        if (user == null) {
            return notSignedIn();
        }
        StringBuilder body = new StringBuilder("<p>Beans: " + user.getIntValue("coin") + " &middot; Exp: " + user.getIntValue("exp")
                + "</p><table><tr><th>Task</th><th>Reward</th><th>Today</th></tr>");
        for (JSONObject task : taskTypes(s).all()) {
            body.append("<tr><td>").append(esc(task.getString("name"))).append("</td><td>").append(task.getIntValue("exp"))
                    .append(" exp, ").append(task.getIntValue("beans")).append(" beans</td><td>")
                    .append(doneToday(s, user.getIntValue("uid"), task.getString("type")) ? "done" : "to do").append("</td></tr>");
        }
        return page("My tasks", body.append("</table>").toString());
    }

    /** Users by experience, highest first. */
    static Object rankPage(Req req, Store s) {
        List<JSONObject> users = s.table("users").all();
        users.sort((a, b) -> b.getIntValue("exp") - a.getIntValue("exp"));
        StringBuilder body = new StringBuilder("<p>Experience comes from tasks, works and gifts; the rank follows it.</p><ol>");
        for (int i = 0; i < users.size() && i < 50; i++) {
            body.append("<li>").append(esc(users.get(i).getString("nick"))).append(" &middot; ").append(users.get(i).getIntValue("exp"))
                    .append(" exp</li>");
        }
        return page("Ranking", body.append("</ol>").toString());
    }

    static Object earningsPage(Req req, Store s) {
        JSONObject user = pageUser(req, s);
        return user == null ? notSignedIn() : page("My earnings", "<p>Beans: " + user.getIntValue("coin") + "</p>");
    }

    /** The report form: a work (report_vid), a user (report_uid) or a live room (rid). */
    static Object reportPage(Req req, Store s) {
        if (pageUser(req, s) == null) {
            return notSignedIn();
        }
        StringBuilder form = new StringBuilder("<form action=\"/report/submit.php\" method=\"get\">");
        for (String k : new String[]{"token", "uid", "report_uid", "report_vid", "rid", "report_type"}) {
            if (req.has(k)) {
                form.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(esc(req.str(k))).append("\">");
            }
        }
        for (int i = 0; i < REASONS.length; i++) {
            form.append("<p><label><input type=\"radio\" name=\"reason\" value=\"").append(i).append(i == 0 ? "\" checked>" : "\">")
                    .append(esc(REASONS[i])).append("</label></p>");
        }
        return page("Report", form.append("<p><button type=\"submit\">Submit</button></p></form>").toString());
    }

    static Object reportSubmit(Req req, Store s) {
        JSONObject user = pageUser(req, s);
        if (user == null) {
            return notSignedIn();
        }
        int reason = req.num("reason", -1);
        if (reason < 0 || reason >= REASONS.length) {
            return page("Report", "<p>Choose a reason.</p>");
        }
        JSONObject row = new JSONObject(true);
        row.put("uid", user.getIntValue("uid"));
        row.put("reportUid", req.num("report_uid", 0));
        row.put("reportVid", req.num("report_vid", 0));
        row.put("rid", req.num("rid", 0));
        row.put("reason", REASONS[reason]);
        row.put("time", System.currentTimeMillis());
        s.table("reports").insert(row);
        return page("Report", "<p>Thank you, the report was received.</p><p><button onclick=\"window.close()\">Close</button></p>");
    }

    /** The MyCard wallet: the stand-in takes no payment through it. */
    static Object mycardPage(Req req, Store s) {
        JSONObject user = pageUser(req, s);
        return user == null ? notSignedIn() : page("My wallet", "<p>Beans: " + user.getIntValue("coin")
                + "</p><p>MyCard payment is not available here: no payment can be made, and no coins are added.</p>");
    }

    /** A shared live show: its host, and whether the room (by rid) is live now. */
    static Object sharedLive(Req req, Store s) {
        JSONObject host = s.table("users").get(req.num("uid", 0));
        if (host == null) {
            return page("Not found", "<p>This show is no longer there.</p>");
        }
        JSONObject room = s.table("rooms").get(req.num("rid", 0));
        boolean live = room != null && "live".equals(room.getString("status"));
        return page(host.getString("nick"), "<p>" + (live ? "Live now: " + esc(room.getString("name")) : "Not live at the moment.")
                + "</p><p>Open the app to watch.</p>");
    }

    static Object sharedWork(Req req, Store s) {
        JSONObject v = video(s, req.num("vid", 0));
        if (v == null) {
            return page("Not found", "<p>This work is no longer there.</p>");
        }
        JSONObject author = s.table("users").get(v.getIntValue("uid"));
        return page(author == null ? "KuShow" : author.getString("nick"), "<p>" + esc(v.getString("desc")) + "</p><video controls src=\""
                + esc(v.getString("path")) + "\" poster=\"" + esc(v.getString("cover_img")) + "\"></video>");
    }
}
