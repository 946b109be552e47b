package cc.oasis.minor1.KfjsqEntity;

import java.io.Serializable;

/**
 * One filled-in input property of an ordered goods: the property's name and the value the user
 * typed for it.
 */
public class PropertyForReq implements Serializable {
    private String propertyName;
    private String propertyValue;

    public String getPropertyName() {
        return propertyName;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }

    @Override
    public String toString() {
        return "PropertyForReq{" +
                "propertyName='" + propertyName + '\'' +
                ", propertyValue='" + propertyValue + '\'' +
                '}';
    }
}
