package com.quavovo.kushow.views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/** Lyric timing: the line shown is the last one begun before the playback time, also after a seek back. */
@RunWith(RobolectricTestRunner.class)
public class LyricDrawerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void lineFollowsThePlaybackTime() throws Exception {
        File lrc = tmp.newFile("5.l");
        Files.write(lrc.toPath(), "[ti:Moon]\n[500,1000]<0,500>one<500,500>x\n[1500,1000]<0,1000>two\n[2500,800]<0,800>three\n"
                .getBytes(StandardCharsets.UTF_8));
        LyricDrawer drawer = new LyricDrawer(RuntimeEnvironment.getApplication());
        drawer.loadLyrics(lrc.getPath(), false);
        assertEquals(0, drawer.findLineIndex(0));
        assertEquals(0, drawer.findLineIndex(1400));
        assertEquals(1, drawer.findLineIndex(1501));
        assertEquals(2, drawer.findLineIndex(9000));
        assertEquals(0, drawer.findLineIndex(600));
    }
}
