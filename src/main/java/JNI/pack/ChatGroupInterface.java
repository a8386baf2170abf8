package JNI.pack;

/**
 * Static native group chat calls, answered by the proto library loaded in ProtoInterface.
 */
public class ChatGroupInterface {
	/**
	 * @brief 群内发言
	 * @param groupId 群Id
	 * @param msgType 消息类型
	 * @param message 消息内容
	 * @param appinfo 附加消息（json格式）
	 * @return 请求id，-1 表示发送失败；结果随后通过群聊事件返回
	 */
	public static native int speekInGroup(int groupId, int msgType, String message, String appinfo);
}
