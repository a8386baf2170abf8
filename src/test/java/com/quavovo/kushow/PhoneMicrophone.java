package com.quavovo.kushow;

import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The phone's microphone, in place of Robolectric's (whose smallest buffer holds 250 ms, more than a phone's and more
 * than the chorus recorder's ring takes): the smallest buffer holds 40 ms, and a read gives silence in real time.
 * Listed in robolectric.properties.
 */
@Implements(AudioRecord.class)
public class PhoneMicrophone {
    @RealObject
    private AudioRecord record;

    @Implementation
    protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
        return sampleRate * channelCount * 2 / 25;
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        return 0;
    }

    @Implementation
    protected int native_read_in_byte_array(byte[] data, int offset, int size, boolean blocking) {
        Arrays.fill(data, offset, offset + size, (byte) 0);
        return listen(size) ? size : 0;
    }

    @Implementation
    protected int native_read_in_short_array(short[] data, int offset, int size, boolean blocking) {
        Arrays.fill(data, offset, offset + size, (short) 0);
        return listen(size * 2) ? size : 0;
    }

    @Implementation
    protected int native_read_in_direct_buffer(Object buffer, int size, boolean blocking) {
        ByteBuffer b = (ByteBuffer) buffer;
        for (int i = 0; i < size; i++) b.put(i, (byte) 0);
        return listen(size) ? size : 0;
    }

    /** As long as that many bytes of 16-bit sound take to come in; false when the reading thread is stopped. */
    private boolean listen(int bytes) {
        try {
            Thread.sleep(bytes * 1000L / Math.max(1, record.getSampleRate() * record.getChannelCount() * 2));
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }
}
