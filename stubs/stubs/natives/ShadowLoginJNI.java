// Stand-in for the proto-jni native library: LoginJNI's natives. login checks the account against the stand-in
// server's users (over the proto link, on the library's thread) and answers through ProtoInterface.callbackProto
// with {callback_type 1, method 1, sub_type 1 or 0, reason}; the person it keeps is what getPersonInfo gives.
package stubs.natives;

import JNI.pack.LoginJNI;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Reasons: 0 logged in, 401 wrong password or token, 404 no such account, 503 server unreachable, 603 no host. */
@Implements(value = LoginJNI.class, isInAndroidSdk = false)
public class ShadowLoginJNI {

    @Implementation
    protected static void login(int logintype, String host, String account, String code, String useragent, int timeout) {
        int epoch = ProtoLink.epoch();
        ProtoLink.post(() -> {
            long start = System.currentTimeMillis();
            int reason;
            if (host == null || host.isEmpty()) {
                reason = 603;
            } else {
                try {
                    Map<String, Object> params = new LinkedHashMap<>();
                    params.put("type", logintype);
                    params.put("account", account == null ? "" : account);
                    params.put("password", code == null ? "" : code);
                    params.put("useragent", useragent == null ? "" : useragent);
                    JSONObject answer = ProtoLink.call(host, "proto.login", params, timeout > 0 ? timeout : 10000);
                    reason = answer.getIntValue("reason");
                    if (reason == 0 && !ProtoLink.openSession(host, answer.getJSONObject("person"), epoch)) {
                        return; // logged out meanwhile: this login is dropped
                    }
                } catch (IOException e) {
                    reason = 503;
                }
            }
            ProtoLink.setReport("host=" + host + ";type=" + logintype + ";reason=" + reason
                    + ";ms=" + (System.currentTimeMillis() - start));
            JSONObject result = new JSONObject(true);
            result.put("method", 1);
            result.put("sub_type", reason == 0 ? 1 : 0);
            result.put("reason", reason);
            ProtoLink.callback(1, result);
        });
    }

    @Implementation
    protected static void logout() {
        JSONObject who = ProtoLink.person();
        String host = ProtoLink.host();
        ProtoLink.closeSession();
        if (who != null) {
            ProtoLink.post(() -> {
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("uid", who.getIntValue("uid"));
                params.put("token", who.getString("token"));
                try {
                    ProtoLink.call(host, "proto.logout", params, 10000);
                } catch (IOException e) {
                    // the server forgets the session on its own, as after a dropped link
                }
            });
        }
    }

    @Implementation
    protected static String getPersonInfo() {
        JSONObject who = ProtoLink.person();
        return who == null ? "{}" : who.toJSONString();
    }

    @Implementation
    protected static String getProperty(String property) {
        JSONObject who = ProtoLink.person();
        Object value = who == null || property == null ? null : who.get(property);
        return value == null ? "" : String.valueOf(value);
    }

    @Implementation
    protected static String getReportData() {
        return ProtoLink.report();
    }
}
