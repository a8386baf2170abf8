package com.quavovo.rtmplive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.AppDriver;
import com.quavovo.kushow.R;
import com.quavovo.rtmplive.activity.FinishLiveShowActivity;
import com.quavovo.rtmplive.activity.PrepareLiveShowActivity;
import com.quavovo.rtmplive.activity.StartShowActivity;
import com.quavovo.rtmplive.profile.PathCropper;

import JNI.pack.LibRtmpInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: Ben prepares a show (cover, title), goes live, manages the room while Amy watches, ends it. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.quavovo.rtmplive.presenter", shadows = ShadowLiveRoomAnimator.class)
public class LiveHostTest {
    /** A picture as the gallery or the crop screen leaves it. */
    private static File picture(File f) throws IOException {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    @Test
    public void benPreparesGoesLiveManagesTheRoomAndSeesTheSummary() throws Exception {
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Store s = StandInServer.start().store();
        synchronized (s) {
            s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"uid\":10001,\"nick\":\"Amy\",\"walletBalance\":50}")));
            s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"uid\":10002,\"mobile\":\"+886-922333444\",\"password\":\"secret2\",\"nick\":\"Ben\",\"live_verified\":1}")));
            s.config.getJSONObject("display").getJSONObject("liveButton").put("hidden", "0");
        }
        AppDriver.signedIn("+886-922333444", "secret2");
        AppDriver app = new AppDriver().launch().settle(3000);
        app.tap("text:" + app.current().getString(R.string.main_tab_new)).tap("id:liveshow_iv").settle(2000);
        assertEquals(PrepareLiveShowActivity.class, app.current().getClass());
        app.tap("id:prepareliveshow_icon").tap("text:" + app.current().getString(R.string.select_from_album));
        // the gallery answers with a picture, then the crop screen writes the cropped one where it was asked to
        shadowOf(app.current()).callOnActivityResult(2, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture(new File(app.current().getCacheDir(), "picked.jpg")))));
        picture(new File(PathCropper.getCropUri().getPath()));
        shadowOf(app.current()).callOnActivityResult(3, Activity.RESULT_OK, new Intent());
        app.settle(2000);
        assertTrue(s.table("users").get(10002).getString("livePic").startsWith("http://live.service.example/livepic/"));

        app.type("id:prepareliveshow_title", "Ben sings").tap("id:prepare_live_show_startlive").settle(2000);
        assertEquals(StartShowActivity.class, app.current().getClass());
        assertEquals("Ben sings", s.table("rooms").first("owner", 10002).getString("name"));
        assertTrue(LibRtmpInterface.isConnect());

        OtherAccount amy = new OtherAccount(s, 10001).enter(s.table("rooms").first("owner", 10002).getIntValue("rid"), null);
        amy.call("proto.roomText", "to", 0, "msg", "hi Ben", "type", 0);
        app.settle(1500);
        assertTrue(AppDriver.texts().contains("Amy：hi Ben"));
        app.tap("text:Amy：hi Ben").settle(1000).tap("id:userinfo_card_do_manage").tap("text:" + app.current().getString(R.string.set_manager)).settle(1000);
        assertTrue(s.table("rooms").first("owner", 10002).getJSONArray("admins").contains(10001));
        assertEquals("10001", amy.events(615).get(0).getString("uid"));

        app.back().tap("text:" + app.current().getString(R.string.sure)).settle(2000);
        assertEquals(FinishLiveShowActivity.class, app.current().getClass());
        assertEquals(1, amy.events(610).size());
    }
}
