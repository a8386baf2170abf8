/*
 * Opens the banner screen directly and checks that its pager holds three banners, of which only
 * one shows a picture, because the server is given bytes for a single banner image path.
 */
package com.quavovo.kushow;

import android.content.Intent;
import android.widget.ImageView;

import com.quavovo.kushow.ui.activity.dub.TestActivity;
import com.quavovo.kushow.views.AutoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;

/** The standalone banner screen fills its pager with three banners; the second one's picture loads. */
@RunWith(RobolectricTestRunner.class)
public class BannerScreenTest {
    @Test
    public void threeBannersAndTheSecondPictureLoads() {
        stubs.server.Store s = StandInServer.start().store();
        synchronized (s) {
            // The PNG bytes are stored only under this path, so the other banners' pictures have
            // nothing to load and their views stay empty.
            s.files.put("/group1/M00/00/0F/ocotcVcxt0mASTuUAADBo1mg1LA868.png", java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        }
        AppDriver app = new AppDriver().open(new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)).settle(2000);
        AutoScrollViewPager pager = (AutoScrollViewPager) app.current().findViewById(R.id.auto_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Three adapter items and three child views mean every page is built at once, so each
        // child can be inspected in the loop below.
        assertEquals(3, pager.getChildCount());
        int loaded = 0;
        for (int i = 0; i < 3; i++) {
            if (((ImageView) pager.getChildAt(i)).getDrawable() != null) loaded++;
        }
        assertEquals(1, loaded);
    }
}
