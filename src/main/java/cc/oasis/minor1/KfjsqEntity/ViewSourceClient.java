/*
 * Holds a position, a type string, an AdsIn object and an int clientResId. copyViewSource fills
 * position and type from a ViewSource and leaves adsDate and clientResId untouched, and toString
 * prints the first three fields but not clientResId.
 */
package cc.oasis.minor1.KfjsqEntity;

import com.evtatix.ad.entity.AdsIn;

public class ViewSourceClient {

    private int position;
    private String type;
    private AdsIn adsDate;
    private int clientResId;

    public void copyViewSource(ViewSource viewSource) {
        // A null source is ignored, leaving every field as it was.
        if (viewSource != null) {
            setPosition(viewSource.getPosition());
            setType(viewSource.getType());
        }
    }

    public AdsIn getAdsDate() {
        return adsDate;
    }

    public int getClientResId() {
        return clientResId;
    }

    public int getPosition() {
        return position;
    }

    public String getType() {
        return type;
    }

    public void setAdsDate(AdsIn adsDate) {
        this.adsDate = adsDate;
    }

    public void setClientResId(int clientResId) {
        this.clientResId = clientResId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ViewSourceClient{" +
                "position=" + position +
                ", type='" + type + '\'' +
                ", adsDate=" + adsDate +
                '}';
    }
}
