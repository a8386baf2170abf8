/*
 * Writes raw bytes to one file in a given folder: open creates or empties it, writeBytes pushes
 * data through the one stream, and close ends it. Calls must follow that order, and failures are
 * printed rather than thrown.
 */
package com.quavovo.kushow.filterandrecord.media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *  文件流写入
 */
public class StreamFileWriter {

    private File file;
    private FileOutputStream stream;

    public StreamFileWriter(File dir, String name) {
        this.file = new File(dir, name);
    }

    /**
     * Creates or truncates the file. On failure the stream stays null, and later writes only print
     * the exception.
     */
    public void open() {
        try {
            // false truncates, so reopening the same name starts from an empty file rather than
            // appending.
            stream = new FileOutputStream(file, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void writeBytes(byte[] data) {
        // Writes the whole array; a null array throws here, before the catch in the three-argument
        // form.
        writeBytes(data, 0, data.length);
    }

    public void writeBytes(byte[] data, int offset, int length) {
        try {
            stream.write(data, offset, length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
