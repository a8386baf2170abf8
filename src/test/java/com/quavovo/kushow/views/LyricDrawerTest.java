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

/** Lyric timing past the last line's start, where the dub, chorus and live tests never play: the last line stays shown. */
@RunWith(RobolectricTestRunner.class)
public class LyricDrawerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theLastLineStaysAfterItBegins() throws Exception {
        File lrc = tmp.newFile("5.l");
        Files.write(lrc.toPath(), "[500,1000]<0,1000>one\n[1500,1000]<0,1000>two\n[2500,800]<0,800>three\n"
                .getBytes(StandardCharsets.UTF_8));
        LyricDrawer drawer = new LyricDrawer(RuntimeEnvironment.getApplication());
        drawer.loadLyrics(lrc.getPath(), false);
        assertEquals(2, drawer.findLineIndex(9000));
    }
}
