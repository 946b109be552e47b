/*
 * Plain holder for authorization data: an auth key, a token, an expiry time, and current and limit
 * flow counts. Each field has a getter and setter with no checks.
 */
package cc.oasis.minor1.KfjsqEntity;

public class Authority {
    /**
     * Long values default to 0 when unset; this class fixes no unit for them.
     */
    private long expireTime;
    private String authKey;
    private String token;
    private long flowCurrent;
    private long flowLimit;

    public String getAuthKey() {
        return authKey;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public long getFlowCurrent() {
        return flowCurrent;
    }

    public long getFlowLimit() {
        return flowLimit;
    }

    public String getToken() {
        return token;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setFlowCurrent(long flowCurrent) {
        this.flowCurrent = flowCurrent;
    }

    public void setFlowLimit(long flowLimit) {
        this.flowLimit = flowLimit;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
