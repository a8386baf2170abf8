// Stand-in for the app's backend: the actions of making videos. UploadVideo takes a short video's file and cover
// (multipart "video", "coverImg") from the signed-in user, keeps their bytes (served back at /works/<vid>/...) and
// publishes the work in the "videos" table (vtype 1, a dub, also gives its "music"). The dub library is the
// "musics" table {id, name, lyric, music} (the lyric and music URLs, whose files a data file's "files" serve):
// HotMusic pages it by start and qty, GetInfoByMusicId answers one.
package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public final class MakeActions {
    private MakeActions() {
    }

    public static void register() {
        Actions.action("UploadVideo", MakeActions::uploadVideo);
        Actions.action("HotMusic", MakeActions::hotMusic);
        Actions.action("GetInfoByMusicId", MakeActions::musicInfo);
    }

    static Object uploadVideo(Req req, Store s) {
        JSONObject user = AccountActions.self(req, s);
        if (user == null) {
            return Reply.error(10001, "uid and token do not match");
        }
        byte[] video = req.files.get("video");
        if (video == null || video.length == 0) {
            return Reply.error(400, "no video file");
        }
        JSONObject row = new JSONObject(true);
        row.put("uid", user.getIntValue("uid"));
        row.put("desc", req.str("desc", ""));
        row.put("name", req.str("name", ""));
        row.put("device", req.str("device", ""));
        row.put("vtype", req.num("vtype", 0));
        if (req.num("vtype", 0) == 1) {
            row.put("music", req.num("musicId", 0));
        }
        row.put("type", req.num("type", 0));
        row.put("createAt", System.currentTimeMillis());
        s.table("videos").insert(row);
        String dir = "/works/" + row.getIntValue("vid") + "/";
        s.files.put(dir + "video.mp4", video);
        row.put("path", "http://" + req.host + dir + "video.mp4");
        byte[] cover = req.files.get("coverImg");
        if (cover != null) {
            s.files.put(dir + "cover.jpg", cover);
        }
        row.put("cover_img", cover == null ? "" : "http://" + req.host + dir + "cover.jpg");
        StandInServer.log("work " + row.getIntValue("vid") + " uploaded by " + user.getIntValue("uid") + " (" + video.length + " bytes)");
        return VideoActions.view(row, s, user.getIntValue("uid"));
    }

    static Object hotMusic(Req req, Store s) {
        List<JSONObject> all = s.table("musics").all();
        int from = Math.min(Math.max(req.num("start", 0), 0), all.size());
        JSONObject out = new JSONObject();
        out.put("list", all.subList(from, Math.min(all.size(), from + req.num("qty", 20))));
        return out;
    }

    static Object musicInfo(Req req, Store s) {
        JSONObject music = s.table("musics").get(req.num("musicId", 0));
        if (music == null) {
            return Reply.error(404, "no such music");
        }
        JSONObject out = new JSONObject();
        out.put("info", music);
        return out;
    }
}
