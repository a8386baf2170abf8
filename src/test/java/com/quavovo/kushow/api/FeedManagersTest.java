/*
 * Drives the feed, like, medal and banner managers against a StandInServer and records each
 * callback as a short string in one shared list. start() stops any earlier server, starts one from
 * feeds.json, then edits the store so the signed-in user follows nobody and the home page has a
 * single tab. After that it launches the app signed in. The second test waits until every expected
 * string has arrived in any order, then stops the server and checks that a feed request reports
 * failure with no list.
 */
package com.quavovo.kushow.api;

import com.alibaba.fastjson.JSON;
import com.quavovo.kushow.AppDriver;
import com.quavovo.kushow.model.Banner;
import com.quavovo.kushow.model.FriendsSongLikeItem;
import com.quavovo.kushow.model.Medal;
import com.quavovo.kushow.model.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StandInServer;
import stubs.server.Store;

import static org.junit.Assert.assertEquals;

/** The empty lists and failed requests that the feed, like, medal and banner managers report to their screens. */
@RunWith(RobolectricTestRunner.class)
public class FeedManagersTest {
    /**
     * Every listener appends to this list; JUnit builds a new test instance per test, so it starts
     * empty each time.
     */
    private final List<String> heard = new ArrayList<>();

    private AppDriver start() {
        StandInServer.stop();
        Store s = StandInServer.start(80, "src/test/resources/feeds.json").store();
        synchronized (s) {
            // Removing the follow row whose uid is 10001 (the signed-in user) leaves that user
            // following nobody.
            s.table("follows").remove(s.table("follows").first("uid", 10001).getIntValue("id"));
            // Replaces the home tabs with one tab whose only item loads the followed people's
            // videos, so the empty feed is what shows at launch.
            s.config.getJSONObject("display").put("tabInfo",
                    JSON.parseArray("[{\"id\":300,\"title\":\"F\",\"items\":[{\"itemTitle\":\"F\",\"action\":\"getFocusVideoList\"}]}]"));
        }
        AppDriver.signedIn("+886-912345678", "secret1");
        return new AppDriver().launch().settle(4000);
    }

    /** Following nobody, the feed of the people followed is empty: it shows the works of people to follow. */
    @Test
    public void anEmptyFeedShowsRecommendedPeople() {
        AppDriver app = start();
        app.expect("Follow people to see their new works here", "Ben joins Cat");
    }

    @Test
    public void emptyListsAndFailedRequestsReachTheListeners() {
        AppDriver app = start();
        // Each medal list is heard as "owned/not owned", for example "1/1" for one medal of each.
        MedalManager.getInstance().addListener((got, ungot) -> heard.add(got.size() + "/" + ungot.size()));
        MedalManager.getInstance().loadMedalList(10001);
        // An unknown user id still reaches the listener, with two empty lists: "0/0".
        MedalManager.getInstance().loadMedalList(99999);
        // Heard as kind then banner names: kind 4 gives "4:[Summer contest]" and kind 5 gives
        // "5:[]".
        BannerManager.getInstance().addListener((ok, banners, kind) -> heard.add(kind + ":" + names(banners)));
        BannerManager.getInstance().requestBanners(4);
        app.settle(1000);
        BannerManager.getInstance().requestBanners(5);
        VideoItem gone = new VideoItem();
        // The server has no video 99, so the praise fails and the rank comes back with no rows.
        gone.setId(99);
        PraiseManager.getInstance().addListener(new PraiseManager.PraiseListener() {
            public void onPraised(boolean success, int vid, int flag) { heard.add("praised " + vid + " " + success); }
            public void onPraiseRankLoaded(boolean success, int vid, ArrayList<FriendsSongLikeItem> list, int start) {
                heard.add("rank " + vid + " " + list.size());
            }
            public void onLikeChecked(boolean success, int vid, boolean like, int flag) { }
            public void onLikeDeleted(boolean success, int vid, int flag) { }
        });
        PraiseManager.getInstance().praise(gone, 1);
        PraiseManager.getInstance().loadPraiseRank(gone, 0, 20);
        List<String> all = Arrays.asList("1/1", "0/0", "4:[Summer contest]", "5:[]", "praised 99 false", "rank 99 0");
        // containsAll is order-free, because the callbacks can arrive in any order; until keeps
        // the app running until all six have arrived.
        app.until(() -> heard.containsAll(all));

        // With the server gone, the feed's request fails and its listener hears of it with no list.
        StandInServer.stop();
        VideoManager.getInstance().addListener(new VideoManager.VideoListener() {
            public void onVideos(boolean ok, ArrayList<VideoItem> videos, String action, int start) {
                heard.add(ok + " " + videos);
            }
            public void onRecommended(boolean ok, ArrayList<VideoItem> videos, String action, int start) { }
            public void onCachedVideos(boolean ok, ArrayList<VideoItem> videos, String action, int start) { }
        });
        // Cleared so only the feed's own callback remains to be checked.
        heard.clear();
        VideoManager.getInstance().requestVideoList(6, 0, "NewVideo");
        app.until(() -> !heard.isEmpty()).settle(1000);
        // Exactly one callback arrives: failure, with a null list rather than an empty one.
        assertEquals(Arrays.asList("false null"), heard);
    }

    /**
     * Turns banners into their names so one listener string can be compared as a whole.
     */
    private static List<String> names(List<Banner> banners) {
        List<String> out = new ArrayList<>();
        for (Banner b : banners) out.add(b.mName);
        return out;
    }
}
