// Stand-in for the app's backend and for the UCloud object store it hands uploads to (<bucket>.hk.ufileos.com;
// stubs/hosts maps standin.hk.ufileos.com here). GetMultiPartVideoToken opens an upload ("uploads" table {id, uid,
// desc, device, chorusId, keys, done}) with three object keys in bucket "standin"; the store side takes multipart
// uploads under /ufile/ (POST ?uploads, PUT ?uploadId&partNumber, POST ?uploadId with the parts' ETags), keeps the
// bytes (served back at the same URL) and answers with ETags (MD5 hex); CompleteMultiPartVideoUpload checks the
// three files' ETags and publishes the work in the "videos" table. Error 10011: no such upload.
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class UploadActions {
    static final String BUCKET = "standin";
    static final String HOST = BUCKET + ".hk.ufileos.com";
    private static final int BLOCK = 4 * 1024 * 1024;
    private static final String[] FILES = {"mergeVideoFile", "originVideoFile", "coverImgFile"};
    private static final String[] NAMES = {"merge.mp4", "origin.mp4", "cover.jpg"};
    /** Open multipart uploads by upload id: the key and its parts by number. */
    private static final Map<String, JSONObject> MULTIPART = new HashMap<>();
    private static final Map<String, TreeMap<Integer, byte[]>> PARTS = new HashMap<>();

    private UploadActions() {
    }

    public static void register() {
        Actions.action("GetMultiPartVideoToken", UploadActions::token);
        Actions.action("CompleteMultiPartVideoUpload", UploadActions::complete);
        Actions.path("/ufile/", UploadActions::objectStore);
    }

    static Object token(Req req, Store s) {
        JSONObject user = AccountActions.self(req, s);
        if (user == null) {
            return Reply.error(10001, "uid and token do not match");
        }
        JSONObject upload = new JSONObject(true);
        upload.put("uid", user.getIntValue("uid"));
        upload.put("desc", req.str("desc", ""));
        upload.put("device", req.str("device", ""));
        upload.put("chorusId", req.num("chrous_id", 0));
        s.table("uploads").insert(upload);
        String dir = "ufile/" + upload.getIntValue("id") + "-" + Store.newToken().substring(0, 12) + "/";
        JSONObject out = new JSONObject(true);
        out.put("seqId", upload.getIntValue("id"));
        JSONArray keys = new JSONArray();
        for (int i = 0; i < FILES.length; i++) {
            String auth = "UCloud " + Store.newToken();
            JSONObject file = new JSONObject(true);
            file.put("bucket", BUCKET);
            file.put("host", HOST);
            file.put("key", dir + NAMES[i]);
            file.put("init", auth);
            file.put("part", auth);
            file.put("fin", auth);
            out.put(FILES[i], file);
            keys.add(dir + NAMES[i]);
        }
        upload.put("keys", keys);
        return out;
    }

    /** The object store: multipart upload of an object under /ufile/, or the object itself (GET). */
    static Object objectStore(Req req, Store s) throws Exception {
        // This stub never reads the request's Authorization value, so any request under /ufile/ is
        // accepted, unlike UCloud's object store, which checks each request's signature before it
        // takes or serves an object.
        String key = req.path.substring(1);
        if ("GET".equals(req.method)) {
            byte[] data = s.files.get(req.path);
            return data == null ? Reply.bytes(404, "text/plain", "no such object".getBytes(StandardCharsets.UTF_8))
                    : Reply.bytes(200, StandInServer.contentType(req.path), data);
        }
        if (req.has("uploads")) {
            String uploadId = Store.newToken();
            JSONObject mp = new JSONObject(true);
            mp.put("Bucket", BUCKET);
            mp.put("Key", key);
            mp.put("UploadId", uploadId);
            mp.put("BlkSize", BLOCK);
            MULTIPART.put(uploadId, mp);
            PARTS.put(uploadId, new TreeMap<>());
            return Reply.json(mp);
        }
        JSONObject mp = MULTIPART.get(req.str("uploadId", ""));
        if (mp == null || !key.equals(mp.getString("Key"))) {
            return storeError(404, "no such upload");
        }
        TreeMap<Integer, byte[]> parts = PARTS.get(mp.getString("UploadId"));
        if (req.has("partNumber")) {
            int number = req.num("partNumber", -1);
            if (number < 0 || req.body.length == 0 || req.body.length > BLOCK) {
                return storeError(400, "bad part");
            }
            parts.put(number, req.body);
            JSONObject out = new JSONObject();
            out.put("PartNumber", number);
            return etag(Reply.json(out), md5(req.body));
        }
        String[] etags = new String(req.body, StandardCharsets.UTF_8).trim().split(",");
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        int expected = 0;
        for (Map.Entry<Integer, byte[]> part : parts.entrySet()) {
            if (part.getKey() != expected || expected >= etags.length || !etags[expected].trim().equals(md5(part.getValue()))) {
                return storeError(400, "parts and ETags do not match at part " + expected);
            }
            whole.write(part.getValue());
            expected++;
        }
        if (expected != etags.length || expected == 0) {
            return storeError(400, "parts and ETags do not match");
        }
        byte[] data = whole.toByteArray();
        s.files.put(req.path, data);
        MULTIPART.remove(mp.getString("UploadId"));
        PARTS.remove(mp.getString("UploadId"));
        JSONObject out = new JSONObject(true);
        out.put("Bucket", BUCKET);
        out.put("Key", key);
        out.put("FileSize", data.length);
        return etag(Reply.json(out), md5(data));
    }

    /** Publishes the uploaded work once the three objects are there with the ETags the app got. */
    static Object complete(Req req, Store s) throws Exception {
        JSONObject user = AccountActions.self(req, s);
        if (user == null) {
            return Reply.error(10001, "uid and token do not match");
        }
        JSONObject upload = s.table("uploads").get(req.num("seqId", 0));
        if (upload == null || upload.getIntValue("uid") != user.getIntValue("uid") || upload.getBooleanValue("done")) {
            return Reply.error(10011, "no such upload");
        }
        JSONArray keys = upload.getJSONArray("keys");
        for (int i = 0; i < FILES.length; i++) {
            byte[] data = s.files.get("/" + keys.getString(i));
            if (data == null || !md5(data).equals(req.str(FILES[i] + "Etag", ""))) {
                return Reply.error(400, FILES[i] + " is missing or its ETag does not match");
            }
        }
        upload.put("done", true);
        JSONObject video = new JSONObject(true);
        video.put("uid", user.getIntValue("uid"));
        video.put("desc", req.str("desc", upload.getString("desc")));
        video.put("name", "");
        video.put("path", "http://" + HOST + "/" + keys.getString(0));
        video.put("cover_img", "http://" + HOST + "/" + keys.getString(2));
        video.put("device", upload.getString("device"));
        video.put("chorus_id", upload.getIntValue("chorusId"));
        video.put("vtype", 0);
        video.put("type", 0);
        video.put("createAt", System.currentTimeMillis());
        s.table("videos").insert(video);
        video.put("id", video.getIntValue("vid"));
        StandInServer.log("work " + video.getIntValue("vid") + " published by " + user.getIntValue("uid"));
        JSONObject out = new JSONObject(true);
        out.putAll(video);
        return out;
    }

    private static Reply storeError(int status, String message) {
        JSONObject out = new JSONObject(true);
        out.put("RetCode", status);
        out.put("ErrMsg", message);
        Reply reply = Reply.json(out);
        return Reply.bytes(status, reply.type, reply.body);
    }

    private static Reply etag(Reply reply, String etag) {
        reply.headers.put("ETag", "\"" + etag + "\"");
        return reply;
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
