/*
 * Carries an int status, a message and a list of Freight entries in fields. Like the other
 * response beans here, it keeps the list by reference and does no checks, so fields may be null or
 * empty; toString prints status, then the list, then msg.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

public class ServiceFreightData {

    private int status;
    private String msg;
    private List<Freight> fields;

    public List<Freight> getFields() {
        return fields;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public void setFields(List<Freight> fields) {
        this.fields = fields;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ServiceFreightData{" +
                "status=" + status +
                ", fields=" + fields +
                ", msg='" + msg + '\'' +
                '}';
    }
}
