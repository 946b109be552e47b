/*
 * Serializable holder of one goods property with seven fields, set and read without checks;
 * toString prints every field.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.io.Serializable;

/**
 * One goods property. propertyType and type hold kinds such as "SINGLE_SELECT" or "TEXT";
 * showValue is the text shown to the user and computeValue the value used in price display.
 */
public class Property implements Serializable {
    private long id;
    private String propertyName;
    private String propertyType;
    private String type;
    private String showValue;
    /**
     * showValue and computeValue are separate Strings, and nothing here derives one from the
     * other.
     */
    private String computeValue;
    /**
     * Reads false until set.
     */
    private boolean show;

    public long getId() {
        return id;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public String getType() {
        return type;
    }

    public String getShowValue() {
        return showValue;
    }

    public String getComputeValue() {
        return computeValue;
    }

    public boolean isShow() {
        return show;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setShowValue(String showValue) {
        this.showValue = showValue;
    }

    public void setComputeValue(String computeValue) {
        this.computeValue = computeValue;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null prints as 'null'. A property named
        // Size with show true gives "..., propertyName='Size', ..., show=true}".
        return "Property{" +
                "id=" + id +
                ", propertyName='" + propertyName + '\'' +
                ", propertyType='" + propertyType + '\'' +
                ", type='" + type + '\'' +
                ", showValue='" + showValue + '\'' +
                ", computeValue='" + computeValue + '\'' +
                ", show=" + show +
                '}';
    }
}
