/*
 * Records a user id and a last reward time, both as longs. Equality and hashing use only userId,
 * so two instances for the same user with different times are equal, and a hash set keeps one
 * entry per user.
 */
package cc.oasis.minor1.KfjsqEntity;

/**
 * 观看视频时间
 */
public class RewardVideoInfo {
    //用户ID
    private long userId;
    //看视频时间
    private long lastRewardTime;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || RewardVideoInfo.class != o.getClass())
            return false;

        RewardVideoInfo nte = (RewardVideoInfo) o;

        // Equivalent to userId == nte.userId; lastRewardTime is ignored.
        return !(userId != nte.userId);

    }

    public long getLastRewardTime() {
        return lastRewardTime;
    }

    public long getUserId() {
        return userId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves, the same as
        // Long.hashCode; e.g. userId (1L << 32) | 5 gives 1 ^ 5 = 4.
        return (int) (userId ^ (userId >>> 32));
    }


    public void setLastRewardTime(long lastRewardTime) {
        this.lastRewardTime = lastRewardTime;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "RewardVideoInfo{" +
                "userId=" + userId +
                ", lastRewardTime=" + lastRewardTime +
                '}';
    }
}
