/*
 * Serializable holder of one name/value pair, set and read without checks.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.io.Serializable;

/**
 * One name/value choice inside a PropertyValue list.
 */
public class SelectProperty implements Serializable {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // A name A with value 1 prints SelectProperty{name='A', value='1'}.
        return "SelectProperty{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
