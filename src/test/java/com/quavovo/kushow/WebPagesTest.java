package com.quavovo.kushow;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.activity.ActivityWebActivity;
import com.quavovo.kushow.model.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.robolectric.Shadows.shadowOf;

/** Job 24: the task, rank, activity and report pages, with the user's id and token filled in. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    @Test
    public void pagesLoadFilledUrls() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Store s = StandInServer.start().store();
        synchronized (s) {
            s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"mobile\":\"+886-912345678\",\"password\":\"secret1\",\"nick\":\"Amy\"}")));
            s.files.put("/img/act.png", java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        }
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver();
        app.autoShow = true;
        app.launch().settle(3000);
        app.tap("text:我").show();
        app.tap("id:fragment_me_signin_fb").settle(1000).show();
        System.out.println("TOAST " + AppDriver.toastTexts());
        app.tap("id:fragment_me_task_rlayout").settle(1000).show();
        String url = loaded();
        System.out.println("TASK URL " + url + "\n" + fetch(url));
        app.back();
        app.tap("id:fragment_me_rank_rlayout").settle(1000).show();
        url = loaded();
        System.out.println("RANK URL " + url + "\n" + fetch(url));
        app.back();

        Banner banner = new Banner(1, "Summer contest", "http://service.example/img/act.png", "http://service.example/privacy.html", 0);
        banner.mShareEnable = 1;
        banner.mShareUrl = "http://service.example/share/index.php?act=1&uid=#ID#&via=#SHARE_TYPE#";
        banner.mShareImage = "http://service.example/img/act.png";
        banner.mShareTitle = "Summer contest";
        banner.mShareContent = "Sing with us";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityWebActivity.class);
        intent.putExtra("extra_banner", banner);
        intent.putExtra("actionbar_title", banner.mName);
        intent.putExtra("base_webview_url", banner.mLink);
        app.open(intent).settle(2000).show();
        System.out.println("ACT URL " + loaded());
        app.tap("text:Share with friends").show();
        app.tap("text:Copy link").settle(1000).show();
        synchronized (s) {
            System.out.println("SHARES " + s.table("shares").all());
        }
    }

    static String loaded() {
        WebView web = web(AppDriver.windows().get(AppDriver.windows().size() - 1));
        return web == null ? null : shadowOf(web).getLastLoadedUrl();
    }

    static WebView web(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = web(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner sc = new Scanner(in, "UTF-8")) {
            return sc.useDelimiter("\\A").next();
        }
    }
}
