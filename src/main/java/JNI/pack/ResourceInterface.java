/*
 * Declares three static native resource methods, taking byte arrays or a URL string.
 */
package JNI.pack;

public class ResourceInterface {
	
	public static native boolean getResource(byte[] data);
	public static native void uploadResource(byte[] data, String appInfo);
	public static native void downloadResource(String url);
}
