/*
 * Container for the AdsIn list held by an AdsServiceData reply; it has accessors and toString
 * only.
 */
package com.evtatix.ad.entity;

import java.util.List;

public class AdsFields {

    private List<AdsIn> ad;

    public List<AdsIn> getAd() {
        return ad;
    }

    public void setAd(List<AdsIn> ad) {
        this.ad = ad;
    }

    @Override
    public String toString() {
        return "AdsFields{" +
                "ad=" + ad +
                '}';
    }
}
