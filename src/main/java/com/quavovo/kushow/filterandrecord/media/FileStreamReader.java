/*
 * Wraps a FileInputStream over one file and swallows its I/O errors. open() creates the stream
 * only if the file exists, and the read and available methods return -1 whenever the underlying
 * call throws, so callers see any failure only as a -1 result.
 */
package com.quavovo.kushow.filterandrecord.media;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 *  文件流读取
 */
public class FileStreamReader {

    private File file;
    private FileInputStream stream;

    public FileStreamReader(File file) {
        this.file = file;
    }

    /**
     * Must run before any read; if the file is missing, stream stays null and every later call
     * lands in its catch block.
     */
    public void open(){
        try {
            if (file.exists()) {
                stream = new FileInputStream(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the count of bytes read, or -1 both at end of stream and on any exception.
     */
    public int read(byte[] b, int off, int len) {
        int res = -1;
        try {
            res = stream.read(b,off,len);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public int read(byte[] buff){
        int res = -1;
        try {
            res = stream.read(buff);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public int available() {
        int res = -1;
        try {
            res = stream.available();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public void close() {
        try {
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
