package com.quavovo.kushow.ui.activity.video;

import com.quavovo.kushow.model.video.Draft;
import com.quavovo.kushow.util.PathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Which drafts the drafts box can open: a take needs its four recording files (a dub take also its dub audio), an MV its .mv and .star. */
@RunWith(RobolectricTestRunner.class)
public class DraftBoxRulesTest {
    @Test
    public void draftOpensOnlyWithTheFilesOfItsKind() throws Exception {
        DraftBoxActivity box = Robolectric.buildActivity(DraftBoxActivity.class).setup().get();
        Draft take = draft(1000, 0, "videoinfo.tmp", "timepts.tmp", "video.tmp");
        assertFalse(box.canPreviewDraft(take));
        new File(dir(take), "audio.tmp").createNewFile();
        assertTrue(box.canPreviewDraft(take));

        Draft dubTake = draft(2000, 1, "videoinfo.tmp", "timepts.tmp", "video.tmp", "audio.tmp");
        dubTake.dubId = 5;
        assertFalse(box.canPreviewDraft(dubTake));
        new File(PathUtils.getDubDir()).mkdirs();
        new File(PathUtils.getDraftDubDirPath(dubTake)).createNewFile();
        assertTrue(box.canPreviewDraft(dubTake));

        Draft mv = draft(3000, 0, "3000.mv");
        assertFalse(box.hasMvAndStar(mv));
        new File(dir(mv), "3000.star").createNewFile();
        assertTrue(box.hasMvAndStar(mv));

        // A draft kept flat (1500.v, 1500.cover) is moved into its own directory at start, cover included.
        new File(PathUtils.getDraftDir(), "1500.v").createNewFile();
        new File(PathUtils.getDraftDir(), "1500.cover").createNewFile();
        PathUtils.moveDraftFilesIntoFolders(PathUtils.getDraftDir()); // as HSingApplication.onCreate runs at every start
        assertTrue(new File(PathUtils.getDraftDir(), "1500/1500.cover").exists());
    }

    static Draft draft(long createTime, int vtype, String... files) throws Exception {
        Draft d = new Draft();
        d.createTime = createTime;
        d.vtype = vtype;
        dir(d).mkdirs();
        for (String f : files) new File(dir(d), f).createNewFile();
        return d;
    }

    static File dir(Draft d) {
        return new File(PathUtils.getDraftDir(), String.valueOf(d.createTime));
    }
}
