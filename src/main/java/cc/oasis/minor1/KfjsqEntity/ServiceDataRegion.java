/*
 * Carries an int status, a message and a list of Region records in fields, the same shape as
 * ServiceDataA but holding regions. The list is held by reference, and toString prints status,
 * then the regions through Region.toString, then msg.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

public class ServiceDataRegion {

    private int status;
    private String msg;
    private List<Region> fields;

    public List<Region> getFields() {
        return fields;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public void setFields(List<Region> fields) {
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
        return "ServiceDataRegion{" +
                "status=" + status +
                ", fields=" + fields +
                ", msg='" + msg + '\'' +
                '}';
    }
}
