package com.quavovo.kushow.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The works cache's store (WorksCache): past its size the least recently used work goes; reopened, it keeps its works. */
public class DiskCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theLeastRecentlyUsedEntryGoesPastTheSizeAndEntriesOutliveAReopen() throws IOException {
        File dir = folder.getRoot();
        DiskCache cache = DiskCache.open(dir, 1, 1, 10);
        put(cache, "1.v", 4);
        put(cache, "2.v", 4);
        cache.get("1.v").getInputStream(0).close(); // 1.v is used again: 2.v is now the least recently used
        put(cache, "3.v", 4);
        assertNull(cache.get("2.v"));
        assertFalse(new File(dir, "2.v").exists());
        assertEquals(8, cache.size());

        assertTrue(new File(dir, "4.v.temp").createNewFile()); // a download in progress is no entry
        DiskCache reopened = DiskCache.open(dir, 1, 1, 10);
        assertNotNull(reopened.get("1.v"));
        assertNotNull(reopened.get("3.v"));
        assertEquals(8, reopened.size());
    }

    @Test
    public void closingEmptiesTheFolderButTheDownloads() throws IOException {
        File dir = folder.getRoot();
        DiskCache cache = DiskCache.open(dir, 1, 1, 100);
        put(cache, "1.v", 4);
        assertTrue(new File(dir, "2.v").createNewFile()); // a posted work's copy (DraftSaveTask), no entry yet
        assertTrue(new File(dir, "3.v.temp").createNewFile());
        cache.close();
        assertFalse(new File(dir, "1.v").exists());
        assertFalse(new File(dir, "2.v").exists());
        assertTrue(new File(dir, "3.v.temp").exists());
        assertEquals(0, DiskCache.open(dir, 1, 1, 100).size());
    }

    private static void put(DiskCache cache, String key, int bytes) throws IOException {
        DiskCache.CacheEditor editor = cache.edit(key);
        OutputStream out = editor.newOutputStream(0);
        out.write(new byte[bytes]);
        out.close();
        editor.commit();
    }
}
