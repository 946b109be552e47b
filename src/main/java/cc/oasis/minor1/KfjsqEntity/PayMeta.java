/*
 * Describes one payment platform entry as five strings: payPlatform, ratio, extra, note and
 * cnname. ratio is text rather than a number, so any arithmetic with it needs the caller to parse
 * it first; toString prints all five fields in declaration order.
 */
package cc.oasis.minor1.KfjsqEntity;

public class PayMeta {
    private String payPlatform;
    /**
     * Same name and type as PayWay's ratio and extra, but nothing here copies values between the
     * two classes.
     */
    private String ratio;
    private String extra;
    private String note;
    private String cnname;

    public String getCnname() {
        return cnname;
    }

    public String getExtra() {
        return extra;
    }

    public String getNote() {
        return note;
    }

    public String getPayPlatform() {
        return payPlatform;
    }

    public String getRatio() {
        return ratio;
    }

    public void setCnname(String cnname) {
        this.cnname = cnname;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPayPlatform(String payPlatform) {
        this.payPlatform = payPlatform;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    @Override
    public String toString() {
        return "PayMeta{" +
                "payPlatform='" + payPlatform + '\'' +
                ", ratio='" + ratio + '\'' +
                ", extra='" + extra + '\'' +
                ", note='" + note + '\'' +
                ", cnname='" + cnname + '\'' +
                '}';
    }
}
