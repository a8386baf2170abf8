/*
 * Builds small MP4 files byte by byte and runs Mp4TrackReader on them. mp4() nests ftyp, mdat and
 * a moov whose track holds an avc1 sample entry with an avcC box, so the reader has to walk past
 * mdat and several sibling boxes to reach the SPS and PPS. box() and cat() are the only builders:
 * each box is a 4-byte big-endian size counting its own 8-byte header, then a 4-byte type, then
 * its body. The second test expects an IOException both for a track with no sample description and
 * for a box whose size runs past the end of the file.
 */
package com.quavovo.kushow.filterandrecord.media;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

/** The MP4 box walk that chorus recording reads a performer's take with: SPS and PPS out of the H.264 track. */
public class Mp4TrackReaderTest {
    static final byte[] SPS = {0x67, 0x42, (byte) 0xc0, 0x1e, (byte) 0xda, 0x07, (byte) 0x80};
    static final byte[] PPS = {0x68, (byte) 0xce, 0x3c, (byte) 0x80};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void findsTheParameterSetsOfTheVideoTrackBehindOtherBoxes() throws Exception {
        File file = tmp.newFile("take.mp4");
        // The 100 zero bytes of mdat come before moov, so the reader must skip a box by its size
        // to find the track.
        Files.write(file.toPath(), mp4(SPS, PPS, new byte[100]));
        Mp4TrackReader reader = new Mp4TrackReader(file.getPath());
        reader.parse();
        // The parameter sets read back must equal the ones written, byte for byte.
        assertArrayEquals(SPS, reader.getSampleDescription().getSps());
        assertArrayEquals(PPS, reader.getSampleDescription().getPps());
        reader.close();
    }

    @Test
    public void refusesAFileWithoutAnH264TrackOrWithABoxPastItsParent() throws Exception {
        File noVideo = tmp.newFile("audio.mp4");
        // The trak box holds only 8 zero bytes and no mdia path, so no sample description exists.
        Files.write(noVideo.toPath(), cat(box("ftyp", "isom".getBytes(StandardCharsets.US_ASCII)), box("moov", box("trak", new byte[8]))));
        File cut = tmp.newFile("cut.mp4");
        byte[] whole = mp4(SPS, PPS, new byte[0]);
        // ISO-8859-1 maps each byte to one char, so indexOf gives the byte offset of "moov"; 4
        // bytes before it is moov's size field, which is set to the whole file's length so the box
        // claims to run past the end.
        ByteBuffer.wrap(whole).putInt(new String(whole, StandardCharsets.ISO_8859_1).indexOf("moov") - 4, whole.length);
        Files.write(cut.toPath(), whole);
        for (File f : new File[]{noVideo, cut}) {
            try {
                new Mp4TrackReader(f.getPath()).parse();
                // Reached only if parse returned normally; the file name shows which case was
                // accepted.
                fail(f.getName());
            } catch (IOException expected) {
                // no sample description, or a bad box size
            }
        }
    }

    /** ftyp, mdat, then moov/trak/mdia/minf/stbl/stsd with one avc1 entry whose avcC holds the SPS and PPS. */
    public static byte[] mp4(byte[] sps, byte[] pps, byte[] mdat) {
        ByteArrayOutputStream avcC = new ByteArrayOutputStream();
        // The avcC body starts with a version byte, then copies SPS bytes 1 to 3 into its header.
        avcC.write(1);
        avcC.write(sps[1]);
        avcC.write(sps[2]);
        avcC.write(sps[3]);
        avcC.write(0xff);
        avcC.write(0xe1);
        // Each parameter set is preceded by its length as two big-endian bytes; write keeps only
        // the low 8 bits, so a 7-byte SPS gives 0 then 7.
        avcC.write(sps.length >> 8);
        avcC.write(sps.length);
        avcC.write(sps, 0, sps.length);
        avcC.write(1);
        avcC.write(pps.length >> 8);
        avcC.write(pps.length);
        avcC.write(pps, 0, pps.length);
        // 78 zero bytes fill the sample entry's fixed fields ahead of its avcC child box.
        byte[] avc1 = box("avc1", cat(new byte[78], box("avcC", avcC.toByteArray())));
        // The stsd body is 4 bytes of version and flags, then an entry count of 1 as a big-endian
        // int.
        byte[] stsd = box("stsd", cat(new byte[]{0, 0, 0, 0, 0, 0, 0, 1}, avc1));
        // Zero-filled stts, mdhd and mvhd boxes are siblings the walk has to step over by their
        // sizes.
        byte[] stbl = box("stbl", cat(box("stts", new byte[8]), stsd));
        byte[] mdia = box("mdia", cat(box("mdhd", new byte[24]), box("minf", stbl)));
        return cat(box("ftyp", "isom".getBytes(StandardCharsets.US_ASCII)), box("mdat", mdat),
                box("moov", cat(box("mvhd", new byte[100]), box("trak", mdia))));
    }

    static byte[] box(String type, byte[] body) {
        // The size counts the 8-byte header too: a 4-byte ftyp body gives a 12-byte box that
        // starts with size 12.
        return ByteBuffer.allocate(8 + body.length).putInt(8 + body.length).put(type.getBytes(StandardCharsets.US_ASCII)).put(body).array();
    }

    static byte[] cat(byte[]... parts) {
        // Joins the parts in argument order, with no separators.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }
}
