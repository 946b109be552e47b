package com.evtatix.ad;

import java.util.HashSet;
import java.util.Set;

/**
 * In-memory state for the current app run: the unit ids whose ads were fetched from the server in
 * this run, and the signed-in user sent with ad requests.
 */
public class AdsCache {

    private static AdsCache instance;

    private final Set<Integer> updatedUnits = new HashSet<>();
    private long userId;
    private String token;

    private AdsCache() {
    }

    public static synchronized AdsCache getInstance() {
        if (instance == null) {
            instance = new AdsCache();
        }
        return instance;
    }

    /** 记录该广告位本次启动已从服务器取到广告 */
    public synchronized void addUpdateAds(int unitId) {
        updatedUnits.add(unitId);
    }

    /** 该广告位本次启动是否已从服务器取到广告 */
    public synchronized boolean isUpdateAd(int unitId) {
        return updatedUnits.contains(unitId);
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
