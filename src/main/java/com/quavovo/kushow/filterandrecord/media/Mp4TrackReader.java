package com.quavovo.kushow.filterandrecord.media;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;

/**
 * Reads an MP4 file's box tree (moov/trak/mdia/minf/stbl) down to the sample description of its
 * H.264 track.
 */
public class Mp4TrackReader {
    private static final List<String> containers = Arrays.asList("moov", "trak", "mdia", "minf", "stbl");
    private RandomAccessFile file;
    private StsdBoxParser sampleDescription;

    public Mp4TrackReader(String path) throws IOException {
        file = new RandomAccessFile(path, "r");
    }

    /**
     * Throws IOException when a box size runs past its parent or no track carries an avcC box.
     */
    public void parse() throws IOException {
        if (!walk(0, file.length())) {
            throw new IOException("no H.264 sample description");
        }
    }

    /**
     * Returns true once an stsd with SPS and PPS is found between start and end.
     */
    private boolean walk(long start, long end) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            file.seek(pos);
            long size = file.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            file.readFully(type);
            int header = 8;
            if (size == 1) {
                // 64-bit size follows the type
                size = file.readLong();
                header = 16;
            } else if (size == 0) {
                // the box runs to the end of its parent
                size = end - pos;
            }
            if (size < header || pos + size > end) {
                throw new IOException("bad box size " + size + " at " + pos);
            }
            String name = new String(type, "ISO-8859-1");
            if (containers.contains(name)) {
                if (walk(pos + header, pos + size)) {
                    return true;
                }
            } else if (name.equals("stsd")) {
                byte[] body = new byte[(int) (size - header)];
                file.readFully(body);
                StsdBoxParser parser = new StsdBoxParser(body);
                if (parser.parse()) {
                    sampleDescription = parser;
                    return true;
                }
            }
            pos += size;
        }
        return false;
    }

    public StsdBoxParser getSampleDescription() {
        return sampleDescription;
    }

    public void close() {
        try {
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
