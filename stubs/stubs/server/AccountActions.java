// Stand-in for the app's backend: the account actions. SMS codes (kept per number and printed to the log, as
// if sent), sign-up by phone or AccountKit, binding a phone or Facebook, the profile, zones and countries, the
// user info the app reads, and resetting a password.
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;

/**
 * Error codes: 400 a missing or bad field, 401 (AccountKit sign-up or binding) or 409 the number is taken, 403 not a
 * phone number, 404 no such user, 406 a wrong, expired or unchecked SMS code, 409 (reset) no account with
 * that number, 10001 uid and token don't match. A reset is "ResetPasswordByMobile" (mobile, passwd, and code unless
 * CheckMsgCode passed for that number) or "resetPasswordByAccountKit" (mobile, passwd, access_token).
 */
public final class AccountActions {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long CODE_LIFE = 10 * 60 * 1000L;
    private static final long CHECKED_LIFE = 30 * 60 * 1000L;

    private AccountActions() {
    }

    public static void register() {
        Actions.action("SendMsgCode", AccountActions::sendMsgCode);
        Actions.action("CheckMsgCode", AccountActions::checkMsgCode);
        Actions.action("CheckMobileExist", AccountActions::checkMobileExist);
        Actions.action("RegisterUserByMobile", (req, s) -> registerUser(req, s, true));
        Actions.action("registerUserByAccountKit", (req, s) -> registerUser(req, s, false));
        Actions.action("bindMobile", (req, s) -> bindMobile(req, s, true));
        Actions.action("bindMobileByAccountKit", (req, s) -> bindMobile(req, s, false));
        Actions.action("bindFacebook", AccountActions::bindFacebook);
        Actions.action("UpdateBaseInfo", AccountActions::updateBaseInfo);
        Actions.action("UploadHeadPhoto", AccountActions::uploadHeadPhoto);
        Actions.action("GetZoneList", (req, s) -> s.table("zones").all());
        Actions.action("GetCountry", AccountActions::countries);
        Actions.action("GetMyselfInfo", AccountActions::myselfInfo);
        Actions.action("GetUserInfo", AccountActions::userInfo);
        Actions.action("Login", AccountActions::login);
        Actions.action("ResetPasswordByMobile", (req, s) -> resetPassword(req, s, true));
        Actions.action("resetPasswordByAccountKit", (req, s) -> resetPassword(req, s, false));
    }

    /** The user that uid and token name (uid or selfUid), or null. */
    public static JSONObject self(Req req, Store s) {
        int uid = req.num("selfUid", req.num("uid", 0));
        return s.userByToken(uid, req.str("token"));
    }

    static Object sendMsgCode(Req req, Store s) {
        String mobile = Store.mobile(req.str("mobile"));
        if (mobile == null) {
            return Reply.error(403, "not a phone number: " + req.str("mobile"));
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        JSONObject entry = new JSONObject();
        entry.put("code", code);
        entry.put("sent", System.currentTimeMillis());
        entry.put("verified", false);
        s.smsCodes.put(mobile, entry);
        StandInServer.log("SMS to " + mobile + ": verification code " + code);
        return true;
    }

    static Object checkMsgCode(Req req, Store s) {
        String mobile = Store.mobile(req.str("mobile"));
        JSONObject entry = mobile == null ? null : s.smsCodes.get(mobile);
        if (entry == null) {
            return Reply.error(406, "no code was sent to this number");
        }
        if (System.currentTimeMillis() - entry.getLongValue("sent") > CODE_LIFE) {
            return Reply.error(406, "the code has expired");
        }
        if (!entry.getString("code").equals(req.str("code", "").trim())) {
            return Reply.error(406, "wrong verification code");
        }
        entry.put("verified", true);
        entry.put("checked", System.currentTimeMillis());
        return true;
    }

    /** True once, when CheckMsgCode passed for this number lately (or code is its current code). */
    static boolean takeChecked(Store s, String mobile, String code) {
        JSONObject entry = s.smsCodes.get(mobile);
        long now = System.currentTimeMillis();
        boolean ok = entry != null && (entry.getBooleanValue("verified") && now - entry.getLongValue("checked") <= CHECKED_LIFE
                || code != null && code.trim().equals(entry.getString("code")) && now - entry.getLongValue("sent") <= CODE_LIFE);
        if (ok) {
            s.smsCodes.remove(mobile);
        }
        return ok;
    }

    static Object checkMobileExist(Req req, Store s) {
        String mobile = Store.mobile(req.str("mobile"));
        if (mobile == null) {
            return Reply.error(403, "not a phone number: " + req.str("mobile"));
        }
        JSONObject user = s.table("users").first("mobile", mobile);
        JSONObject data = new JSONObject();
        data.put("uid", user == null ? 0 : user.getIntValue("uid"));
        return user == null ? Reply.ok(data) : Reply.error(409, "this number is already registered", data);
    }

    static Object registerUser(Req req, Store s, boolean bySms) {
        String mobile = Store.mobile(req.str("mobile"));
        String passwd = req.str("passwd", "");
        if (mobile == null) {
            return Reply.error(403, "not a phone number: " + req.str("mobile"));
        }
        if (s.table("users").first("mobile", mobile) != null) {
            return Reply.error(bySms ? 409 : 401, "this number is already registered");
        }
        if (passwd.isEmpty()) {
            return Reply.error(400, "no password");
        }
        if (bySms ? !takeChecked(s, mobile, req.str("code")) : req.str("access_token", "").isEmpty()) {
            return Reply.error(406, bySms ? "the number has not been verified by SMS" : "no AccountKit token");
        }
        JSONObject u = new JSONObject(true);
        u.put("mobile", mobile);
        u.put("passwd", passwd);
        u.put("nick", req.str("nick", ""));
        u.put("sex", req.num("sex", 1));
        String birthday = req.str("birthday", "");
        if (birthday.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            u.put("birthday", birthday);
        }
        JSONObject zone = s.zone(req.num("zone", 1));
        if (zone != null) {
            u.put("zoneId", zone.getIntValue("id"));
            u.put("zone", zone.getString("name"));
        }
        u.put("registered", System.currentTimeMillis());
        s.prepareUser(s.table("users").insert(u));
        StandInServer.log("registered user " + u.getIntValue("uid") + " with " + mobile);
        JSONObject data = new JSONObject(true);
        data.put("uid", u.getIntValue("uid"));
        data.put("token", u.getString("token"));
        return data;
    }

    static Object bindMobile(Req req, Store s, boolean bySms) {
        JSONObject u = self(req, s);
        if (u == null) {
            return Reply.error(10001, "uid and token don't match");
        }
        String mobile = Store.mobile(req.str("bind_mobile"));
        if (mobile == null) {
            return Reply.error(403, "not a phone number: " + req.str("bind_mobile"));
        }
        JSONObject owner = s.table("users").first("mobile", mobile);
        if (owner != null && owner != u) {
            return Reply.error(bySms ? 409 : 401, "this number is bound to another account");
        }
        String accessToken = req.str("access_token", req.str("access token", ""));
        if (bySms ? !takeChecked(s, mobile, req.str("code")) : accessToken.isEmpty()) {
            return Reply.error(406, bySms ? "the number has not been verified by SMS" : "no AccountKit token");
        }
        u.put("mobile", mobile);
        if (!req.str("bind_passwd", "").isEmpty()) {
            u.put("passwd", req.str("bind_passwd"));
        }
        return true;
    }

    static Object bindFacebook(Req req, Store s) {
        JSONObject u = self(req, s);
        if (u == null) {
            return Reply.error(10001, "uid and token don't match");
        }
        String fbId = req.str("fb_id", "");
        if (fbId.isEmpty() || req.str("fb_token", "").isEmpty()) {
            return Reply.error(400, "no Facebook id or token");
        }
        JSONObject owner = s.table("users").first("fb_id", fbId);
        if (owner != null && owner != u) {
            return Reply.error(409, "this Facebook account is bound to another account");
        }
        u.put("fb_id", fbId);
        u.put("fb_token", req.str("fb_token"));
        return true;
    }

    static Object updateBaseInfo(Req req, Store s) {
        JSONObject u = self(req, s);
        if (u == null) {
            return Reply.error(10001, "uid and token don't match");
        }
        JSONObject change = new JSONObject();
        if (req.has("nick")) {
            String nick = req.str("nick").trim();
            if (nick.isEmpty() || nick.length() > 30) {
                return Reply.error(400, "a nick has 1 to 30 characters");
            }
            change.put("nick", nick);
        }
        if (req.has("sex")) {
            int sex = req.num("sex", -1);
            if (sex != 0 && sex != 1) {
                return Reply.error(400, "sex is 0 or 1");
            }
            change.put("sex", sex);
        }
        if (req.has("zone") && req.num("zone", -1) != 0) { // 0: no zone picked, the stored one stays
            JSONObject zone = s.zone(req.num("zone", 0));
            if (zone == null) {
                return Reply.error(400, "no such zone: " + req.str("zone"));
            }
            change.put("zoneId", zone.getIntValue("id"));
            change.put("zone", zone.getString("name"));
        }
        if (req.has("birthday")) {
            if (!req.str("birthday").matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
                return Reply.error(400, "a birthday is year-month-day");
            }
            change.put("birthday", req.str("birthday"));
        }
        for (String field : new String[]{"sign", "country"}) {
            if (req.has(field)) {
                change.put(field, req.str(field));
            }
        }
        if (change.isEmpty()) {
            return Reply.error(400, "nothing to change");
        }
        u.putAll(change);
        return true;
    }

    /** Keeps the photo among the served files; its URL becomes the user's headImg. */
    static Object uploadHeadPhoto(Req req, Store s) {
        JSONObject u = self(req, s);
        if (u == null) {
            return Reply.error(10001, "uid and token don't match");
        }
        byte[] photo = req.files.get("photo");
        if (photo == null || photo.length == 0) {
            return Reply.error(400, "no photo");
        }
        String path = "/head/" + u.getIntValue("uid") + "_" + System.currentTimeMillis() + ".jpg";
        s.files.put(path, photo);
        String url = "http://www.media-host.example" + path;
        u.put("headImg", url);
        return url;
    }

    static Object countries(Req req, Store s) {
        JSONArray out = new JSONArray();
        for (JSONObject c : s.table("countries").all()) {
            JSONObject row = new JSONObject(true);
            row.put("country", c.getString("country"));
            row.put("code", c.getString("code"));
            out.add(row);
        }
        return out;
    }

    static Object myselfInfo(Req req, Store s) {
        JSONObject u = self(req, s);
        return u == null ? Reply.error(10001, "uid and token don't match") : s.userView(u, true);
    }

    /** One user (uid), or with multi=1 the users of a comma list. */
    static Object userInfo(Req req, Store s) {
        String[] ids = req.str("uid", "").split(",");
        if (req.num("multi", 0) == 1) {
            JSONArray out = new JSONArray();
            for (String id : ids) {
                JSONObject u = id.trim().matches("\\d+") ? s.table("users").get(Integer.parseInt(id.trim())) : null;
                if (u != null) {
                    out.add(s.userView(u, false));
                }
            }
            return out;
        }
        JSONObject u = ids[0].trim().matches("\\d+") ? s.table("users").get(Integer.parseInt(ids[0].trim())) : null;
        return u == null ? Reply.error(404, "no such user: " + req.str("uid")) : s.userView(u, u == self(req, s));
    }

    /** The app's login report (StatsReporter.requestLogin). */
    static Object login(Req req, Store s) {
        JSONObject u = self(req, s);
        if (u == null) {
            return Reply.error(10001, "uid and token don't match");
        }
        u.put("lastLogin", System.currentTimeMillis());
        u.put("appVersion", req.str("version", ""));
        return true;
    }

    static Object resetPassword(Req req, Store s, boolean bySms) {
        String mobile = Store.mobile(req.str("mobile"));
        if (mobile == null) {
            return Reply.error(403, "not a phone number: " + req.str("mobile"));
        }
        JSONObject u = s.table("users").first("mobile", mobile);
        if (u == null) {
            return Reply.error(409, "no account has this number");
        }
        if (req.str("passwd", "").isEmpty()) {
            return Reply.error(400, "no password");
        }
        if (bySms ? !takeChecked(s, mobile, req.str("code")) : req.str("access_token", "").isEmpty()) {
            return Reply.error(406, bySms ? "the number has not been verified by SMS" : "no AccountKit token");
        }
        u.put("passwd", req.str("passwd"));
        return true;
    }
}
