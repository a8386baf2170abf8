// Stand-in for the native H.264 decoder behind JNI.pack.H264Decoder (the app names no library
// for it), as a Robolectric shadow. A codec is a device here: each fed access unit that holds a
// picture slice gives one mid-grey 480x480 I420 frame (the only size the app decodes) carrying
// the pts it was fed with.
package stubs.natives;

import JNI.pack.H264Decoder;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = H264Decoder.class, isInAndroidSdk = false)
public class ShadowH264Decoder {
    static final int FRAME_BYTES = 480 * 480 * 3 / 2;
    private final ArrayDeque<Long> pending = new ArrayDeque<>();

    @Implementation
    public void feedH264Data(ByteBuffer data, int size, long pts) {
        if (data != null && size > 0 && hasPicture(data, size)) {
            pending.add(pts);
        }
    }

    /** NAL unit types 1 to 5 are picture slices; data without start codes counts as one slice. */
    static boolean hasPicture(ByteBuffer data, int size) {
        boolean startCode = false;
        for (int i = 0; i + 3 < size; i++) {
            if (data.get(i) == 0 && data.get(i + 1) == 0 && data.get(i + 2) == 1) {
                startCode = true;
                int type = data.get(i + 3) & 0x1f;
                if (type >= 1 && type <= 5) {
                    return true;
                }
            }
        }
        return !startCode;
    }

    @Implementation
    public boolean isFrameReady() {
        return !pending.isEmpty();
    }

    @Implementation
    public int getOutputByteSize() {
        return pending.isEmpty() ? 0 : FRAME_BYTES;
    }

    @Implementation
    public long decodeFrameToDirectBuffer(ByteBuffer out) {
        if (pending.isEmpty()) {
            return -1L;
        }
        // Written from the start without moving the position, as native code writes it.
        for (int i = 0, n = Math.min(FRAME_BYTES, out.capacity()); i < n; i++) {
            out.put(i, (byte) 128);
        }
        return pending.poll();
    }
}
