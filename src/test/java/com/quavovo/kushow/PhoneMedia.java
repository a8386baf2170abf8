/*
 * read finds the top-level moov box and hands its body to Mp4, which walks its children with each.
 * From each trak, leaves flattens the nested boxes into one map that Track.of turns into a
 * MediaFormat and parallel per-sample arrays of file offset, size and time. The Extractor shadow
 * keeps an Mp4, an open file and one sample cursor per track between setDataSource and release.
 * The Retriever shadow builds its Mp4 the same way but falls back to it only where Robolectric's
 * registered data gives nothing.
 */
package com.quavovo.kushow;

import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * The phone's media framework (Robolectric's answers only what a test told it): MediaExtractor and MediaMetadataRetriever
 * read the MP4 file they are given, its duration, tracks (H.264 and AAC, with their codec data) and samples out of its
 * boxes; H.264 samples come out with start codes, as the platform gives them. Another file has no tracks. A retriever's
 * frame is a grey picture of the video's size, as the phone's decoder (ShadowH264Decoder) draws. Listed in
 * robolectric.properties.
 */
public final class PhoneMedia {
    private PhoneMedia() {
    }

    /** An MP4 file's movie duration and tracks, or null for a file that is no MP4 (no moov box). */
    public static Mp4 read(String path) {
        // Try-with-resources closes the file on every return, including the early nulls.
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            // Each step reads an unsigned 32-bit big-endian size and a 4-byte type, then jumps by
            // size; the walk stops once fewer than 8 bytes remain.
            for (long pos = 0, size; pos + 8 <= f.length(); pos += size) {
                f.seek(pos);
                size = f.readInt() & 0xffffffffL;
                byte[] type = new byte[4];
                f.readFully(type);
                // A size under 8 would never move pos past the header, so it ends the search with
                // null rather than looping.
                if (size < 8) return null;
                if (new String(type, StandardCharsets.ISO_8859_1).equals("moov")) {
                    byte[] moov = new byte[(int) size - 8];
                    f.readFully(moov);
                    return new Mp4(ByteBuffer.wrap(moov));
                }
            }
        } catch (IOException | RuntimeException e) {
            // An I/O error, or any runtime error from bad lengths, such as a negative array size,
            // an index past a buffer or a zero timescale in Mp4, counts as no MP4.
            return null;
        }
        return null;
    }

    /** The boxes inside a box's body, in order: type and body. */
    static void each(ByteBuffer b, BiConsumer<String, ByteBuffer> f) {
        // p is an absolute index into b, starting at its position; b's own position and limit are
        // never changed.
        for (int p = b.position(), size; p + 8 <= b.limit(); p += size) {
            size = b.getInt(p);
            // The first box whose size is under 8 or runs past the parent's limit ends the walk,
            // dropping it and every box after it.
            if (size < 8 || p + size > b.limit()) return;
            byte[] type = new byte[4];
            for (int i = 0; i < 4; i++) type[i] = b.get(p + 4 + i);
            // The duplicate and slice give the callback a buffer whose index 0 is the first byte
            // after the 8-byte header. For example, a box at 100 with size 24 yields a body whose
            // indices 0 to 15 map to 108 to 123.
            ByteBuffer body = b.duplicate();
            body.limit(p + size).position(p + 8);
            f.accept(new String(type, StandardCharsets.ISO_8859_1), body.slice());
        }
    }

    public static class Mp4 {
        /**
         * Stays 0 when moov has no mvhd.
         */
        public long durationUs;
        public final List<Track> tracks = new ArrayList<>();

        Mp4(ByteBuffer moov) {
            each(moov, (type, body) -> {
                if (type.equals("mvhd")) {
                    // A version 1 box uses 64-bit creation and modification times, which moves the
                    // timescale from 12 to 20 and the duration from 16 to 24.
                    boolean v1 = body.get(0) == 1;
                    long units = v1 ? body.getLong(24) : body.getInt(16) & 0xffffffffL;
                    // Multiplying before dividing keeps sub-unit precision; for example, duration
                    // 5000 at timescale 1000 gives 5,000,000 µs.
                    durationUs = units * 1000000 / body.getInt(v1 ? 20 : 12);
                } else if (type.equals("trak")) {
                    Map<String, ByteBuffer> boxes = new HashMap<>();
                    leaves(body, boxes);
                    Track t = Track.of(boxes);
                    // Tracks that Track.of rejects are left out, so an index into tracks can
                    // differ from the trak's position in the file.
                    if (t != null) tracks.add(t);
                }
            });
        }

        /**
         * Recurses through mdia, minf and stbl and stores every other box by its type, so a
         * repeated type keeps only the last one seen.
         */
        private static void leaves(ByteBuffer b, Map<String, ByteBuffer> out) {
            each(b, (type, body) -> {
                if (Arrays.asList("mdia", "minf", "stbl").contains(type)) leaves(body, out);
                else out.put(type, body);
            });
        }

        /**
         * Gives the first matching track in list order, or null when none matches.
         */
        public Track track(String mimePrefix) {
            for (Track t : tracks) if (t.format.getString(MediaFormat.KEY_MIME).startsWith(mimePrefix)) return t;
            return null;
        }
    }

    /** A track's format and, for each sample, its offset in the file, size and time. */
    public static class Track {
        public MediaFormat format;
        boolean avc;
        /**
         * offsets, timesUs and sizes are parallel arrays indexed by sample number.
         */
        long[] offsets, timesUs;
        int[] sizes;

        static Track of(Map<String, ByteBuffer> b) {
            // Each body starts after its 8-byte header, so the offsets below count from the full
            // box's version and flags bytes.
            ByteBuffer mdhd = b.get("mdhd"), stsd = b.get("stsd"), stts = b.get("stts"), stsc = b.get("stsc"), stsz = b.get("stsz");
            ByteBuffer stco = b.containsKey("stco") ? b.get("stco") : b.get("co64");
            // Lacking any one of these tables drops the whole track.
            if (mdhd == null || stsd == null || stts == null || stsc == null || stsz == null || stco == null) return null;
            Track t = new Track();
            // In stsd, the entry count sits at 4 and the first sample entry's size at 8 and its
            // type at 12; only this first entry is read.
            String entry = fourcc(stsd, 12);
            Map<String, ByteBuffer> children = new HashMap<>();
            if (entry.startsWith("avc")) {
                t.avc = true;
                // In a visual sample entry, the width and height sit at 40 and 42 and are read as
                // unsigned 16-bit values.
                t.format = MediaFormat.createVideoFormat("video/avc", stsd.getShort(40) & 0xffff, stsd.getShort(42) & 0xffff);
                // The visual entry's fixed fields take 78 bytes after its header at 16, so its
                // child boxes start at 94 and span the entry size minus 86; at clamps that span to
                // stsd.
                each(at(stsd, 16 + 78, stsd.getInt(8) - 86), children::put);
                ByteBuffer avcC = children.get("avcC");
                if (avcC != null) {
                    // Bytes 0 to 4 of avcC hold version, profile, compatibility, level and NAL
                    // length size; the low 5 bits of byte 5 give the SPS count.
                    avcC.position(5);
                    t.format.setByteBuffer("csd-0", unit(avcC, avcC.get() & 0x1f));
                    // unit consumes every SPS, leaving the position on the PPS count byte. csd-0
                    // is the first SPS and csd-1 the first PPS; without avcC the format gets
                    // neither.
                    t.format.setByteBuffer("csd-1", unit(avcC, avcC.get() & 0xff));
                }
            } else if (entry.equals("mp4a")) {
                // Channel count sits at 32, and the sample rate is the high 16 bits of the 16.16
                // value at 40.
                t.format = MediaFormat.createAudioFormat("audio/mp4a-latm", stsd.getShort(40) & 0xffff, stsd.getShort(32) & 0xffff);
                // The audio entry's fixed part is 28 bytes, so its children start at 44 and span
                // the entry size minus 36.
                each(at(stsd, 16 + 28, stsd.getInt(8) - 36), children::put);
                ByteBuffer esds = children.get("esds");
                // After the 4 version and flags bytes come descriptors: a tag byte, then a length.
                // After the header, a tag 3 steps over its 3 fixed bytes into its children and a
                // tag 4 over its 13 fixed bytes; any other tag is skipped by its whole length.
                for (int p = 4, tag, len, c; esds != null && p < esds.limit(); p += tag == 3 ? 3 : tag == 4 ? 13 : len) {
                    tag = esds.get(p++);
                    len = 0;
                    do {
                        c = esds.get(p++) & 0xff;
                        // Each length byte adds 7 bits, and its top bit says another byte follows;
                        // for example, 0x81 0x02 gives 1 << 7 | 2 = 130.
                        len = len << 7 | c & 0x7f;
                    } while (c >= 0x80);
                    if (tag == 5) {
                        // The body is copied from the backing array using arrayOffset, because the
                        // slice shares the array with the moov buffer.
                        t.format.setByteBuffer("csd-0", ByteBuffer.wrap(Arrays.copyOfRange(esds.array(), esds.arrayOffset() + p, esds.arrayOffset() + p + len)));
                        break;
                    }
                }
            } else {
                return null;
            }
            long scale = mdhd.get(0) == 1 ? mdhd.getInt(20) : mdhd.getInt(12);
            // A fixed size of 0 means a per-sample size table follows from 12, with the sample
            // count at 8.
            int n = stsz.getInt(8), fixed = stsz.getInt(4);
            t.sizes = new int[n];
            t.offsets = new long[n];
            t.timesUs = new long[n];
            int max = 0;
            // The largest sample becomes KEY_MAX_INPUT_SIZE, so a reader can size one buffer for
            // every sample.
            for (int i = 0; i < n; i++) max = Math.max(max, t.sizes[i] = fixed != 0 ? fixed : stsz.getInt(12 + 4 * i));
            long time = 0;
            // Each stts run is a count at 8+8e and a delta at 12+8e. For example, at timescale
            // 44100 and delta 1024, sample 1 falls at 1024000000 / 44100 = 23219 µs. Samples the
            // table doesn't reach keep time 0.
            for (int e = 0, i = 0; e < stts.getInt(4); e++) {
                for (int k = 0; k < stts.getInt(8 + 8 * e) && i < n; k++, i++) {
                    t.timesUs[i] = time * 1000000 / scale;
                    time += stts.getInt(12 + 8 * e);
                }
            }
            // True only when the offsets came from co64, which then holds 64-bit entries.
            boolean wide = !b.containsKey("stco");
            int chunks = stco.getInt(4), runs = stsc.getInt(4);
            // Chunks are numbered from 1, as stsc's first-chunk fields are, and r is the run that
            // holds chunk c.
            for (int c = 1, i = 0, r = 0; c <= chunks && i < n; c++) {
                while (r + 1 < runs && stsc.getInt(8 + 12 * (r + 1)) <= c) r++;
                long offset = wide ? stco.getLong(8 + 8 * (c - 1)) : stco.getInt(8 + 4 * (c - 1)) & 0xffffffffL;
                for (int k = 0; k < stsc.getInt(12 + 12 * r) && i < n; k++, i++) {
                    t.offsets[i] = offset;
                    // A chunk's samples lie back to back, so each offset is the previous one plus
                    // the previous sample's size.
                    offset += t.sizes[i];
                }
            }
            // The track's own duration, with the same version switch and the track's own
            // timescale.
            t.format.setLong(MediaFormat.KEY_DURATION, (mdhd.get(0) == 1 ? mdhd.getLong(24) : mdhd.getInt(16) & 0xffffffffL) * 1000000 / scale);
            t.format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, max);
            return t;
        }

        private static ByteBuffer at(ByteBuffer b, int from, int length) {
            ByteBuffer d = b.duplicate();
            // Clamped to b's limit, and after the slice, index 0 is b's index from.
            d.position(from).limit(Math.min(b.limit(), from + length));
            return d.slice();
        }

        /** The first of count parameter sets (each a 2-byte length and the unit) at b's position, with a start code; skips the rest. */
        private static ByteBuffer unit(ByteBuffer b, int count) {
            ByteBuffer first = null;
            for (int i = 0; i < count; i++) {
                // Each unit's 2-byte length is unsigned, and every one of the count units is read,
                // so the position ends past all of them.
                byte[] u = new byte[b.getShort() & 0xffff];
                b.get(u);
                if (first == null) first = ByteBuffer.wrap(cat(new byte[]{0, 0, 0, 1}, u));
            }
            return first;
        }

        private static String fourcc(ByteBuffer b, int at) {
            byte[] t = new byte[4];
            for (int i = 0; i < 4; i++) t[i] = b.get(at + i);
            return new String(t, StandardCharsets.ISO_8859_1);
        }
    }

    static byte[] cat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** The platform's extractor, over an MP4 file's sample tables. */
    @Implements(MediaExtractor.class)
    public static class Extractor {
        private Mp4 mp4;
        private RandomAccessFile file;
        /**
         * Both arrays stay empty for a file that isn't an MP4, so getTrackCount gives 0 and
         * getSampleTrackIndex gives -1.
         */
        private int[] next = new int[0];
        private boolean[] selected = new boolean[0];

        @Implementation
        protected void setDataSource(String path) throws IOException {
            mp4 = read(path);
            if (mp4 != null) {
                // The file stays open for readSampleData until release closes it.
                file = new RandomAccessFile(path, "r");
                next = new int[mp4.tracks.size()];
                selected = new boolean[next.length];
            }
        }

        @Implementation
        protected int getTrackCount() {
            return next.length;
        }

        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            return mp4.tracks.get(index).format;
        }

        @Implementation
        protected void selectTrack(int index) {
            selected[index] = true;
        }

        @Implementation
        protected void unselectTrack(int index) {
            selected[index] = false;
        }

        /** The selected track whose next sample comes first in time; -1 at the end. */
        @Implementation
        protected int getSampleTrackIndex() {
            int best = -1;
            for (int i = 0; i < next.length; i++) {
                Track t = mp4.tracks.get(i);
                // Picks the earliest next sample among the selected tracks that still have
                // samples, and a tie goes to the lower index. For example, video at 40000 µs and
                // audio at 23219 µs gives the audio track.
                if (selected[i] && next[i] < t.sizes.length && (best < 0 || t.timesUs[next[i]] < mp4.tracks.get(best).timesUs[next[best]])) best = i;
            }
            return best;
        }

        @Implementation
        protected long getSampleTime() {
            int i = getSampleTrackIndex();
            return i < 0 ? -1 : mp4.tracks.get(i).timesUs[next[i]];
        }

        @Implementation
        protected int getSampleFlags() {
            // Every sample is reported as a sync sample.
            return getSampleTrackIndex() < 0 ? 0 : MediaExtractor.SAMPLE_FLAG_SYNC;
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            int i = getSampleTrackIndex();
            if (i < 0) return -1;
            Track t = mp4.tracks.get(i);
            byte[] sample = new byte[t.sizes[next[i]]];
            try {
                file.seek(t.offsets[next[i]]);
                file.readFully(sample);
            } catch (IOException e) {
                return -1;
            }
            // MP4 stores AVC samples as NAL units, each with a 4-byte length prefix, and each
            // prefix is overwritten in place by 00 00 00 01. len is read before the overwrite, so
            // p lands on the next prefix: a 5-byte unit then a 3-byte unit step p through 0, 9 and
            // 16.
            for (int p = 0, len; t.avc && p + 4 <= sample.length; p += 4 + len) {
                len = ByteBuffer.wrap(sample).getInt(p);
                sample[p] = sample[p + 1] = sample[p + 2] = 0;
                sample[p + 3] = 1;
            }
            buffer.clear();
            buffer.position(offset);
            // flip sets the limit to offset plus the length, and the position is then reset to
            // offset, so the data spans exactly that range; a buffer too small makes put throw.
            buffer.put(sample).flip().position(offset);
            return sample.length;
        }

        @Implementation
        protected boolean advance() {
            int i = getSampleTrackIndex();
            // Only the track whose sample was current moves on; the result says whether any
            // selected sample remains.
            if (i >= 0) next[i]++;
            return getSampleTrackIndex() >= 0;
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // Every track, selected or not, moves to its last sample at or before timeUs, or to
            // sample 0 when timeUs is earlier; mode is ignored, since every sample counts as sync.
            for (int i = 0; i < next.length; i++) {
                long[] times = mp4.tracks.get(i).timesUs;
                int k = 0;
                while (k + 1 < times.length && times[k + 1] <= timeUs) k++;
                next[i] = k;
            }
        }

        @Implementation
        protected void release() {
            try {
                if (file != null) file.close();
            } catch (IOException ignored) {
                // closed already
            }
            // Cleared so that a second release does nothing.
            file = null;
        }
    }

    /** The platform's retriever: duration, video size and tracks of an MP4 file; what a test registered comes first. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        private Mp4 mp4;

        @Override
        @Implementation
        protected void setDataSource(String path) {
            // Calling super keeps whatever a test registered for this path reachable.
            super.setDataSource(path);
            mp4 = read(path);
        }

        @Override
        @Implementation
        protected String extractMetadata(int key) {
            String told = super.extractMetadata(key);
            // A value a test registered wins; otherwise values come only from the parsed MP4, and
            // null is given when the file isn't one.
            if (told != null || mp4 == null) return told;
            Track video = mp4.track("video/");
            switch (key) {
                // Milliseconds as a decimal string; for example, 5,000,000 µs gives "5000".
                case MediaMetadataRetriever.METADATA_KEY_DURATION: return String.valueOf(mp4.durationUs / 1000);
                case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO: return video != null ? "yes" : null;
                case MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO: return mp4.track("audio/") != null ? "yes" : null;
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH: return video == null ? null : String.valueOf(video.format.getInteger(MediaFormat.KEY_WIDTH));
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT: return video == null ? null : String.valueOf(video.format.getInteger(MediaFormat.KEY_HEIGHT));
                default: return null;
            }
        }

        @Override
        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            Bitmap told = super.getFrameAtTime(timeUs, option);
            Track video = mp4 == null ? null : mp4.track("video/");
            // A registered frame wins; null comes back when there is no MP4 or it has no video
            // track.
            if (told != null || video == null) return told;
            Bitmap frame = Bitmap.createBitmap(video.format.getInteger(MediaFormat.KEY_WIDTH), video.format.getInteger(MediaFormat.KEY_HEIGHT), Bitmap.Config.ARGB_8888);
            // Fills the bitmap with opaque mid-grey in ARGB.
            frame.eraseColor(0xff808080);
            return frame;
        }

        @Override
        @Implementation
        protected Bitmap getFrameAtTime() {
            // Delegates with -1 and the closest-sync option, so the no-argument form gets the same
            // fallback.
            return getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        }
    }
}
