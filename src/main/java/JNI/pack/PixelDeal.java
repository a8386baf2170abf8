package JNI.pack;

/**
 * Static native crops and rotations of YUV 4:2:0 frames. The "nv12" calls work on any
 * semi-planar frame (NV12 or NV21), as the chroma pairs are moved whole.
 */
public class PixelDeal {
	/** Turns a width x height frame 90 degrees clockwise into a height x width frame. */
	public static native void nv12Rotate90(byte[] src, int width, int height, byte[] dst);
	/** Turns a width x height frame 270 degrees clockwise, then mirrors it left to right. */
	public static native void nv12Rotate270Mirror(byte[] src, int width, int height, byte[] dst);
	/** Copies the dstWidth x dstHeight area at (x, y) of a srcWidth x srcHeight frame. */
	public static native void nv12Crop(byte[] src, int x, int y, int srcWidth, int srcHeight,
			byte[] dst, int dstWidth, int dstHeight);
	/** Copies the top left dstWidth x dstHeight area of a srcWidth x srcHeight I420 frame. */
	public static native void yuv420Crop(byte[] src, int srcWidth, int srcHeight, byte[] dst,
			int dstWidth, int dstHeight);
	/** 64x32 tiled NV12 hardware decoder output of a 480x480 frame to 512x480 I420. */
	public static native void nv12mttoi420(byte[] src, byte[] dst);
	/** NV12 with a 512 byte stride (480 rows) to 512x480 I420. */
	public static native void YUV420PackedSemiPlanar32mtoi420(byte[] src, byte[] dst);
}
