/*
 * Describes one selectable interstitial creative. InterstitialInAd picks an instance by chance
 * weight, downloads its first imgUrls entry, and then passes the instance to
 * InterstitialInActivity as a Serializable Intent extra; the activity shows that image and checks
 * allowClose before offering a close button.
 */
package com.evtatix.ad.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdsSdkContent implements Serializable {

    /**
     * Used for read tracking: selection skips any entry whose code is already in the slot's read
     * list.
     */
    private String code;//广告code
    private String name;
    private String url;
    private String redirectUrl;
    private String iconUrl;
    /**
     * Only the first URL is ever loaded; a chosen entry with a null or empty list fails with
     * INTERNAL_ERROR.
     */
    private ArrayList<String> imgUrls;//插屏广告是这个，广告图url数组
    private String desc;//描述
    /**
     * Any value other than 1 keeps the close button hidden.
     */
    private int allowClose;//是否允许关闭 1 允许 0 不允许
    /**
     * Selection weight among the unread entries of a slot; preReadAds in InterstitialInAd has a
     * traced example.
     */
    private int chance;
    private int rank;

    public int getAllowClose() {
        return allowClose;
    }

    public int getChance() {
        return chance;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setAllowClose(int allowClose) {
        this.allowClose = allowClose;
    }

    public void setChance(int chance) {
        this.chance = chance;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * The ArrayList parameter keeps the field a Serializable type, which passing this object as an
     * Intent extra depends on.
     */
    public void setImgUrls(ArrayList<String> imgUrls) {
        this.imgUrls = imgUrls;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "AdsSdkContent{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", redirectUrl='" + redirectUrl + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", imgUrls='" + imgUrls + '\'' +
                ", desc='" + desc + '\'' +
                ", allowClose=" + allowClose +
                ", chance=" + chance +
                ", rank=" + rank +
                '}';
    }
}
