/*
 * Serializable shipping option holding a title, description, int type, delivery-time text and
 * charge text. Besides accessors and toString, its only logic is getFreightInfo, which builds
 * display text from the title and eta.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.io.Serializable;

public class Freight implements Serializable {

    /**
     * title : string,
     * desc : string,
     * type : integer,
     * eta : string,
     * logisticsCharge : string
     */

    private String title;
    private String desc;
    private int type;
    private String eta;
    /**
     * The charge is kept as text and is never parsed here.
     */
    private String logisticsCharge;

    /** The line as listed: its title, and its delivery time when known. */
    public String getFreightInfo() {
        // A null title becomes an empty string, so the result is never null.
        String info = title == null ? "" : title;
        // A null or empty eta adds nothing. Title "Express" with eta "2 days" gives "Express (2
        // days)", while a null title with that eta gives " (2 days)" with a leading space.
        if (eta != null && eta.length() > 0) {
            info = info + " (" + eta + ")";
        }
        return info;
    }

    public String getDesc() {
        return desc;
    }

    public String getEta() {
        return eta;
    }

    public String getLogisticsCharge() {
        return logisticsCharge;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public void setLogisticsCharge(String logisticsCharge) {
        this.logisticsCharge = logisticsCharge;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Freight{" +
                "title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", type=" + type +
                ", eta='" + eta + '\'' +
                ", logisticsCharge='" + logisticsCharge + '\'' +
                '}';
    }
}
