package com.quavovo.kushow.filterandrecord.media;

import java.nio.ByteBuffer;

/**
 * Parses the body of an stsd box (after its 8-byte header). For an avc1 or avc3 entry it reads the
 * first SPS and PPS out of the entry's avcC box.
 */
public class StsdBoxParser {
    /**
     * Entry header (8), reserved (6), data reference index (2) and the visual sample fields (70)
     * come before an avc1 entry's child boxes.
     */
    private static final int visualEntryHeader = 86;
    private ByteBuffer body;
    private byte[] sps;
    private byte[] pps;

    public StsdBoxParser(byte[] body) {
        this.body = ByteBuffer.wrap(body);
    }

    /**
     * Returns true when both an SPS and a PPS were found. A truncated box gives false.
     */
    public boolean parse() {
        try {
            // version and flags, then the entry count
            body.position(4);
            int entries = body.getInt();
            int entryStart = 8;
            for (int i = 0; i < entries; i++) {
                int entrySize = body.getInt(entryStart);
                String type = fourcc(entryStart + 4);
                if (type.equals("avc1") || type.equals("avc3")) {
                    int child = entryStart + visualEntryHeader;
                    while (child + 8 <= entryStart + entrySize) {
                        int childSize = body.getInt(child);
                        if (childSize < 8) {
                            break;
                        }
                        if (fourcc(child + 4).equals("avcC")) {
                            readAvcC(child + 8);
                            return sps != null && pps != null;
                        }
                        child += childSize;
                    }
                }
                if (entrySize < 8) {
                    break;
                }
                entryStart += entrySize;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * avcC: version, profile, compatibility, level, length size, then the SPS count (low 5 bits)
     * and each SPS as a 2-byte length plus data, then the PPS count and each PPS the same way.
     */
    private void readAvcC(int offset) {
        body.position(offset + 5);
        int spsCount = body.get() & 0x1f;
        for (int i = 0; i < spsCount; i++) {
            byte[] unit = readUnit();
            if (sps == null) {
                sps = unit;
            }
        }
        int ppsCount = body.get() & 0xff;
        for (int i = 0; i < ppsCount; i++) {
            byte[] unit = readUnit();
            if (pps == null) {
                pps = unit;
            }
        }
    }

    private byte[] readUnit() {
        byte[] unit = new byte[body.getShort() & 0xffff];
        body.get(unit);
        return unit;
    }

    private String fourcc(int offset) {
        return new String(new char[]{(char) body.get(offset), (char) body.get(offset + 1),
                (char) body.get(offset + 2), (char) body.get(offset + 3)});
    }

    public byte[] getSps() {
        return sps;
    }

    public byte[] getPps() {
        return pps;
    }
}
