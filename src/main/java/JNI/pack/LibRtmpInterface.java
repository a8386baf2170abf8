package JNI.pack;

/**
 * Static RTMP bindings. Each write call takes a separate byte count alongside its array, and the
 * return conventions are noted per method.
 */
public class LibRtmpInterface {
	
	//return 1 success  return 0 failed
	public static native int connect(String url, boolean isLive);
		
	//return 1 failed return null success
	public static native String disconnect();
	
	//return true connected  return false disconnected
	public static native boolean isConnect();
	
	
	//the code type=22 data = {0x00,0x00,0x00,0x00} datasize =4
	public static native int writeASC(byte[] data, int datasize);
	
	
	//the code type=9,datatype = 1
	public static native int writeRtmpData(int time, boolean keyframe, byte[] data, int datasize);

	
	//the code type=9,datatype = 0
	public static native int writePPSAndSPS(byte[] pps, byte[] sps);
	
	
	//the code type=8
	public static native int sendRtmpData(byte[] data, int datasize, int code, int time);
	
	//return url by get
	public static native String getRtmpIp();
}
