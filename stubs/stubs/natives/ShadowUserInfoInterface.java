// Stand-in for the proto-jni native library: UserInfoInterface's profile setters. Each sends the change to the
// stand-in server (which stores it) and answers with its request id through ProtoInterface.callbackProto as
// {callback_type 8, request_id, reason} (0 done, 400 bad value, 401 session refused, 503 unreachable); false when
// not logged in.
package stubs.natives;

import JNI.pack.UserInfoInterface;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = UserInfoInterface.class, isInAndroidSdk = false)
public class ShadowUserInfoInterface {

    @Implementation
    protected static boolean setSex(int gender, int request_id) {
        return set("sex", gender, request_id);
    }

    @Implementation
    protected static boolean setBirthday(String birthday, int request_id) {
        return set("birthday", birthday, request_id);
    }

    @Implementation
    protected static boolean setCountry(int country, int request_id) {
        return set("country", country, request_id);
    }

    @Implementation
    protected static boolean setSign(String sign, int request_id) {
        return set("sign", sign, request_id);
    }

    @Implementation
    protected static boolean setNick(String nick, int request_id) {
        return set("nick", nick, request_id);
    }

    @Implementation
    protected static boolean setGameList(String gameList, int request_id) {
        return set("gameList", gameList, request_id);
    }

    private static boolean set(String field, Object value, int requestId) {
        if (!ProtoLink.loggedIn() || value == null) {
            return false;
        }
        ProtoLink.post(() -> {
            int reason;
            try {
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("field", field);
                params.put("value", value);
                JSONObject answer = ProtoLink.call("proto.setInfo", params);
                reason = answer == null ? 401 : answer.getIntValue("reason");
                JSONObject who = ProtoLink.person();
                if (reason == 0 && who != null) {
                    who.putAll(answer.getJSONObject("person"));
                }
            } catch (IOException e) {
                reason = 503;
            }
            JSONObject result = new JSONObject(true);
            result.put("request_id", requestId);
            result.put("reason", reason);
            ProtoLink.callback(8, result);
        });
        return true;
    }
}
