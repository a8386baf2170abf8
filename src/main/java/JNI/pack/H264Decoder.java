package JNI.pack;

import java.nio.ByteBuffer;

/**
 * Native H.264 decoder, one per instance. Data is fed as Annex B (start codes) in direct buffers;
 * decoded frames come out as I420.
 */
public class H264Decoder {

	/**
	 * @param outputFormat output pixel format, 0 for I420
	 */
	public H264Decoder(int outputFormat) {
		init(outputFormat);
	}

	private native void init(int outputFormat);

	/**
	 * A null buffer flushes the frames still held by the decoder.
	 */
	public native void feedH264Data(ByteBuffer data, int size, long pts);

	public native boolean isFrameReady();

	/** Byte size of the ready frame, 0 when none is ready. */
	public native int getOutputByteSize();

	/**
	 * Writes the ready frame from the buffer's start without moving its position.
	 * @return the frame's pts, or -1 when no frame was ready
	 */
	public native long decodeFrameToDirectBuffer(ByteBuffer out);
}
