package cc.oasis.minor1.KfjsqEntity;

/**
 * Not Serializable. The numeric fields stay 0 and strA stays null until set.
 */
public class RepMsg {
    private int state;
    private int intA;
    private long longA;
    private long vipCategoryId;
    private long svipCategoryId;
    private String strA;

    public int getIntA() {
        return intA;
    }

    public long getLongA() {
        return longA;
    }

    public int getState() {
        return state;
    }

    public String getStrA() {
        return strA;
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

    public void setLongA(long longA) {
        this.longA = longA;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStrA(String strA) {
        this.strA = strA;
    }

    public void setSvipCategoryId(long svipCategoryId) {
        this.svipCategoryId = svipCategoryId;
    }

    public void setVipCategoryId(long vipCategoryId) {
        this.vipCategoryId = vipCategoryId;
    }

    @Override
    public String toString() {
        // Omits vipCategoryId and svipCategoryId, so log lines built from it never show them.
        return "RepMsg{" +
                "state=" + state +
                ", intA=" + intA +
                ", longA=" + longA +
                ", strA='" + strA + '\'' +
                '}';
    }
}
