/*
 * Holds a logged-in user's state: account and user ids, nickname, portrait, login type, the
 * current group, a token, VIP status with its start and end times, and the list of all VIP groups
 * the user has. All members are plain getters and setters, plus a toString that prints every
 * field.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

public class LoginInfo {

    private String groupName; //当前用户组名字
    private int loginType;   //登录类型

    private String openId;
    private String portraitUrl;
    /**
     * groupId is an int while userId is a long, so the two ids are not interchangeable.
     */
    private int groupId;
    private String nickname;
    private long userId;
    private String account;
    /**
     * The field is named isVip, but its accessors are isVip() and setVip(boolean), so the setter
     * drops the prefix.
     */
    private boolean isVip;


    private String token;
    /**
     * vipStartTime and vipEndTime are raw longs whose unit is not fixed in this class; both read 0
     * until set.
     */
    private long vipEndTime; //有效期结束时间
    private long vipStartTime; //有效期开始时间
    /**
     * Stored and returned by reference: setVipGroups keeps the caller's list, so later changes to
     * it show through getVipGroups.
     */
    private List<VipGroups> vipGroups; //该用户的所有套餐组

    public String getAccount() {
        return account;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getToken() {
        return token;
    }

    public long getUserId() {
        return userId;
    }

    public long getVipEndTime() {
        return vipEndTime;
    }

    public List<VipGroups> getVipGroups() {
        return vipGroups;
    }

    public long getVipStartTime() {
        return vipStartTime;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public void setVipEndTime(long vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    public void setVipGroups(List<VipGroups> vipGroups) {
        this.vipGroups = vipGroups;
    }

    public void setVipStartTime(long vipStartTime) {
        this.vipStartTime = vipStartTime;
    }

    /**
     * Prints all thirteen fields, including the token; vipGroups prints through the list's own
     * toString.
     */
    @Override
    public String toString() {
        return "LoginInfo{" +
                "groupName='" + groupName + '\'' +
                ", loginType=" + loginType +
                ", openId='" + openId + '\'' +
                ", portraitUrl='" + portraitUrl + '\'' +
                ", groupId=" + groupId +
                ", nickname='" + nickname + '\'' +
                ", userId=" + userId +
                ", account='" + account + '\'' +
                ", isVip=" + isVip +
                ", token='" + token + '\'' +
                ", vipEndTime=" + vipEndTime +
                ", vipStartTime=" + vipStartTime +
                ", vipGroups=" + vipGroups +
                '}';
    }
}
