/*
 * Holds one user's profile, counters, levels and wallet as public fields with getter/setter pairs.
 * It is Serializable so a whole instance can be passed or stored, and parseFromJson builds one
 * from server JSON through fastjson. Most accessors only read or store a field, but setBirthday
 * also recomputes constellation from the date, and getZone replaces a missing zone with the
 * default. Field defaults apply to any instance, parsed or constructed, until a key or setter
 * overwrites them.
 */
package com.quavovo.kushow.model;

import com.alibaba.fastjson.JSON;
import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.R;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfo implements Serializable {
    /**
     * Fixed so that previously serialized instances still deserialize after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = -8115706523509391462L;

    public int uid;
    public long modify;     // 更新用户信息时间
    public String mobile;
    /**
     * Defaults to 1 when neither JSON nor a setter supplies a value.
     */
    public int sex = 1;
    public String nick;     // 昵称
    public String headImg;
    public String country;
    public String sign;
    public int fansNum;
    public int focusCnt;
    public int videoAmount;
    /**
     * Private, so it only changes through setBirthday. Field initializers do not call that setter,
     * so constellation keeps its own default instead of being derived from this date.
     */
    private String birthday = "2015-11-25";
    /**
     * getZone puts this same default back whenever the stored zone is null or the text "null".
     */
    private String zone = "台北市";
    public String constellation = "摩羯座";
    public int userExp;
    public int zoneId = 1;
    public String singerTitle;
    public int singerTitleLv;
    public int userLv;
    public int richLv;
    public int coin; // 账户金币 集点币
    /**
     * Starts non-null so getWallet().balance is readable on a fresh instance, but setWallet
     * accepts null.
     */
    public Wallet wallet = new Wallet();
    public int flower;
    public int charmValue; // 魅力值
    public int myFlower;
    public int medalsCnt;
    /**
     * May be null. Nothing in this class ties medalsCnt to this array's length.
     */
    public int[] medals;
    public int identity;
    public String identity_icon = "";
    public int userGifts; // 获赠礼物数、人气
    public int sticketForUid; // 应援数、金票
    public String tag;
    public String fb_name;

    /**
     * Static accessor for the fixed serialization id; it reads no instance state.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public long getModify() {
        return modify;
    }

    public void setModify(long modify) {
        this.modify = modify;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * The birthday must be non-null and split on '-' into at least three parts whose second and
     * third are integers. Otherwise the constellation lookup throws and constellation is not
     * updated, although birthday has already been stored.
     */
    public void setBirthday(String birthday) {

        this.birthday = birthday;
        // getConstellationByBirthday already writes constellation itself, so this assignment
        // stores the same value a second time.
        this.constellation = getConstellationByBirthday(birthday);
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZone() {
        // Checks both Java null and the four-letter text "null", which can arrive from serialized
        // data. The getter writes the default back into the field, so later reads skip this
        // branch.
        if (zone == null || zone.equals("null")) {
            zone = "台北市";
        }
        return zone;
    }

    public void setZone(String zone) {

        // Stores the value unchecked; the null and "null" cleanup happens only when getZone reads
        // it.
        this.zone = zone;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public int getFocusCnt() {
        return focusCnt;
    }

    public void setFocusCnt(int focusCnt) {
        this.focusCnt = focusCnt;
    }

    public int getVideoAmount() {
        return videoAmount;
    }

    public void setVideoAmount(int videoAmount) {
        this.videoAmount = videoAmount;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public String getSingerTitle() {
        return singerTitle;
    }

    public void setSingerTitle(String singerTitle) {
        this.singerTitle = singerTitle;
    }

    public int getSingerTitleLv() {
        return singerTitleLv;
    }

    public void setSingerTitleLv(int singerTitleLv) {
        this.singerTitleLv = singerTitleLv;
    }

    public int getUserLv() {
        return userLv;
    }

    public void setUserLv(int userLv) {
        this.userLv = userLv;
    }

    public int getRichLv() {
        return richLv;
    }

    public void setRichLv(int richLv) {
        this.richLv = richLv;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public Wallet getWallet() {
        return wallet;
    }

    public void setWallet(Wallet wallet) {
        this.wallet = wallet;
    }

    public int getUserExp() {
        return userExp;
    }

    public void setUserExp(int userExp) {
        this.userExp = userExp;
    }

    public int getFlower() {
        return flower;
    }

    public void setFlower(int flower) {
        this.flower = flower;
    }

    public int getCharmValue() {
        return charmValue;
    }

    public void setCharmValue(int charmValue) {
        this.charmValue = charmValue;
    }

    public int getMyFlower() {
        return myFlower;
    }

    public void setMyFlower(int myFlower) {
        this.myFlower = myFlower;
    }

    public int getMedalsCnt() {
        return medalsCnt;
    }

    public void setMedalsCnt(int medalsCnt) {
        this.medalsCnt = medalsCnt;
    }

    public int getUserGifts() {
        return userGifts;
    }

    public void setUserGifts(int userGifts) {
        this.userGifts = userGifts;
    }

    public int getSticketForUid() {
        return sticketForUid;
    }

    public void setSticketForUid(int sticketForUid) {
        this.sticketForUid = sticketForUid;
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public String getIdentity_icon() {
        return identity_icon;
    }

    public void setIdentity_icon(String identity_icon) {
        this.identity_icon = identity_icon;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int[] getMedals() {
        return medals;
    }

    public void setMedals(int[] medals) {
        this.medals = medals;
    }

    /**
     * Takes the month and day from the second and third '-' parts and ignores the year and any
     * extra parts. Each month has a cutoff day: days up to and including the cutoff get the
     * earlier sign. For example, "1990-01-19" gives day 19 <= 19, so capricornus, while
     * "1990-01-20" gives aquarius. The result also overwrites the constellation field. The label
     * comes from the application's string resources, so the returned text follows the app locale.
     */
    public String getConstellationByBirthday(String birthday) {
        HSingApplication app = HSingApplication.getInstance();
        String[] dateParts = birthday.split("-");
        // Integer.parseInt accepts "01" and "1" alike, so zero-padded and unpadded dates both
        // work.
        int month = Integer.parseInt(dateParts[1]);
        int day = Integer.parseInt(dateParts[2]);
        // Day ranges are not validated, so "2000-02-31" still yields pisces. A month outside 1 to
        // 12 matches no case and leaves constellation at its previous value.
        switch (month) {
            case 1:
                if (day <= 19)
                    constellation = app.getString(R.string.capricornus);
                else
                    constellation = app.getString(R.string.aquarius);
                break;
            case 2:
                if (day <= 18)
                    constellation = app.getString(R.string.aquarius);
                else
                    constellation = app.getString(R.string.pisces);
                break;
            case 3:
                if (day <= 20)
                    constellation = app.getString(R.string.pisces);
                else
                    constellation = app.getString(R.string.aries);
                break;
            case 4:
                if (day <= 19)
                    constellation = app.getString(R.string.aries);
                else
                    constellation = app.getString(R.string.taurus);
                break;
            case 5:
                if (day <= 20)
                    constellation = app.getString(R.string.taurus);
                else
                    constellation = app.getString(R.string.gemini);
                break;
            case 6:
                if (day <= 21)
                    constellation = app.getString(R.string.gemini);
                else
                    constellation = app.getString(R.string.cancer);
                break;
            case 7:
                if (day <= 22)
                    constellation = app.getString(R.string.cancer);
                else
                    constellation = app.getString(R.string.leo);
                break;
            case 8:
                if (day <= 22)
                    constellation = app.getString(R.string.leo);
                else
                    constellation = app.getString(R.string.virgo);
                break;
            case 9:
                if (day <= 22)
                    constellation = app.getString(R.string.virgo);
                else
                    constellation = app.getString(R.string.libra);
                break;
            case 10:
                if (day <= 23)
                    constellation = app.getString(R.string.libra);
                else
                    constellation = app.getString(R.string.scorpio);
                break;
            case 11:
                if (day <= 21)
                    constellation = app.getString(R.string.scorpio);
                else
                    constellation = app.getString(R.string.sagittarius);
                break;
            case 12:
                if (day <= 21)
                    constellation = app.getString(R.string.sagittarius);
                else
                    constellation = app.getString(R.string.capricornus);
                break;
        }
        // Returns the field rather than a local, so an unmatched month returns whatever
        // constellation already held.
        return constellation;
    }

    public String getFb_name() {
        return fb_name;
    }

    public void setFb_name(String fb_name) {
        this.fb_name = fb_name;
    }

    /**
     * Round-trips the org.json object through its string form so fastjson can bind it. Keys absent
     * from the JSON leave the field defaults in place, and a null argument throws
     * NullPointerException.
     */
    public static UserInfo parseFromJson(JSONObject json) {
        return JSON.parseObject(json.toString(), UserInfo.class);
    }

    /**
     * Must be Serializable because UserInfo holds one in a field, and serializing a UserInfo with
     * a non-null wallet would otherwise fail. Being static, it keeps no reference to an enclosing
     * UserInfo.
     */
    public static class Wallet implements Serializable{
        public int balance;

        public int getBalance() {
            return balance;
        }

        public void setBalance(int balance) {
            this.balance = balance;
        }
    }
}
