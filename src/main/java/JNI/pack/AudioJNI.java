/*
 * Exposes static native audio routines: playback, mixing two 16-bit PCM streams, mono-to-stereo,
 * reverb, a sound changer, LAME MP3 encoding and decoding, resampling and pitch. Most features
 * come as set-up, process and release groups. These are initReverb/reverb/releaseReverb,
 * createSoundChanger/processSoundChanger/destroySoundChanger,
 * initLameDecoder/lameDecoding/releaseLameDecoder and
 * initResample/resampleProcess/releaseResample. Keep each group's calls together when changing
 * callers.
 */
package JNI.pack;

public class AudioJNI {
	static{  
		// Runs once, when the class is first initialized, which happens before any native method
		// here can be invoked. If the audio-jni library cannot be found, System.loadLibrary throws
		// UnsatisfiedLinkError and class initialization fails.
		System.loadLibrary("audio-jni");
	}  
	
	public static native void openAudio(int buffersize);
	public static native void closeAudio();
	public static native void playData(byte[] data);

	/*
	 * @brief 将两路子音，按指定音量比例混音的接口
	 * @param data1 音频1，16位pcm音频
	 * @param ratio1 音量1的比例，取值范围0~1，0为静音，取1时为原音量
	 * @param data2 音频2，16位pcm音频
	 * @param ratio2 音量2的比例，取值范围0~1，0为静音，取1时为原音量
	 * @param dataMix 混合音频输出缓冲区，16位pcm音频，其长度与音频1、音频2相同
	 * @param ratioMix 混合音频的音量比例，取值范围0~1，0为静音，取1时为原音量，尽量取1
	 * @param size 需要处理的音频长度（单位sample个数）。
	 * @return
	 */
	public static native int mixAudio(byte[] data1,float ratio1,byte[] data2,float ratio2,byte[] dataMix,float ratioMix,int size);

	public static native int toStereo(byte[] datamono, byte[] datastereo);

	public static native int initReverb(int type, float wet, int maxLength, int sampleRate);
	public static native int reverb(byte[] data);
	public static native int releaseReverb();
	public static native void setReverbType(int type);

	public static native int releaseLame();

	/*
	 * @brief 对音频做降噪处理
	 * @param sampleRate 音频采样率
	 * @param channels 音频channel数
	 */
	public static native void createSoundChanger(int sampleRate,int channels);
	public static native int processSoundChanger(byte[] rawdata,int size,byte[] dstdata);
	public static native void destroySoundChanger();

	public static native boolean initLameEncoder(int bufferSize, int sampleRate, int channels);
	public static native boolean lameEncoding(byte[] buffer_l, byte[] buffer_r, int[] param);

	public static native boolean initLameDecoder();
	public static native int releaseLameDecoder();
	public static native int decodeHeader(byte[] event);
	public static native boolean lameDecoding(byte[] mp3_buf, byte[] pcm_buf, int[] param);
	public static native int	getBitRate();
	public static native int	getSampleRate();

	// 重采样接口
	public static native int initResample(int channels, int inRate, int outRate);
	public static native int resampleProcess(byte[] input, byte[] output, int[] inRead);
	public static native int releaseResample();
	
	public static native void setPitch(float pitch);
	
	public static native void getPlayerCount();
}
