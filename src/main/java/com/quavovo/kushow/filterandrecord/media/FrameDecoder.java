/*
 * Base for decoders fed encoded frames one at a time: prepare, then decode per frame, then finish,
 * reporting each step through callback.
 */
package com.quavovo.kushow.filterandrecord.media;

public abstract class FrameDecoder {

    public interface  FrameDecoderCallback{
        void onReady();

        void onFrameDecoded(byte[] frame, int offset, int length);

        void onDone();
    }

    protected FrameDecoderCallback callback;

    public abstract boolean prepare();

    public abstract void decode(byte[] frame, int offset, int length);

    public abstract void finish();
}
