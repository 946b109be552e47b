/*
 * Plain data holder for one stored ad record as returned by AdsDbUtils.getInAds: the slot number
 * in positon, the slot's AdsIn content, and readedList with the codes of ads already shown for
 * that slot.
 */
package com.evtatix.ad.entity;

import java.util.List;

public class AdsDbEntity {

    private int positon;
    private AdsIn adsContent;
    /**
     * May be null; InterstitialInAd substitutes an empty list in that case.
     */
    private List<String> readedList;

    public AdsIn getAdsContent() {
        return adsContent;
    }

    public int getPositon() {
        return positon;
    }

    public List<String> getReadedList() {
        return readedList;
    }

    public void setAdsContent(AdsIn adsContent) {
        this.adsContent = adsContent;
    }

    public void setPositon(int positon) {
        this.positon = positon;
    }

    public void setReadedList(List<String> readedList) {
        this.readedList = readedList;
    }

    @Override
    public String toString() {
        return "AdsDbEntity{" +
                "positon=" + positon +
                ", adsContent=" + adsContent +
                ", readedList=" + readedList +
                '}';
    }
}
