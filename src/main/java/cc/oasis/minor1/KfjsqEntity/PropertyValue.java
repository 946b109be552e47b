/*
 * Pairs a valueA string with a list of SelectProperty entries in a Serializable bean; serializing
 * it also writes that list, so its elements must be serializable too. toString prints both fields.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 有套餐才有该类
 */

public class PropertyValue implements Serializable{
    private String valueA;
    private List<SelectProperty> vauleList;

    public String getValueA() {
        return valueA;
    }

    public List<SelectProperty> getVauleList() {
        return vauleList;
    }

    public void setValueA(String valueA) {
        this.valueA = valueA;
    }

    public void setVauleList(List<SelectProperty> vauleList) {
        this.vauleList = vauleList;
    }

    @Override
    public String toString() {
        return "PropertyValue{" +
                "valueA='" + valueA + '\'' +
                ", vauleList=" + vauleList +
                '}';
    }
}
