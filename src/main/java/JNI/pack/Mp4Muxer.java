package JNI.pack;

/**
 * Static native MP4 writer: one file at a time, one H.264 track and one AAC track. The first
 * encoded buffer of each stream sets up its track.
 */
public class Mp4Muxer {
	public static native void createMp4File(String path);
	/** @param config the encoder's first buffer (SPS and PPS) */
	public static native void mp4AddH264Track(byte[] config, int length, int width, int height, float frameRate);
	public static native void mp4WriteH264Data(byte[] data, int length, long pts);
	/** @param config the AAC encoder's first buffer (codec specific data) */
	public static native void mp4AddAACTrack(byte[] config, int length);
	public static native void mp4WriteAACData(byte[] data, int length, long pts);
	public static native void closeMp4File();
}
