package com.evtatix.ad.entity;

import java.util.List;

/**
 * The ad of one unit (position) as the server sends it and as AdsDbUtils stores it in JSON: its
 * type, the configured size in dp (0 when not configured) and its creatives.
 */
public class AdsIn {

    private int position;//广告位
    private int type;//广告类型，4 为插屏
    private int width;
    private int height;
    private List<AdsSdkContent> info;//广告素材

    public int getHeight() {
        return height;
    }

    public List<AdsSdkContent> getInfo() {
        return info;
    }

    public int getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return "AdsIn{" +
                "position=" + position +
                ", type=" + type +
                ", width=" + width +
                ", height=" + height +
                ", info=" + info +
                '}';
    }
}
