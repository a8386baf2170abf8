package com.quavovo.kushow;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.activity.ActivityWebActivity;
import com.quavovo.kushow.model.Banner;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.util.ShareManager;
import com.quavovo.rtmplive.dialog.SharePopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import JNI.pack.KRoomUserInfo;
import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A work shared to Facebook (the stand-in's share screen), LINE and WeChat (the intents sent to those apps),
 * a live show to LINE and again to WeChat, another's to LINE, and an activity page's link copied, which ShareRecorder reports (activity.shareActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Test
    public void shareAWorkALiveShowAndAnActivityPage() throws Exception {
        Store s = StandInServer.start().store();
        synchronized (s) {
            // The assertions below expect this first inserted user to get uid 10001, the id that
            // the work, the live show and the filled links all use.
            s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"mobile\":\"+886-912345678\",\"password\":\"secret1\",\"nick\":\"Amy\"}")));
            s.table("videos").insert(JSONObject.parseObject("{\"vid\":1,\"uid\":10001,\"desc\":\"first song\"}"));
            // Replaces the display config's tab list with one tab holding one item, so the main
            // screen has a single tab to build.
            s.config.getJSONObject("display").put("tabInfo", JSON.parseArray("[{\"id\":\"300\",\"title\":\"F\",\"items\":"
                    + "[{\"id\":\"301\",\"itemTitle\":\"F\",\"url\":\"\",\"action\":\"getFocusVideoList\",\"displayType\":\"2\"}]}]"));
        }
        AppDriver.signedIn("+886-912345678", "secret1");
        // The user is signed in before launch, so the launch lands on the main screen; the 3 s
        // settle lets its start-up requests finish.
        AppDriver app = new AppDriver().launch().settle(3000);
        Application context = RuntimeEnvironment.getApplication();
        // Marks both chat apps' packages as installed in Robolectric's package manager before any
        // share sheet opens.
        for (String pkg : new String[]{"jp.naver.line.android", "com.tencent.mm"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        // A local copy of the stored work (vid 1 of uid 10001) to hand to the share screen;
        // workUrl is the link expected from those two ids.
        VideoItem video = new VideoItem();
        video.setId(1);
        video.setUid(10001);
        video.setDesc("first song");
        video.setCover_img("");
        String workUrl = "http://service.example/share/index.php?vid=1&uid=10001&new=1";

        // Each share opens a fresh sheet, which is why startShareActivity runs again before every
        // pick.
        ShareManager.startShareActivity(video, false);
        app.settle(1000).tap("text:Facebook").tap("text:Post").settle(2000);
        assertEquals(Collections.singletonList("Shared"), AppDriver.toastTexts());
        synchronized (s) {
            assertEquals("shareVideo", s.table("taskLog").first("uid", 10001).getString("type"));
        }

        ShareManager.startShareActivity(video, false);
        Intent sent = pick(app.settle(1000), "LINE");
        assertEquals("jp.naver.line.android", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(workUrl));

        ShareManager.startShareActivity(video, false);
        sent = pick(app.settle(1000), "WeChat friends");
        assertEquals("com.tencent.mm", sent.getPackage());
        // This target must send the description and the link on two lines and nothing else.
        assertEquals("first song\n" + workUrl, sent.getStringExtra(Intent.EXTRA_TEXT));

        KRoomUserInfo host = new KRoomUserInfo();
        host.setUid(10001);
        host.setNick("Amy");
        host.setAvatar("");
        // The host is the signed-in user, so the expected link carries 10001 as both uid and rid.
        SharePopup live = new SharePopup(app.current());
        live.showForUser(app.current().getWindow().getDecorView(), 81, 0, 0, host);
        sent = pick(app.settle(500), "LINE");
        String liveUrl = "http://service.example/html/livesharing/index.html?uid=10001&rid=10001";
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(liveUrl));
        live.showForUser(app.current().getWindow().getDecorView(), 81, 0, 0, host); // shown again: the same link, no avatar to WeChat
        assertTrue(pick(app.settle(500), "WeChat").getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + liveUrl));
        KRoomUserInfo other = new KRoomUserInfo();
        other.setUid(10002);
        other.setNick("Ben$1");
        other.setAvatar("");
        live.showForUser(app.current().getWindow().getDecorView(), 81, 0, 0, other); // another's show: his nick in the text as typed
        // A dollar sign followed by a digit would be read as a group reference by a regex
        // replacement; the text must hold both characters as typed.
        assertTrue(pick(app.settle(500), "LINE").getStringExtra(Intent.EXTRA_TEXT).contains("\nBen$1 is live now. Come and watch!\n"));

        // Sharing is switched on for the banner, and its share link carries #ID# and #SHARE_TYPE#
        // for the app to fill.
        Banner banner = new Banner(1, "Summer contest", "", "http://service.example/privacy.html", 0);
        banner.mShareEnable = 1;
        banner.mShareUrl = "http://service.example/act.html?uid=#ID#&via=#SHARE_TYPE#";
        banner.mShareImage = "http://service.example/img/act.png";
        synchronized (s) {
            // Serves bytes at the share image's path so the image download finds a file.
            s.files.put("/img/act.png", java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        }
        app.open(new Intent(context, ActivityWebActivity.class).putExtra("extra_banner", banner)
                .putExtra("base_webview_url", banner.mLink)).settle(2000);
        app.tap("text:Share with friends").tap("text:Copy link").settle(2000);
        synchronized (s) {
            JSONObject share = s.table("shares").first("uid", 10001);
            // Both placeholders are filled: #ID# became the user's uid 10001 and #SHARE_TYPE#
            // became copy; the recorded type is 5.
            assertEquals("http://service.example/act.html?uid=10001&via=copy", share.getString("url"));
            assertEquals(5, share.getIntValue("type"));
        }
    }

    /** Taps a target of the share sheet shown and returns the intent it sent to another app. */
    private static Intent pick(AppDriver app, String label) {
        // Searches the windows in AppDriver's order and acts on the first window that holds the
        // label.
        for (View w : AppDriver.windows()) {
            View v = find(w, label);
            if (v != null) {
                while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
                AdapterView<?> grid = (AdapterView<?>) v.getParent();
                // Clicks by position, as a tap on the grid would; the id argument is 0.
                grid.performItemClick(v, grid.getPositionForView(v), 0);
                // Read from Robolectric's record of started activities right after the click,
                // before the settle.
                Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                app.settle(500);
                return sent;
            }
        }
        // The failure lists every text on screen, so a missing label shows what was there instead.
        throw new AssertionError("no share target " + label + " in " + AppDriver.texts());
    }

    private static View find(View v, String label) {
        // contentEquals compares the label with any CharSequence, so a styled label still matches.
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
        // Depth-first in child order, so the first match wins; a view that is not a ViewGroup ends
        // the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), label);
            if (r != null) return r;
        }
        return null;
    }
}
