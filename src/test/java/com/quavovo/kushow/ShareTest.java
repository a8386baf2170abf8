package com.quavovo.kushow;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.model.VideoItem;
import com.quavovo.kushow.ui.activity.ShareActivity;
import com.quavovo.kushow.util.ShareManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import JNI.pack.KRoomUserInfo;
import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: a work and a live show shared to Facebook, LINE and WeChat. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Test
    public void shareAWorkAndALiveShow() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Store s = StandInServer.start().store();
        synchronized (s) {
            s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"mobile\":\"+886-912345678\",\"password\":\"secret1\",\"nick\":\"Amy\"}")));
        }
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver();
        app.autoShow = true;
        app.launch().settle(3000);
        Application context = RuntimeEnvironment.getApplication();
        for (String pkg : new String[]{"jp.naver.line.android", "com.tencent.mm"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        VideoItem video = new VideoItem();
        video.setId(1);
        video.setUid(10001);
        video.setDesc("first song");
        video.setCover_img("");
        ShareManager.startShareActivity(video, false);
        app.settle(1000).show();
        app.tap("text:Facebook").show();
        app.tap("text:Post").settle(1000).show();
        System.out.println("TOAST " + AppDriver.toastTexts());
        synchronized (s) {
            System.out.println("TASKS " + s.table("taskLog").all());
        }
        ShareManager.startShareActivity(video, false);
        app.settle(1000).show();
        pick("LINE");
        Intent sent = shadowOf(context).getNextStartedActivity();
        System.out.println("LINE " + sent + " " + sent.getExtras());
        app.settle(1000);
        ShareManager.startShareActivity(video, false);
        app.settle(1000).show();
        pick("WeChat friends");
        sent = shadowOf(context).getNextStartedActivity();
        System.out.println("WX " + sent + " " + sent.getExtras());
        app.settle(1000).show();

        KRoomUserInfo host = new KRoomUserInfo();
        host.setUid(10001);
        host.setNick("Amy");
        host.setAvatar("");
        com.quavovo.rtmplive.dialog.SharePopup popup = new com.quavovo.rtmplive.dialog.SharePopup(app.current());
        popup.show2(app.current().getWindow().getDecorView(), 81, 0, 0, host);
        app.settle(500).show();
        pick("LINE");
        sent = shadowOf(context).getNextStartedActivity();
        System.out.println("LIVE LINE " + sent + " " + sent.getExtras());
        app.settle(1000).show();
    }

    /** Taps a share target the way the sheet's grid takes it, leaving the intent it sends for the test to read. */
    private static void pick(String label) {
        for (View w : AppDriver.windows()) {
            View v = find(w, label);
            if (v != null) {
                while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
                AdapterView<?> grid = (AdapterView<?>) v.getParent();
                int pos = grid.getPositionForView(v);
                grid.performItemClick(v, pos, grid.getItemIdAtPosition(pos));
                return;
            }
        }
        throw new AssertionError("no share target " + label + " in " + AppDriver.texts());
    }

    private static View find(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), label);
            if (r != null) return r;
        }
        return null;
    }
}
