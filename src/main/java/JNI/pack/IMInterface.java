package JNI.pack;

/**
 * Static native IM calls. talkto returns 0 on success and other values on failure.
 */
public class IMInterface {
	/**
	 * @brief 发送普通消息
	 * @param toUid 消息接收者ID，群房ID,0为系统
	 * @param msgType 消息类型 0：CHAT，1：ENTER,2:LEAVE
	 * @param message 消息内容
	 * @param appinfo 附加消息（json格式）
	 * @return 成功返回0。
	 */
	public static native int talkto(int toUid,int msgType, String message,
			String appinfo);
	
	/**
	 * @brief 本地存储个人的昵称和头像
	 * @return 成功返回0，否则返回相应的错误码
	 */
	public static native int setMyName(String nameJson);
}
