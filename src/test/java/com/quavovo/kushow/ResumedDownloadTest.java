package com.quavovo.kushow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;

/**
 * The feed's download resumed from a part that already holds the whole work: the server refuses the offset (416)
 * and the download starts again from 0, keeping the work at its served size. A class of its own, so that the app starts afresh.
 */
@RunWith(RobolectricTestRunner.class)
public class ResumedDownloadTest {
    @Test
    public void aPartHoldingTheWholeWorkIsLoadedAgainFromTheStart() throws IOException {
        SettingsTest.signedInFollowingBen();
        File kept = SettingsTest.keptAfterPart(3 << 20);
        new AppDriver().phone().launch().until(kept::exists);
        assertEquals(3 << 20, kept.length());
    }
}
