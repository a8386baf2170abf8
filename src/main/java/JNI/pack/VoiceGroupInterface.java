package JNI.pack;

/**
 * Voice group bindings. getVoices takes uids in, fills buffer and sizes, and returns the total
 * length so callers can size the buffer. With 1600 bytes per 10 ms chunk, three uids need 3 * 1600
 * = 4800 bytes.
 */
public class VoiceGroupInterface {
	private static int state = 0;

	/**
	 * @brief 获取当前加入的语音群的session_id
	 * @param void
	 * @return session_id 所在语音群的session_id
	 */
	public static native int getCurSessionId();

	/**
	 * @brief 获取当前加入的语音群的session_name
	 * @param void
	 * @return session_name 所在语音群的session_name
	 */
	public static native String getCurSessionName();

	/**
	 * @brief 设置当前加入的语音群的session_name
	 * @param session_name 所在语音群的session_name
	 * @return void
	 */
	public static native void setCurSessionName(String session_name);

	/**
	 * @brief 获取最大用户数限制
	 * @param void
	 * @return max_user_limit 用户数限制
	 */
	public static native int getMaxUserLimit();

	/**
	 * @brief  用户是否设置密码，自己为群主，或所在群设置了密码
	 * @param void
	 * @return bool 是否设置密码
	 */
	public static native boolean havePassword();

	/**
	 * @brief	获取用户列表
	 * @param void
	 * @return string 用户列表，json格式
	 */
	public static native String getUserList();

	/**
	 * @brief	获取游戏名称
	 * @param void
	 * @return string 游戏名称
	 */
	public static native String getGameName();

	/**
	 * @brief	获取游戏包名
	 * @param void
	 * @return string 游戏包名
	 */
	public static native String getGamePackageName();

	/**
	 * @brief	加入语音群
	 * @param session_id 语音群Id
	 * @param password 语音群密码
	 * @return void
	 */
	public static native void joinSession(int session_id, String name, String password, int[] jgameList, int type);

	/**
	 * @brief	获取语音数据,10ms音频数据，size为1600，注意，该接口每次获取N个.
	 * @param 	uids需要读取的用户id列表，int 数组
	 * @param 	sizes保存每个uid对应的音频数据的长度
	 * @return	数组的总长度，方便上层分配空间
	 */
	public static native int getVoices(int[] uids, byte[] buffer, int[] sizes);

	/**
	 * @brief	离开语音群
	 * @param 	void
	 * @return	void
	 */
	public static native void leaveSession();

	/**
	 * @brief	重连当前加入的语音群
	 * @param void
	 * @return void
	 */
	public static native void reconnect();

	/**
	 * @brief	设置语音群密码
	 * @param string password 密码
	 * @return void
	 */
	public static native void setPassword(String password);


	/**
	 * @brief	发送录音数据
	 * @param voiceData 语音数据
	 * @param size 语音数据长度
	 * @return void
	 */
	public static native void  sendVoice(byte[] voiceData, int size);

	/**
	 * @brief	获取是否有发言权
	 * @param void
	 * @return void
	 */
	public static native void getSpeakRight();

	/**
	 * @brief	停止发言
	 * @param void
	 * @return void
	 */
	public static native void stopSpeak();

	/**
	 * @brief	获取Ping值
	 * @param void
	 * @return int Groupid的Ping值，单位毫秒
	 */
	public static native int getGroupPing();


	/**
	 * getSpeakMode reads back the value set here.
	 */
	public static native void setSpeakMode(int speakMode);

	public static native int getSpeakMode();


	public static native void kickOffUser(int uid);

	/**
	 * @brief	发送文字
	 * @param text 文字
	 * @return bool 发送结果，TRUE 为成功，FALSE为失败
	 */
	public static native boolean sendText(String text);

	public static native void dismissGroup();
}
