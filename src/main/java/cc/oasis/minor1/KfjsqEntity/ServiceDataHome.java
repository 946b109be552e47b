/*
 * Carries an int status and a list of HomeBlock entries in fields, and unlike the sibling response
 * beans it has no message. The list is kept by reference, and toString prints it under the label
 * field.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

public class ServiceDataHome {

    private int status;
    private List<HomeBlock> fields;

    public List<HomeBlock> getFields() {
        return fields;
    }

    public int getStatus() {
        return status;
    }

    public void setFields(List<HomeBlock> fields) {
        this.fields = fields;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ServiceDataHome{" +
                "status=" + status +
                ", field=" + fields +
                '}';
    }
}
