/*
 * Seeds the store with the signed-in user, a second user, one work owned by that user and two
 * issues that differ only in status. It also sets a vote URL template in the configuration. The
 * test opens the issue screen from the main screen's new-content tab and checks the texts of both
 * issues. It then opens the vote page and checks that the template's #ID# and #TOKEN# were filled
 * in.
 */
package com.quavovo.kushow;


import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavovo.kushow.activity.BaseWebViewActivity;
import com.quavovo.kushow.ui.activity.PlayWitStarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The star issues (idol.getIdolList), a running one with its work and a past one with its grid, and the vote
 * page the configuration names, opened from the main screen's new-content chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayWithStarTest {
    @Test
    public void starIssuesAndTheVotePage() {
        Store s = StandInServer.start().store();
        synchronized (s) {
            s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"mobile\":\"+886-912345678\",\"password\":\"secret1\",\"nick\":\"Amy\"}")));
            // The second prepared user gets uid 10002, the owner named in the video row, which is
            // why "Duet - Star" is expected.
            s.prepareUser(s.table("users").insert(JSONObject.parseObject("{\"nick\":\"Star\"}")));
            s.table("videos").insert(JSONObject.parseObject("{\"vid\":5,\"uid\":10002,\"name\":\"Duet\",\"desc\":\"sing with me\"}"));
            // Both issues list vid 5; only the status separates the running issue from the past
            // one.
            s.table("idolIssues").insert(JSONObject.parseObject("{\"issue_name\":\"June stars\",\"status\":1,\"vids\":[5]}"));
            s.table("idolIssues").insert(JSONObject.parseObject("{\"issue_name\":\"May stars\",\"status\":2,\"vids\":[5]}"));
            s.config.getJSONObject("activity").fluentPut("activity_vote", 1)
                    .put("activity_vote_url", "http://act.service.example/index.php?a=idol&m=jumpPage&uid=#ID#&token=#TOKEN#");
            s.config.getJSONObject("display").put("tabInfo", JSON.parseArray("[{\"id\":\"300\",\"title\":\"F\",\"items\":"
                    + "[{\"id\":\"301\",\"itemTitle\":\"F\",\"url\":\"\",\"action\":\"getFocusVideoList\",\"displayType\":\"2\"}]}]"));
        }
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver().launch().settle(3000);
        // mv_iv on the new-content tab is the entry the next assertion requires to open
        // PlayWitStarActivity.
        app.tap("text:" + app.current().getString(com.quavovo.kushow.R.string.main_tab_new)).tap("id:mv_iv").settle(2000);
        assertEquals(PlayWitStarActivity.class, app.current().getClass());
        // The visible texts are put in the failure message, so a missing label shows what was on
        // screen instead.
        assertTrue(AppDriver.texts().toString(), AppDriver.texts().containsAll(Arrays.asList(
                "Sing with the stars", "June stars", "Duet - Star", "0 joined", "Sing along", "May stars", "Star")));

        app.tap("id:vote").settle(1000);
        assertEquals(BaseWebViewActivity.class, app.current().getClass());
        // WebPagesTest.loaded() reports the URL the web view loaded, and the token is read from
        // the running app at assertion time.
        assertEquals("http://act.service.example/index.php?a=idol&m=jumpPage&uid=10001&token="
                + HSingApplication.getInstance().getToken(), WebPagesTest.loaded());
    }
}
