// Stand-in for the native MP4 writer behind JNI.pack.Mp4Muxer (the app names no library for it),
// as a Robolectric shadow, written from its callers and the MP4 file format (ISO/IEC 14496-12/-15).
// It writes a plain MP4: ftyp, mdat with the samples as they come, and at close the moov with one
// trak for each track added: H.264 (avc1 + avcC from the SPS and PPS of the track's first unit; each
// sample's start codes become 4-byte lengths; a sample's pts is its duration in ms, as the recorders
// give it) and AAC (mp4a + esds; 1024 samples a frame at the rate of its AudioSpecificConfig, or of
// 44.1 kHz stereo where the track's first unit is none), one sample a chunk.
package stubs.natives;

import JNI.pack.Mp4Muxer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = Mp4Muxer.class, isInAndroidSdk = false)
public class ShadowMp4Muxer {
    private static RandomAccessFile file;
    private static Track video, audio;
    private static long mdatAt;
    public static int videoSamples, audioSamples;
    public static long bytesWritten;

    /** One track: its sample entry (avc1 or mp4a), time scale, and each sample's offset, size and duration. */
    private static class Track {
        byte[] entry;
        int timescale;
        boolean sound;
        int width, height;
        final List<long[]> samples = new ArrayList<>();
    }

    @Implementation
    public static void createMp4File(String path) {
        closeMp4File();
        videoSamples = audioSamples = 0;
        bytesWritten = 0;
        try {
            file = new RandomAccessFile(path, "rw");
            file.setLength(0);
            file.write(box("ftyp", "isom".getBytes(StandardCharsets.US_ASCII), u32(512), "isomiso2avc1mp41".getBytes(StandardCharsets.US_ASCII)));
            mdatAt = file.getFilePointer();
            file.write(u32(8));
            file.write("mdat".getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
    }

    /** The NAL units of Annex B data (start codes of 3 or 4 bytes), without their start codes. */
    static List<byte[]> units(byte[] data, int length) {
        List<byte[]> out = new ArrayList<>();
        int start = -1;
        for (int i = 0; i + 2 < length; i++) {
            if (data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1) {
                if (start >= 0) out.add(Arrays.copyOfRange(data, start, i > 0 && data[i - 1] == 0 ? i - 1 : i));
                start = i + 3;
                i += 2;
            }
        }
        if (start < 0) start = 0; // no start codes: one unit
        if (start < length) out.add(Arrays.copyOfRange(data, start, length));
        return out;
    }

    @Implementation
    public static void mp4AddH264Track(byte[] config, int length, int width, int height, float frameRate) {
        byte[] sps = null, pps = null;
        for (byte[] u : units(config, length)) {
            if (u.length > 3 && (u[0] & 0x1f) == 7 && sps == null) sps = u;
            if (u.length > 0 && (u[0] & 0x1f) == 8 && pps == null) pps = u;
        }
        if (sps == null || pps == null) return; // no parameter sets: no track a player could read
        ByteArrayOutputStream avcC = new ByteArrayOutputStream();
        avcC.write(1);
        avcC.write(sps, 1, 3);
        avcC.write(0xff);
        avcC.write(0xe1);
        avcC.write(u16(sps.length), 0, 2);
        avcC.write(sps, 0, sps.length);
        avcC.write(1);
        avcC.write(u16(pps.length), 0, 2);
        avcC.write(pps, 0, pps.length);
        video = new Track();
        video.timescale = 1000;
        video.width = width;
        video.height = height;
        video.entry = box("avc1", new byte[6], u16(1), new byte[16], u16(width), u16(height), u32(0x480000), u32(0x480000),
                new byte[4], u16(1), new byte[32], u16(0x18), u16(0xffff), box("avcC", avcC.toByteArray()));
        video.samples.clear();
    }

    @Implementation
    public static void mp4WriteH264Data(byte[] data, int length, long pts) {
        if (video == null || data == null) return;
        ByteArrayOutputStream sample = new ByteArrayOutputStream();
        for (byte[] u : units(data, length)) {
            sample.write(u32(u.length), 0, 4);
            sample.write(u, 0, u.length);
        }
        if (write(video, sample.toByteArray(), pts > 0 ? pts : 40)) videoSamples++;
    }

    @Implementation
    public static void mp4AddAACTrack(byte[] config, int length) {
        // AudioSpecificConfig: 5 bits object type, 4 bits rate index, 4 bits channels
        boolean asc = config != null && length >= 2 && length <= 5 && (config[0] & 0xff) >> 3 == 2;
        byte[] spec = asc ? Arrays.copyOf(config, length) : new byte[]{0x12, 0x10};
        int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        int rate = rates[Math.min(12, ((spec[0] & 7) << 1) | (spec[1] & 0xff) >> 7)];
        int channels = (spec[1] >> 3) & 0xf;
        byte[] decoderConfig = cat(new byte[]{0x40, 0x15, 0, 0x30, 0}, u32(128000), u32(128000), new byte[]{5, (byte) spec.length}, spec);
        byte[] es = cat(new byte[]{0, 1, 0, 4, (byte) decoderConfig.length}, decoderConfig, new byte[]{6, 1, 2});
        audio = new Track();
        audio.sound = true;
        audio.timescale = rate;
        audio.entry = box("mp4a", new byte[6], u16(1), new byte[8], u16(channels), u16(16), new byte[4], u32(rate << 16),
                box("esds", new byte[4], new byte[]{3, (byte) es.length}, es));
    }

    @Implementation
    public static void mp4WriteAACData(byte[] data, int length, long pts) {
        if (audio != null && data != null && write(audio, Arrays.copyOf(data, length), 1024)) audioSamples++;
    }

    private static boolean write(Track track, byte[] sample, long duration) {
        if (file == null) return false;
        try {
            long at = file.length();
            file.seek(at);
            file.write(sample);
            bytesWritten += sample.length;
            track.samples.add(new long[]{at, sample.length, duration});
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Implementation
    public static void closeMp4File() {
        if (file == null) return;
        try {
            long end = file.length();
            file.seek(mdatAt);
            file.write(u32((int) (end - mdatAt)));
            List<byte[]> traks = new ArrayList<>();
            long movie = 0;
            for (Track t : new Track[]{video, audio}) {
                if (t == null || t.samples.isEmpty()) continue;
                long duration = 0;
                for (long[] s : t.samples) duration += s[2];
                movie = Math.max(movie, duration * 1000 / t.timescale);
                traks.add(trak(t, traks.size() + 1, duration));
            }
            for (int i = 0; i < traks.size(); i++) {
                traks.set(i, patchDuration(traks.get(i), movie));
            }
            byte[] mvhd = box("mvhd", new byte[12], u32(1000), u32((int) movie), u32(0x10000), u16(0x100), new byte[10], matrix(),
                    new byte[24], u32(traks.size() + 1));
            file.seek(end);
            file.write(box("moov", mvhd, cat(traks.toArray(new byte[0][]))));
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        file = null;
        video = audio = null;
    }

    private static byte[] trak(Track t, int id, long duration) {
        int n = t.samples.size(), runs = 0;
        ByteBuffer stts = ByteBuffer.allocate(8 + 8 * n);
        ByteBuffer stsz = ByteBuffer.allocate(12 + 4 * n).putInt(0).putInt(0).putInt(n);
        ByteBuffer stco = ByteBuffer.allocate(8 + 4 * n).putInt(0).putInt(n);
        for (int i = 0; i < n; i++) {
            long[] s = t.samples.get(i);
            if (i == 0 || s[2] != t.samples.get(i - 1)[2]) runs++; // a run of equal durations is one entry
            stts.putInt(8 * runs, stts.getInt(8 * runs) + 1).putInt(8 * runs + 4, (int) s[2]);
            stsz.putInt((int) s[1]);
            stco.putInt((int) s[0]);
        }
        stts.putInt(4, runs);
        byte[] stbl = box("stbl", box("stsd", u32(0), u32(1), t.entry), box("stts", Arrays.copyOf(stts.array(), 8 + 8 * runs)),
                box("stsc", u32(0), u32(1), u32(1), u32(1), u32(1)), box("stsz", stsz.array()), box("stco", stco.array()));
        byte[] header = t.sound ? box("smhd", new byte[8]) : box("vmhd", u32(1), new byte[8]);
        byte[] minf = box("minf", header, box("dinf", box("dref", u32(0), u32(1), box("url ", u32(1)))), stbl);
        byte[] hdlr = box("hdlr", new byte[8], (t.sound ? "soun" : "vide").getBytes(StandardCharsets.US_ASCII), new byte[13]);
        byte[] mdhd = box("mdhd", new byte[12], u32(t.timescale), u32((int) duration), u16(0x55c4), new byte[2]);
        byte[] tkhd = box("tkhd", u32(3), new byte[8], u32(id), new byte[4], u32(0), new byte[12], u16(t.sound ? 0x100 : 0),
                new byte[2], matrix(), u32(t.width << 16), u32(t.height << 16));
        return box("trak", tkhd, box("mdia", mdhd, hdlr, minf));
    }

    /** Sets the movie-time duration of a trak's tkhd (at byte 8 + 8 + 20 of the trak). */
    private static byte[] patchDuration(byte[] trak, long movie) {
        ByteBuffer.wrap(trak).putInt(36, (int) movie);
        return trak;
    }

    private static byte[] matrix() {
        return ByteBuffer.allocate(36).putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x10000).putInt(0).putInt(0).putInt(0)
                .putInt(0x40000000).array();
    }

    static byte[] box(String type, byte[]... body) {
        byte[] b = cat(body);
        return cat(u32(8 + b.length), type.getBytes(StandardCharsets.US_ASCII), b);
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    private static byte[] u32(int v) {
        return ByteBuffer.allocate(4).putInt(v).array();
    }

    private static byte[] u16(int v) {
        return new byte[]{(byte) (v >> 8), (byte) v};
    }

    @Resetter
    public static void reset() {
        closeMp4File();
        videoSamples = audioSamples = 0;
        bytesWritten = 0;
    }
}
