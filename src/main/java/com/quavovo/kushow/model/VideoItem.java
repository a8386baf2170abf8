/*
 * Describes one video work: its ids, counters, media paths, lyrics and related users, built from
 * server JSON by fastjson in parseFromJson. Several setters derive extra state. setUid looks up
 * the author in UserInfoCache, setDevice parses device JSON into mDeviceInfo, setPartner parses
 * partner JSON into mPartnerInfo, setCreateAt scales its input, and setDesc collapses repeated
 * line breaks. clone gives a shallow copy, so nested objects are shared between the copy and the
 * original.
 */
package com.quavovo.kushow.model;

import com.alibaba.fastjson.JSON;
import com.quavovo.kushow.util.UserInfoCache;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoItem implements Serializable, Cloneable {
	public static final int VTYPE_MOUTH_SHOW = 1;
	public static final int VTYPE_ORIGINAL = 0;

    public static final int CLICK_LIKE_FALSE = 0;
    public static final int CLICK_LIKE_TRUE = 1;

    /**
     * These are values for the type field. isChrousType treats 1 and 2 as chorus and 0 as a plain
     * video.
     */
    public static final int TYPE_VIDEO_DEFAULT = 0;
	public static final int TYPE_VIDEO_CHORUS = 1;
	public static final int TYPE_VIDEO_CHORUS_ACCOMPANY = 2;
	
	public long lastNotifyTime;

	private int id;
	private int music;
	private int vtype = VTYPE_ORIGINAL; // 视频类型 0：原生视频 1：口播
	private int type = TYPE_VIDEO_DEFAULT;
	private String path;
	private String desc;
	private String name;
	private int uid;
	/**
	 * After setUid this is never null: it holds either the cached profile or a fresh empty
	 * UserInfo.
	 */
	public UserInfo mUserInfo;
	private int listenCount;
	private long createAt; // 歌曲创建时间
	private int giftCount;
	private int commentCount;
	private int praiseCount; // 点赞数
	private int hasLike;// 0 没点赞，1有点赞
	private int charm; // 魅力值
	private int flower; // 鲜花数
	private String cover_img; // 封面
	private String lyric;
	private String device;
	private String chorusLyric;
	public DeviceInfo mDeviceInfo;
	public int chorus_id; // 合唱作品对应的相关歌曲的id
	private int chorusCount;
	private String userNick;
	private String partner;
	public UserInfo mPartnerInfo;

	public String mVideoName;
	public int mState;

	/**
	 * Returns true only for TYPE_VIDEO_CHORUS (1) and TYPE_VIDEO_CHORUS_ACCOMPANY (2). Any other
	 * value, including the default 0, gives false.
	 */
	public static boolean isChrousType(int type) {
		if (type == TYPE_VIDEO_CHORUS_ACCOMPANY || type == TYPE_VIDEO_CHORUS) {
			return true;
		}
		return false;
	}

	/**
	 * fastjson fills private fields through their setters, so parsing triggers the cache lookup in
	 * setUid, the device and partner parsing, and the createAt scaling.
	 */
	public static VideoItem parseFromJson(JSONObject json) {
		return JSON.parseObject(json.toString(), VideoItem.class);
	}

	/**
	 * super.clone copies field references only, so mUserInfo, mDeviceInfo and mPartnerInfo stay
	 * shared with the original. The class implements Cloneable, so the catch branch, which would
	 * return null, is not reached.
	 */
	@Override
	public Object clone() {
		VideoItem copy = null;
		try {
			copy = (VideoItem) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return copy;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * Collapses CRLF runs first, then runs of lone CR and of lone LF. For example, "a\r\n\r\nb"
	 * becomes "a\r\nb" and "a\n\n\nb" becomes "a\nb". A null argument throws NullPointerException.
	 */
	public void setDesc(String desc) {
		// 合并连续的换行符
		this.desc = desc.replaceAll("(\r\n){2,}", "\r\n").replaceAll(
				"\r{2,}", "\r").replaceAll("\n{2,}", "\n");
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		// Looks the uid up in the cache. When that gives null, a blank UserInfo replaces it so
		// callers can read mUserInfo without a null check.
		UserInfo userInfo = UserInfoCache.getInstance().getCachedUserInfo(uid);
		this.uid = uid;
		this.mUserInfo = userInfo;
		if (userInfo == null) {
			this.mUserInfo = new UserInfo();
		}
	}

	public long getCreateAt() {
		return createAt;
	}

	public void setCreateAt(long createAt) {
		// Stores the argument times 1000, so passing a value from getCreateAt back in would scale
		// it again. The parameter is a long, so the product does not wrap at int range.
		this.createAt = createAt * 1000;
	}

	public int getListenCount() {
		return listenCount;
	}

	public void setListenCount(int listenCount) {
		this.listenCount = listenCount;
	}

	public int getGiftCount() {
		return giftCount;
	}

	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getCharm() {
		return charm;
	}

	public void setCharm(int charm) {
		this.charm = charm;
	}

	public int getFlower() {
		return flower;
	}

	public void setFlower(int flower) {
		this.flower = flower;
	}

	public String getCover_img() {
		return cover_img;
	}

	public void setCover_img(String cover_img) {
		this.cover_img = cover_img;
	}

	public int getVtype() {
		return vtype;
	}

	public void setVtype(int vtype) {
		this.vtype = vtype;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLyric() {
		return lyric;
	}

	public void setLyric(String lyric) {
		this.lyric = lyric;
	}

	public int getHasLike() {
		return hasLike;
	}

	public void setHasLike(int hasLike) {
		this.hasLike = hasLike;
	}

	public int getMusic() {
		return music;
	}

	public void setMusic(int music) {
		this.music = music;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
		// A null device throws NullPointerException here. On an empty string, or when the JSON is
		// malformed and the exception is logged, mDeviceInfo keeps its previous value.
		if (!device.equals("")) {
			try {
				mDeviceInfo = DeviceInfo
						.parseDeviceInfoFromSongFriendsJson(new JSONObject(device));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getChorusLyric() {
		return chorusLyric;
	}

	public void setChorusLyric(String chorusLyric) {
		this.chorusLyric = chorusLyric;
	}

	public int getChorus_id() {
		return chorus_id;
	}

	public void setChorus_id(int chorus_id) {
		this.chorus_id = chorus_id;
	}

	public int getChorusCount() {
		return chorusCount;
	}

	public void setChorusCount(int chorusCount) {
		this.chorusCount = chorusCount;
	}

	public String getUserNick() {
		return userNick;
	}

	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
		// A null or empty partner skips parsing, and malformed JSON is only logged. In both cases
		// mPartnerInfo keeps its previous value while partner holds the new string.
		if (this.partner != null && !this.partner.isEmpty()) {
			try {
				mPartnerInfo = UserInfo.parseFromJson(new JSONObject(partner));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
