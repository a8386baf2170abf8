// Stand-in for the app's backend: the server side of the proto-jni link (the gateway that the native library
// logs in to), reached by the proto-jni stand-in (stubs.natives.ProtoLink) as POST /proto?action=proto.*.
// Answers {"reason":0,...} on success, else {"reason":code}.
package stubs.server;

import com.alibaba.fastjson.JSONObject;

public final class ProtoActions {
    private ProtoActions() {
    }

    public static void register() {
        Actions.action("proto.login", ProtoActions::login);
        Actions.action("proto.logout", ProtoActions::logout);
        Actions.action("proto.setInfo", ProtoActions::setInfo);
    }

    static JSONObject reason(int reason) {
        JSONObject out = new JSONObject(true);
        out.put("reason", reason);
        return out;
    }

    /**
     * type 1: account is the phone ("+886-912345678") and password its SHA-1 as the app sends it; type 3: a
     * Facebook id (a new one signs up, named as Facebook names it for the token); type 4: uid and token. Reasons: 404 no such account, 401 wrong password.
     */
    static Object login(Req req, Store s) {
        int type = req.num("type", 1);
        String account = req.str("account", "");
        String password = req.str("password", "");
        JSONObject u;
        if (type == 4) {
            u = account.matches("\\d+") ? s.table("users").get(Integer.parseInt(account)) : null;
            if (u != null && !password.equals(u.getString("token"))) {
                return Reply.json(reason(401));
            }
        } else if (type == 3) {
            if (account.isEmpty()) {
                return Reply.json(reason(404));
            }
            u = s.table("users").first("fb_id", account);
            if (u == null) {
                u = new JSONObject(true);
                u.put("fb_id", account);
                u.put("fb_token", password);
                u.put("nick", com.facebook.GraphRequest.nameOf(account, password));
                u.put("registered", System.currentTimeMillis());
                s.prepareUser(s.table("users").insert(u));
                StandInServer.log("registered user " + u.getIntValue("uid") + " with Facebook id " + account);
            }
        } else {
            String mobile = Store.mobile(account);
            u = mobile == null ? null : s.table("users").first("mobile", mobile);
            if (u != null && !password.equalsIgnoreCase(u.getString("passwd"))) {
                return Reply.json(reason(401));
            }
        }
        if (u == null) {
            return Reply.json(reason(404));
        }
        u.put("online", true);
        u.put("lastLogin", System.currentTimeMillis());
        JSONObject out = reason(0);
        out.put("person", person(u));
        StandInServer.log("user " + u.getIntValue("uid") + " logged in (type " + type + ")");
        return Reply.json(out);
    }

    /** What LoginJNI.getPersonInfo gives (UserInfoCache.initMyUserInfo reads it). */
    static JSONObject person(JSONObject u) {
        JSONObject p = new JSONObject(true);
        p.put("uid", u.getIntValue("uid"));
        p.put("token", u.getString("token"));
        for (String k : new String[]{"nick", "sex", "headImg", "sign", "birthday", "country", "zone", "zoneId"}) {
            if (u.containsKey(k)) {
                p.put(k, u.get(k));
            }
        }
        p.put("bind_mobile", u.getString("mobile") != null);
        if (u.getString("mobile") != null) {
            p.put("mobile", u.getString("mobile"));
        }
        p.put("bind_fb", u.getString("fb_id") != null);
        if (u.getString("fb_id") != null) {
            p.put("fb_name", u.getString("fb_name") != null ? u.getString("fb_name") : u.getString("nick"));
        }
        return p;
    }

    static Object logout(Req req, Store s) {
        JSONObject u = s.userByToken(req.num("uid", 0), req.str("token"));
        if (u == null) {
            return Reply.json(reason(401));
        }
        u.put("online", false);
        return Reply.json(reason(0));
    }

    /** A UserInfoInterface setter: field (sex, birthday, country, sign, nick, gameList) and value. */
    static Object setInfo(Req req, Store s) {
        JSONObject u = s.userByToken(req.num("uid", 0), req.str("token"));
        if (u == null) {
            return Reply.json(reason(401));
        }
        String field = req.str("field", "");
        String value = req.str("value", "");
        switch (field) {
            case "sex":
                if (!value.equals("0") && !value.equals("1")) {
                    return Reply.json(reason(400));
                }
                u.put("sex", Integer.parseInt(value));
                break;
            case "birthday":
                if (!value.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
                    return Reply.json(reason(400));
                }
                u.put("birthday", value);
                break;
            case "nick":
                if (value.trim().isEmpty()) {
                    return Reply.json(reason(400));
                }
                u.put("nick", value.trim());
                break;
            case "country":
            case "sign":
            case "gameList":
                u.put(field, value);
                break;
            default:
                return Reply.json(reason(400));
        }
        JSONObject out = reason(0);
        out.put("person", person(u));
        return Reply.json(out);
    }
}
