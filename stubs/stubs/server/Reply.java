// Stand-in for the app's backend: an answer of the stand-in server, mostly in the envelope the app's callers
// parse ({"response_status":{} or {"code":..,"error":".."}, "response_data":...}, see ResponseParser).
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {
    public final int status;
    public final String type;
    public final byte[] body;
    /** Further response headers (an object store's ETag). */
    public final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    /** Success: an empty response_status, and data as response_data. */
    public static Reply ok(Object data) {
        JSONObject env = new JSONObject(true);
        env.put("response_status", new JSONObject());
        env.put("response_data", data);
        return json(env);
    }

    /** Failure: response_status with code and error; response_data false. */
    public static Reply error(int code, String message) {
        return error(code, message, false);
    }

    public static Reply error(int code, String message, Object data) {
        JSONObject status = new JSONObject(true);
        status.put("code", code);
        status.put("error", message);
        JSONObject env = new JSONObject(true);
        env.put("response_status", status);
        env.put("response_data", data);
        return json(env);
    }

    /** Any JSON value, as is. */
    public static Reply json(Object value) {
        return bytes(200, "application/json; charset=utf-8", JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(int status, String type, byte[] body) {
        return new Reply(status, type, body);
    }

    /** The bytes from start on, as a server answers "Range: bytes=START-"; 416 when START is at or past the end. */
    Reply from(long start) {
        if (start >= body.length) {
            Reply none = bytes(416, type, new byte[0]);
            none.headers.put("Content-Range", "bytes */" + body.length);
            return none;
        }
        Reply part = bytes(206, type, Arrays.copyOfRange(body, (int) start, body.length));
        part.headers.putAll(headers);
        part.headers.put("Content-Range", "bytes " + start + "-" + (body.length - 1) + "/" + body.length);
        return part;
    }

    /** What an action returned: a Reply as is, anything else as the data of a success. */
    static Reply of(Object result) {
        return result instanceof Reply ? (Reply) result : ok(result);
    }
}
