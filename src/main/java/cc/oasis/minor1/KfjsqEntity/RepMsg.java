/*
 * Holds an int state, intA, three long category ids (default, vip, svip) and a body string, each
 * stored and returned exactly as set.
 */
package cc.oasis.minor1.KfjsqEntity;

/**
 * Not Serializable. The numeric fields stay 0 and body stays null until set.
 */
public class RepMsg {
    private int state;
    private int intA;
    private long defaultCategoryId;
    private long vipCategoryId;
    private long svipCategoryId;
    private String body;

    public int getIntA() {
        return intA;
    }

    public long getDefaultCategoryId() {
        return defaultCategoryId;
    }

    public int getState() {
        return state;
    }

    public String getBody() {
        return body;
    }

    public long getSvipCategoryId() {
        return svipCategoryId;
    }

    public long getVipCategoryId() {
        return vipCategoryId;
    }

    public void setIntA(int intA) {
        this.intA = intA;
    }

    public void setDefaultCategoryId(long defaultCategoryId) {
        this.defaultCategoryId = defaultCategoryId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSvipCategoryId(long svipCategoryId) {
        this.svipCategoryId = svipCategoryId;
    }

    public void setVipCategoryId(long vipCategoryId) {
        this.vipCategoryId = vipCategoryId;
    }

    @Override
    public String toString() {
        // Leaves out vipCategoryId and svipCategoryId, so a log line shows only state, intA,
        // defaultCategoryId and body; for example, an instance with vipCategoryId 7 prints no 7.
        return "RepMsg{" +
                "state=" + state +
                ", intA=" + intA +
                ", defaultCategoryId=" + defaultCategoryId +
                ", body='" + body + '\'' +
                '}';
    }
}
