/*
 * Serializable record pairing a detail string with a long updateTime. Nothing converts or formats
 * the time, so callers get the raw long.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.io.Serializable;

/**
 * 货物详情
 */

public class Trail implements Serializable {

    //货运状态
    private String detail;
    //货运日期
    private long updateTime;


    public String getDetail() {
        return detail;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // updateTime is wrapped in single quotes here even though it is a long, e.g.
        // updateTime='42'.
        return "Trail{" +
                "detail='" + detail + '\'' +
                ", updateTime='" + updateTime + '\'' +
                '}';
    }
}
