package JNI.pack;

/**
 * Both requests return void, so any answer has to arrive by another path.
 */
public class ChatGroupInfoInterface {
	
	/**
	 * @brief  获取群房资料
	 * @param 	groupId  群Id
	 * @return  void
	 */
	public static native void requestChatGroupInfo(int groupId);

	/**
	 * @brief 查询在线群列表
	 * @param name 
	 * @param groupType 群类型，0：父群，1：房间列表
	 * @param maxCount 返回的房间数量
	 */
	public static native void requestChatGroupList(String name, int groupType, int maxCount);



}
