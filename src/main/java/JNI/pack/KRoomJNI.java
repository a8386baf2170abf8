/*
 * Bridges Java to native room functions. Most methods are direct native calls, but createRoom,
 * joinRoom, pause, comeback and destroy are private and are reached only through dispatchMessage.
 * KeepLiveHandler calls dispatchMessage for messages with what 1. The public send methods pack
 * their arguments into a Message, with arg1 choosing the action and a Bundle carrying parameters.
 * They post it to the keep-live handler, so those native calls run on the keep-live thread in
 * posting order.
 */
package JNI.pack;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;

public class KRoomJNI {
	/**
	 * @brief 发送语音与文本
	 */
	public static native void sendTxt(int destId, String json, int type);

	/**
	 * @brief 送礼物
	 */
	public static native boolean sendGift(int destId, String giftId, String sign, int num, int width, String jsonExtra);

	/**
	 * @brief 送花
	 */
	public static native boolean flower(int destId, int count);

	/**
	 * @brief 获取房间用户数
	 */
	public static native int getUserNum();

	/**
	 * @brief 获取房间用户列表
	 */
	public static native void getUserListMore(int myRole, int getNum);

	/**
	 * @brief 获取房间用户列表
	 */
	public static native String getRoles();

	/**
	 * @brief 获取房间主信息
	 */
	public static native String getOwner();

	/**
	 * @brief 获取房间信息
	 */
	public static native String getRoomInfo();

	/**
	 * @brief 获取KShow网址
	 */
	public static native String getUrl();

	/**
	 * @brief 获取举报内容
	 */
	public static native String getReportContent();

	/**
	 * @brief 设置权限
	 */
	public static native boolean setRole(int uid, int role);

	/**
	 * @brief 获取uid权限
	 */
	public static native int getRole(int uid);

	/**
	 * @brief 设置房间名
	 */
	public static native void setRoomName(String value);

	/**
	 * @brief 赞
	 */
	public static native void praise();

	/**
	 * @brief K_create_room 接口
	 */
	private static native  void createRoom(String ip, int uid, String nick, String avatar, String token, int vip, String vipstr);

	/**
	 * @brief K_join_room 接口
	 */
	private static native  void joinRoom(String ip, int uid, int ridid, String nick, String avatar, String token, int vip, String vipstr);

	/**
	 * @brief 判断房间是否已经链接上，已经链接成功并收到黑名单和权限列表，才算链接上
	 */
	public static native boolean isRoomConnected();

	/**
	 * @brief 暂停
	 */
	private static native void pause();

	/**
	 * @brief 恢复。
	 */
	private static native void comeback();

	/**
	 * @brief 离开房间调用
	 */
	public static native void leaveRoom();

	/**
	 * @brief 销毁房间资源
	 */
	private static native void destroy();


	/**
	 * The room JSON is mapped onto KRoomInfo by property name; text that fastjson cannot parse
	 * makes this throw.
	 */
	public static KRoomInfo getRoomInfoParsed() {
		return JSON.parseObject(getRoomInfo(), KRoomInfo.class);
	}

	/**
	 * Same mapping for the owner JSON onto KRoomUserInfo.
	 */
	public static KRoomUserInfo getOwnerInfo() {
		return JSON.parseObject(getOwner(), KRoomUserInfo.class);
	}

	/**
	 * The singleton's keepLiveHandler stays null until the keep-live thread has run its start-up,
	 * so every caller here checks for null and silently drops the request.
	 */
	private static Handler getKeepLiveHandler() {
		return ProtoInterface.getInstance().getKeepLiveHandler();
	}

	/**
	 * arg1 picks the action: 1 pause, 2 comeback, 3 createRoom, 4 joinRoom, 5 destroy; 0, 6, 7 and
	 * any other value do nothing. For 3 and 4, msg.obj must be the Bundle from sendCreateRoom or
	 * sendJoinRoom; a null obj throws NullPointerException.
	 */
	public static void dispatchMessage(Message msg) {
		switch(msg.arg1) {
			case 0:
				break;
			case 1:
				pause();
				break;
			case 2:
				comeback();
				break;
			case 3: {
				Bundle bundle = (Bundle) msg.obj;
				// Keys must match those written in sendCreateRoom; a missing string key yields
				// null and a missing int key yields 0.
				createRoom(bundle.getString("ip"),
					bundle.getInt("uid"),
					bundle.getString("nick"),
					bundle.getString("avatar"),
					bundle.getString("token"),
					bundle.getInt("identity"),
					bundle.getString("idenurl")
				);
			} break;
			case 4: {
				Bundle bundle = (Bundle) msg.obj;
				joinRoom(bundle.getString("ip"),
					bundle.getInt("uid"),
					bundle.getInt("roomid"),
					bundle.getString("nick"),
					bundle.getString("avatar"),
					bundle.getString("token"),
					bundle.getInt("identity"),
					bundle.getString("idenurl")
				);
			} break;
			case 5:
				destroy();
				break;
			case 6:
				break;
			case 7:
				break;
		}
	}

	/**
	 * Message.obtain(handler, what 1, arg1 1, arg2 0, null) reaches KeepLiveHandler case 1, then
	 * dispatchMessage case 1, which calls pause().
	 */
	public static void sendPause() {
		Handler handler = getKeepLiveHandler();
		if(handler != null)
			Message.obtain(handler, 1, 1, 0, null).sendToTarget();
	}

	public static void sendComeback() {
		Handler handler = getKeepLiveHandler();
		if(handler != null)
		Message.obtain(handler, 1, 2, 0, null).sendToTarget();
	}
	
	/**
	 * vip and vipstr are stored under identity and idenurl, which dispatchMessage reads back. This
	 * method returns before createRoom runs.
	 */
	public static void sendCreateRoom(String ip, int uid, String nick, String avatar, String token, int vip, String vipstr) {
		Handler handler = getKeepLiveHandler();

		if(handler != null) {
			Bundle bundle = new Bundle();
			bundle.putString("ip", ip);
			bundle.putInt("uid", uid);
			bundle.putString("nick", nick);
			bundle.putString("avatar", avatar);
			bundle.putString("token", token);
			bundle.putInt("identity", vip);
			bundle.putString("idenurl", vipstr);
			Message.obtain(handler, 1, 3, 0, bundle).sendToTarget();
		}
	}
	
	/**
	 * ridid is stored under roomid; arg1 4 selects joinRoom in dispatchMessage.
	 */
	public static void sendJoinRoom(String ip, int uid, int ridid, String nick, String avatar, String token, int vip, String vipstr) {
		Handler handler = getKeepLiveHandler();

		if(handler != null) {
			Bundle bundle = new Bundle();
			bundle.putString("ip", ip);
			bundle.putInt("uid", uid);
			bundle.putInt("roomid", ridid);
			bundle.putString("nick", nick);
			bundle.putString("avatar", avatar);
			bundle.putString("token", token);
			bundle.putInt("identity", vip);
			bundle.putString("idenurl", vipstr);
			Message.obtain(handler, 1,4, 0, bundle).sendToTarget();
		}
	}
}
