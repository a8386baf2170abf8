package com.quavovo.kushow.util;

import com.quavovo.kushow.AppDriver;
import com.quavovo.kushow.event.EventDispatcher;
import com.quavovo.kushow.model.FriendsSongGiftItem;
import com.quavovo.kushow.model.FriendsSongMenuGiftItem;
import com.quavovo.kushow.model.VideoItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertTrue;

/**
 * The refusals and empty answers that the follow, gift and video managers pass on: following a user who does not
 * exist, a work with no gifts, a work that is not there, and deleting someone else's work.
 */
@RunWith(RobolectricTestRunner.class)
public class RelationAndVideoManagersTest {
    /**
     * Holds strings from every listener in arrival order; the test only checks that each expected
     * one is present.
     */
    private final List<String> heard = new ArrayList<>();

    @Test
    public void refusalsAndEmptyAnswersReachTheListeners() {
        StandInServer.start(80, "src/test/resources/feeds.json");
        AppDriver.signedIn("+886-912345678", "secret1");
        AppDriver app = new AppDriver().launch().settle(3000);
        // Only events with id 3990 reach this listener, which is the id passed to both focus
        // calls. The expected strings hold the target uid in the errorCode slot: 99999 should fail
        // and 10002 should succeed.
        EventDispatcher.getInstance().register(e -> heard.add("focus " + e.errorCode + " " + e.success), new int[]{3990});
        RelationManager.getInstance().focus(99999, 3990);
        RelationManager.getInstance().focus(10002, 3990);
        // Of the four callbacks, only onRankLoaded records anything; the load is expected to
        // succeed with an empty list.
        GiftManager.getInstance().addListener(new GiftManager.GiftListener() {
            public void onGiftMenuLoaded(boolean ok, ArrayList<FriendsSongMenuGiftItem> a, ArrayList<FriendsSongMenuGiftItem> b) {
            }

            public void onGiftSent(int error, JSONObject data, int count, int giftId, int qty) {
            }

            public void onUserRankLoaded(boolean ok, ArrayList<FriendsSongMenuGiftItem> gifts, int total, int rank) {
            }

            public void onRankLoaded(boolean ok, ArrayList<FriendsSongGiftItem> rank) {
                heard.add("rank " + ok + " " + rank.size());
            }
        });
        GiftManager.getInstance().loadGiftRankByCharm(1, 0, 20);
        VideoInfoManager.getInstance().addCallback(new VideoInfoManager.VideoCallback() {
            public void onVideoInfo(int error, int vid, VideoItem video, Object param) {
                heard.add("info " + vid + " " + error);
            }

            public void onVideoDeleted(boolean ok, int vid) {
                heard.add("deleted " + vid + " " + ok);
            }
        });
        // Work 99 is expected to answer with error 404.
        VideoInfoManager.getInstance().getVideo(99, true);
        // Deleting work 2, Cat's work in the feeds data, is refused, while work 3 is expected to
        // be deleted.
        VideoInfoManager.getInstance().deleteVideo(2);
        VideoInfoManager.getInstance().deleteVideo(3);
        app.until(() -> heard.containsAll(Arrays.asList("focus 99999 false", "focus 10002 true", "rank true 0",
                "info 99 404", "deleted 2 false", "deleted 3 true")));
        // The accepted follow of 10002 leaves RelationManager counting that user as a friend.
        assertTrue(RelationManager.getInstance().isFriend(10002));
    }
}
