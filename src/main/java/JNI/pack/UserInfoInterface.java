package JNI.pack;

/**
 * Profile setters. Each one passes a caller-chosen request_id to native code and returns a boolean
 * result. Per the docs, gender is 0 for female and 1 for male, and country is an int code.
 */
public class UserInfoInterface {
	/**
	 * @brief 设置个人性别
	 * @param gender 性别，0：女，1：男
	 * @param request_id 请求Id
	 * @return bool
	 */
	public static native boolean setSex(int gender, int request_id);
	
	/**
	 * @brief 设置个人生日
	 * @param birthday 生日
	 * @param request_id 请求Id
	 * @return bool
	 */
	public static native boolean setBirthday(String birthday, int request_id);
	
	/**
	 * @brief 设置个人所在国家
	 * @param country 所在国家
	 * @param request_id 请求Id
	 * @return bool
	 */
	public static native boolean setCountry(int country, int request_id);
	
	/**
	 * @brief 设置个性荣设置个人签名
	 * @param sign 个性签名
	 * @param request_id 请求Id
	 * @return bool
	 */
	public static native boolean setSign(String sign, int request_id);

	
	/**
	 * @brief 设置个昵称
	 * @param nick 昵称
	 * @param request_id 请求Id
	 * @return bool
	 */
	public static native boolean setNick(String nick, int request_id);
	
	/**
	 * @brief 设置个人游戏列表参数格式{“gameList”:[{”gameId”:0,“gameName”:“xx”}，......]”
	 * @param gameList 参数格式{“gameList”:[{”gameId”:0,“gameName”:“xx”}，......]”
	 * @param requestId 请求Id
	 * @return bool
	 */
	public static native boolean setGameList(String gameList, int requestId);
}
