package JNI.pack;

/**
 * Static native pixel format conversions. I420 is Y, U, V planes; YV12 is Y, V, U; NV12 is Y then
 * interleaved UV; NV21 is Y then interleaved VU. ARGB ints are Android color ints (0xAARRGGBB).
 * Every buffer must hold a whole width x height frame.
 */
public class yuv {
	public static native void i420toargbint(byte[] i420, int[] argb, int width, int height);
	public static native void yv12toargbint(byte[] yv12, int[] argb, int width, int height);
	public static native void nv12toargbint(byte[] nv12, int[] argb, int width, int height);
	public static native void nv21toargbint(byte[] nv21, int[] argb, int width, int height);

	public static native void intargbtoi420(int[] argb, byte[] i420, int width, int height);
	public static native void intargbtoyv12(int[] argb, byte[] yv12, int width, int height);
	public static native void intargbtonv12(int[] argb, byte[] nv12, int width, int height);
	public static native void intargbtonv21(int[] argb, byte[] nv21, int width, int height);

	/**
	 * @param yv12 true writes YV12 (V plane first), false writes I420
	 */
	public static native void nv21toyuv420p(byte[] nv21, byte[] dst, int width, int height, boolean yv12);
	/** NV21 to NV12: the chroma pairs are swapped. */
	public static native void swapnv21(byte[] nv21, byte[] nv12, int width, int height);
	public static native void i420tonv12(byte[] i420, byte[] nv12, int width, int height);
	public static native void i420tonv21(byte[] i420, byte[] nv21, int width, int height);

	/**
	 * Chorus frame: the camera's NV21 preview (camWidth x camHeight, back camera) is cropped and
	 * rotated into cameraYuv (outWidth x outHeight I420); the output frame (I420, outWidth x
	 * outHeight) gets the source half frame (outWidth/2 x outHeight I420) on its left and the
	 * middle half of the camera frame on its right.
	 */
	public static native void backCombine(byte[] source, byte[] camera, int camWidth, int camHeight,
			byte[] cameraYuv, byte[] combined, int outWidth, int outHeight);
	/** As backCombine, for the front camera, whose picture is turned the other way and mirrored. */
	public static native void frontCombine(byte[] source, byte[] camera, int camWidth, int camHeight,
			byte[] cameraYuv, byte[] combined, int outWidth, int outHeight);
}
