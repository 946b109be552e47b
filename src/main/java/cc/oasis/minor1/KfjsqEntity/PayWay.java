/*
 * Describes one payment choice: a name, a displayName, an int logo resource id, decs, ratio and
 * extra. Setters store values unchanged, and toString prints all six fields.
 */
package cc.oasis.minor1.KfjsqEntity;

public class PayWay {
    private String name;
    private String displayName;
    /**
     * An int that is 0 until set, so an instance built without setLogoResId carries 0 here.
     */
    private int logoResId;//图片的id
    private String decs;
    /**
     * ratio and extra match the PayMeta fields of the same names in name and type; nothing here
     * copies a PayMeta into a PayWay, so the caller does that.
     */
    private String ratio;
    private String extra;

    public String getDecs() {
        return decs;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getExtra() {
        return extra;
    }

    public int getLogoResId() {
        return logoResId;
    }

    public String getName() {
        return name;
    }

    public String getRatio() {
        return ratio;
    }

    public void setDecs(String decs) {
        this.decs = decs;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setLogoResId(int logoResId) {
        this.logoResId = logoResId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    @Override
    public String toString() {
        return "PayWay{" +
                "name='" + name + '\'' +
                ", displayName='" + displayName + '\'' +
                ", logoResId=" + logoResId +
                ", decs='" + decs + '\'' +
                ", ratio='" + ratio + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }
}
