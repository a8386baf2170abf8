/*
 * A circular byte queue. push and pushRange copy in at dwInPos and pop copies out at dwOutPos,
 * each wrapping at dwBufferLen with at most two arraycopy calls. Equal positions mean empty, so
 * every write leaves at least one byte free and capacity is bufferSize - 1. A ReentrantLock guards
 * the position arithmetic, and getFree calls getAvailable while holding it, which reentrancy
 * permits.
 */
package com.mp3.decoder;

import com.quavovo.kushow.util.Logger;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 读写指针为非指针移动。
 */
public class RingBuffer
{
    public RingBuffer(int bufferSize)
    {
        // A size of zero or less leaves buffer null and dwBufferLen 0.
        if ( bufferSize > 0 )
        {
            buffer = new byte[ bufferSize ];
            dwBufferLen = bufferSize;
        }
    }
    
    /**
     * 获取可读取的数据大小。
     */
    public int getAvailable()
    {
        lock.lock();
        int len = dwInPos - dwOutPos;
        if(len < 0)
            len = (len + dwBufferLen) % dwBufferLen;
        lock.unlock();
        return len;
    }
    
    public int getFree() {
        lock.lock();
        int free = dwBufferLen - getAvailable();
        lock.unlock();
        return free;
    }

    public boolean push( byte[] data) {
    	// Throws instead of returning false when the data does not fit, unlike pushRange.
    	if(getFree() <= data.length) {
    		Logger.error("DataBuffer", "push data error , left data is " + getFree() + 
    				", push data is" + data.length);
    		throw new RuntimeException("pushData failt");
    	}
        lock.lock();
        // With length 100, in at 90 and 20 bytes, 10 go to 90..99 and 10 go to 0..9.
        if(dwInPos + data.length > dwBufferLen) {
            // 两段拷贝
            System.arraycopy(data, 0, buffer, dwInPos, dwBufferLen - dwInPos);
            System.arraycopy(data, dwBufferLen - dwInPos, buffer, 0, data.length - (dwBufferLen - dwInPos));
        }
        else {
            // 一段拷贝
            System.arraycopy(data, 0, buffer, dwInPos, data.length);
        }
        dwInPos = (dwInPos + data.length) % dwBufferLen;
        lock.unlock();
        return true;
    }

    public boolean pushRange( byte[] data,int start,int length)
    {
        boolean ret = false;
        // 保留至少一个字节空闲，避免写满后读写位置重合被当作空缓冲区
        if(getFree() > length && length > 0) {
            lock.lock();
            // A write that exactly reaches the end takes the two-copy branch with an empty second
            // copy; the modulo then sets dwInPos to 0.
            if(dwInPos + length < dwBufferLen) {
                // 一段拷贝
                System.arraycopy(data, start, buffer, dwInPos, length);
            }
            else {
                // 两段拷贝
                System.arraycopy(data, start, buffer, dwInPos, dwBufferLen - dwInPos);
                System.arraycopy(data, start + dwBufferLen - dwInPos, buffer, 0, length - (dwBufferLen - dwInPos));
            }
            dwInPos = (dwInPos + length) % dwBufferLen;
            lock.unlock();
            ret = true;
        }
        return ret;
    }
    
    /**
     * 获取数据。
     * @param data 数据存放的buffer。
     */
    public boolean pop( byte[] data ) {
        boolean ret = false;
        if(data == null) return ret;
        // Succeeds only if the whole array can be filled; otherwise it returns false and dwOutPos
        // stays put.
        if(getAvailable() >= data.length) {
            lock.lock();
            if(dwOutPos + data.length <= dwBufferLen) {
                // 一段拷贝
                System.arraycopy(buffer, dwOutPos, data, 0, data.length);
            }
            else {
                // 两段拷贝
                System.arraycopy(buffer, dwOutPos, data, 0, dwBufferLen - dwOutPos);
                System.arraycopy(buffer, 0, data, dwBufferLen - dwOutPos, data.length - (dwBufferLen - dwOutPos));
            }
            dwOutPos = (dwOutPos + data.length) % dwBufferLen;
            lock.unlock();
            ret = true;
        }
        return ret;
    }
    
    int reserved = 0;
    private byte buffer[];
    private int dwInPos = 0;
    private int dwOutPos = 0;
    private int dwBufferLen = 0;

    private final ReentrantLock lock = new ReentrantLock();
}
