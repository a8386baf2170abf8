/*
 * Fixed-capacity byte ring buffer, guarded by a ReentrantLock, for audio data. push and pushRange
 * copy bytes in at writePos, and pop copies them out from readPos. Each position wraps modulo
 * capacity. Equal positions mean the buffer is empty, so a write must leave strictly more free
 * space than it uses. As a result at least one byte always stays unused, and a full buffer is
 * never confused with an empty one.
 */
package com.quavovo.kushow.filterandrecord.audio;

import android.util.Log;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 缓存音频buffer
 */
public class DataBuffer
{

    private int readPos;
    private int writePos;
    private int capacity;
    private byte[] buffer;
    private final ReentrantLock lock;
    int mark;

    public DataBuffer(int length)
    {
        readPos = 0;
        writePos = 0;
        capacity = 0;
        lock = new ReentrantLock();
        mark = 0;
        buffer = null;
        // A length of 0 or less leaves no array and a capacity of 0.
        if (length > 0) {
            buffer = new byte[length];
            capacity = length;
        }
    }

    public int available()
    {
        lock.lock();
        // When the write position has wrapped behind the read position, the difference is brought
        // back into range. For example, with capacity 10, writePos 2 and readPos 7: -5 becomes (-5
        // + 10) % 10 = 5.
        int length = writePos - readPos;
        if (length < 0)
            length = (length + capacity) % capacity;
        lock.unlock();
        return length;
    }

    public int free()
    {
        lock.lock();
        // The lock is reentrant, so calling available while holding it does not deadlock.
        int length = capacity - available();
        lock.unlock();
        return length;
    }

    public boolean push(byte[] src)
    {
        // Requires free space strictly greater than the data. With capacity 10 and an empty
        // buffer, a 9-byte push succeeds and a 10-byte push throws.
        if (free() <= src.length) {
            Log.e("DataBuffer", "push data error , left data is "+free() + ", push data is"+src.length);
            throw new RuntimeException("pushData failt");
        }
        lock.lock();
        if (writePos + src.length <= capacity) {
            System.arraycopy(src, 0, buffer, writePos, src.length);
        } else {
            // A wrapping write fills up to the end of the array and then continues from index 0.
            // For example, with capacity 10, writePos 8 and 5 bytes, 2 bytes go at 8–9 and 3 bytes
            // go at 0–2.
            System.arraycopy(src, 0, buffer, writePos, capacity - writePos);
            System.arraycopy(src, capacity - writePos, buffer, 0, src.length - (capacity - writePos));
        }
        writePos = (writePos + src.length) % capacity;
        lock.unlock();
        return true;
    }

    /**
     * Returns false, writing nothing, when count is 0 or less or is not below the free space.
     */
    public boolean pushRange(byte[] data, int offset, int count)
    {
        boolean result = false;
        if (free() > count && count > 0) {
            lock.lock();
            // When count lands exactly on the end, the else branch runs with a zero-length second
            // copy, and writePos wraps to 0.
            if (writePos + count < capacity) {
                System.arraycopy(data, offset, buffer, writePos, count);
            } else {
                System.arraycopy(data, offset, buffer, writePos, capacity - writePos);
                System.arraycopy(data, offset + (capacity - writePos), buffer, 0, count - (capacity - writePos));
            }
            writePos = (writePos + count) % capacity;
            lock.unlock();
            result = true;
        }
        return result;
    }

    public boolean pop(byte[] dest)
    {
        boolean result = false;
        // Reads only whole chunks: nothing is taken unless at least dest.length bytes are
        // buffered.
        if (dest != null && available() >= dest.length) {
            lock.lock();
            if (readPos + dest.length <= capacity) {
                System.arraycopy(buffer, readPos, dest, 0, dest.length);
            } else {
                System.arraycopy(buffer, readPos, dest, 0, capacity - readPos);
                System.arraycopy(buffer, 0, dest, capacity - readPos, dest.length - (capacity - readPos));
            }
            readPos = (readPos + dest.length) % capacity;
            lock.unlock();
            result = true;
        }
        return result;
    }
}
