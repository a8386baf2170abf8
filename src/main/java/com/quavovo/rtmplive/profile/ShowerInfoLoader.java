/*
 * Fetches a streamer's combined info in the background and caches parts of it. requestUnionInfo
 * queues a UnionInfoRequest on the long executor, and its response handler calls the caller's
 * Callback and then applyInfo. applyInfo updates the user cache and queues a level write to
 * ShowerInfoDao, which getLiveLevel reads back.
 */
package com.quavovo.rtmplive.profile;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.task.ExecutorManager;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.rtmplive.dao.ShowerInfoDao;
import com.quavovo.rtmplive.model.ShowerInfoBean;

public class ShowerInfoLoader {
	
	public interface Callback {
		void onResult(boolean success, int targetUid, String errorMsg, ShowerInfoBean showerInfo); 
	}
	
	/**
	 * Bit flags combined with | to choose what the request asks for; getAllFlags gives 1|2|4|8 =
	 * 15.
	 */
	public static int FLAG_ONE = 0x00000001;
	public static int FLAG_TWO = 0x00000002;
	public static int FLAG_FOUR = 0x00000004;
	public static int FLAG_EIGHT = 0x00000008;
	
	private static ShowerInfoLoader instance;
	
	public static ShowerInfoLoader getInstance() {
		if (null == instance) {
			instance = new ShowerInfoLoader();
		}
		return instance;
	}
	
	public static int getAllFlags() {
		return FLAG_ONE | FLAG_TWO | FLAG_FOUR | FLAG_EIGHT;
	}
	
	public void requestUnionInfo(int targetUid, int flags, Callback callback) {
		ExecutorManager.getInstance().executeLong(
				new UnionInfoRequest(this, flags, targetUid, callback));
	}
	
	static void applyInfo(int targetUid, ShowerInfoBean showerInfo) {
		
		// This runs after the callback, so the callback fires before either cache is updated, and
		// the level write finishes later on a separate task.
		if (showerInfo.getUserInfo() != null) {
			UserInfoCache.getInstance().updateUserInfo(showerInfo.getUserInfo());
		}
		
		if (showerInfo.getLiveLevelInfo() != null) {
			ExecutorManager.getInstance().executeShort(new LiveLevelUpdater(targetUid, showerInfo));
		}
	}

	public ShowerInfoBean.LiveLevelInfo getLiveLevel(int targetUid) {
		return ShowerInfoDao.getInstance(HSingApplication.getInstance()).getInfo(targetUid);
	}

}
