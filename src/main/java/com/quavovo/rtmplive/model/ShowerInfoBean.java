/*
 * Mirrors the answer as four nullable parts, each filled only when the request asked for it. A
 * reader checks the part for null first and then its ret, because a present part with a nonzero
 * ret was not read. The nested classes are plain holders, and no field is derived here.
 */
package com.quavovo.rtmplive.model;

import com.quavovo.kushow.model.UserInfo;

import java.util.ArrayList;

/**
 * The GetUnionUserInfo answer ("response_data"). A part the request's flags did not ask for stays
 * null. Each part's ret is 0 when that part was read.
 */
public class ShowerInfoBean {

	/**
	 * The only part without a ret of its own, so null is its only sign of not being read.
	 */
	private UserInfo userInfo;
	private LiveLevelInfo liveLevelInfo;
	private LiveStatus liveStatus;
	private TopDevoteUsers topDevoteUsers;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public LiveLevelInfo getLiveLevelInfo() {
		return liveLevelInfo;
	}

	public void setLiveLevelInfo(LiveLevelInfo liveLevelInfo) {
		this.liveLevelInfo = liveLevelInfo;
	}

	public LiveStatus getLiveStatus() {
		return liveStatus;
	}

	public void setLiveStatus(LiveStatus liveStatus) {
		this.liveStatus = liveStatus;
	}

	public TopDevoteUsers getTopDevoteUsers() {
		return topDevoteUsers;
	}

	public void setTopDevoteUsers(TopDevoteUsers topDevoteUsers) {
		this.topDevoteUsers = topDevoteUsers;
	}

	/**
	 * A host's level; isAnchor is 1 for a host. Stored per uid by ShowerInfoDao.
	 */
	public static class LiveLevelInfo {

		/**
		 * Read the level fields only when ret is 0; otherwise they keep their zero defaults.
		 */
		private int ret;
		private int level;
		private int score;
		private int current_level_score;
		private int next_level;
		private int next_level_score;
		/**
		 * Stored as an int flag rather than a boolean, so a 0 from a failed read looks the same as
		 * a non-host.
		 */
		private int isAnchor;
		private int totalTicketCount;

		public int getRet() {
			return ret;
		}

		public void setRet(int ret) {
			this.ret = ret;
		}

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public int getScore() {
			return score;
		}

		public void setScore(int score) {
			this.score = score;
		}

		public int getCurrent_level_score() {
			return current_level_score;
		}

		public void setCurrent_level_score(int current_level_score) {
			this.current_level_score = current_level_score;
		}

		public int getNext_level() {
			return next_level;
		}

		public void setNext_level(int next_level) {
			this.next_level = next_level;
		}

		public int getNext_level_score() {
			return next_level_score;
		}

		public void setNext_level_score(int next_level_score) {
			this.next_level_score = next_level_score;
		}

		public int getIsAnchor() {
			return isAnchor;
		}

		public void setIsAnchor(int isAnchor) {
			this.isAnchor = isAnchor;
		}

		public int getTotalTicketCount() {
			return totalTicketCount;
		}

		public void setTotalTicketCount(int totalTicketCount) {
			this.totalTicketCount = totalTicketCount;
		}

	}

	/**
	 * status 1 while the user is live, 0 otherwise.
	 */
	public static class LiveStatus {

		private int ret;
		/**
		 * Read status only when ret is 0, since a failed read also leaves status at 0.
		 */
		private int status;

		public int getRet() {
			return ret;
		}

		public void setRet(int ret) {
			this.ret = ret;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

	}

	/**
	 * The users who gave a host the most, best first.
	 */
	public static class TopDevoteUsers {

		private int ret;
		/**
		 * Filled from the answer and left null when the server sends no list; the first entry is
		 * the top giver.
		 */
		private ArrayList<UserInfo> list;

		public int getRet() {
			return ret;
		}

		public void setRet(int ret) {
			this.ret = ret;
		}

		public ArrayList<UserInfo> getList() {
			return list;
		}

		public void setList(ArrayList<UserInfo> list) {
			this.list = list;
		}

	}
}
