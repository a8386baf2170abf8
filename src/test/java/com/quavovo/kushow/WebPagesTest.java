/*
 * Checks the address each web page loads after the app fills in its placeholders: the token for
 * the task and rank pages, nothing for the terms page, uid and token for an activity page, and the
 * target ids for the report pages. loaded reads the last address from the WebView that web finds
 * in the front window; the final check calls fillUrl directly.
 */
package com.quavovo.kushow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.activity.ActivityWebActivity;
import com.quavovo.kushow.activity.BaseWebViewActivity;
import com.quavovo.kushow.ui.activity.video.AboutActivity;
import com.quavovo.kushow.util.ApiUrls;
import com.quavovo.rtmplive.dialog.WebViewDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The task (after signing in for the day), rank, service terms, activity and report pages load the ApiUrls
 * address with the user's id and token (and the report's target) filled in.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    @Test
    public void pagesLoadTheirFilledUrls() throws Exception {
        Store s = StandInServer.start().store();
        synchronized (s) {
            s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"mobile\":\"+886-912345678\",\"password\":\"secret1\",\"nick\":\"Amy\"}")));
        }
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver().launch().settle(3000);
        // The token the app holds after signing in; every expected address is built from it.
        String token = HSingApplication.getInstance().getToken();

        // Signing in for the day comes first, and the screen must show Signed in before the task
        // page opens.
        app.tap("text:我").tap("text:Sign in").settle(2000);
        assertTrue(AppDriver.texts().contains("Signed in"));
        app.tap("text:My tasks").settle(1000);
        assertEquals("http://pay.service.example/task/index.php?token=" + token, loaded());
        app.back().tap("id:fragment_me_rank_rlayout").settle(1000);
        assertEquals("http://pay.service.example/task/rank.php?token=" + token, loaded());
        app.back();

        app.open(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)).tap("text:Terms of service");
        // Compared with the constant itself, because the terms address is loaded unchanged.
        assertEquals(ApiUrls.serviceUrl, loaded());

        app.open(new Intent(RuntimeEnvironment.getApplication(), ActivityWebActivity.class)
                .putExtra("base_webview_url", "http://act.service.example/index.php?a=idol&m=jumpPage&uid=#ID#&token=#TOKEN#"));
        // #ID# becomes the signed-in uid 10001 and #TOKEN# the token; the rest of the query stays
        // as given.
        assertEquals("http://act.service.example/index.php?a=idol&m=jumpPage&uid=10001&token=" + token, loaded());

        WebViewDialogFragment report = new WebViewDialogFragment();
        Bundle args = new Bundle();
        args.putString("base_webview_url", ApiUrls.reportUserUrl);
        args.putInt("extra_target_uid", 10002);
        report.setArguments(args);
        // Shown on the current activity's fragment manager, so its WebView is in the front window
        // when loaded reads it.
        report.show(((FragmentActivity) app.current()).getSupportFragmentManager(), "report");
        app.settle(1000);
        // The target uid from the arguments is appended as report_uid after the token.
        assertEquals("http://pay.service.example/report/reason.php?token=" + token + "&report_uid=10002", loaded());

        // Called directly: uid 7 and work 9 become report_uid=7&report_vid=9 after the token.
        assertEquals("http://pay.service.example/report/reason.php?token=" + token + "&report_uid=7&report_vid=9",
                BaseWebViewActivity.fillUrl(ApiUrls.reportVideoUrl, 7, 9));
    }

    /** The address the WebView of the window in front was last told to load. */
    static String loaded() {
        // The last window in AppDriver's list is taken as the one in front; the result is null
        // when it holds no WebView.
        WebView web = web(AppDriver.windows().get(AppDriver.windows().size() - 1));
        return web == null ? null : shadowOf(web).getLastLoadedUrl();
    }

    private static WebView web(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = web(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }
}
